/*
 * Applies a megastructure definition's effects. applyEntityEffects names the entity, and its market
 * when it has one, after the definition; it runs on build and again on every load, so a renamed
 * definition reaches entities (and their markets) built earlier. applyOnBuild stores a numeric
 * market size from the definition as the market's target size, which the asihn_mega_construction
 * condition then keeps instead of maxColonySize.
 */
package data.scripts.megastructure;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import data.scripts.megastructure.conditions.asihn_MegaConstruction;

/**
 * 巨构效果落地：实体层面（名称随定义）与建造时的市场层面（目标规模）。
 */
public class asihn_MegastructureEffects {

    private asihn_MegastructureEffects() {}

    /** 实体效果：实体及其市场（如有）的名称跟随定义名称（建造时与每次读档迁移时调用）。 */
    public static void applyEntityEffects(asihn_MegastructureSpec spec, SectorEntityToken entity) {
        if (spec == null || entity == null) return;
        if (spec.name == null || spec.name.isEmpty()) return;
        entity.setName(spec.name);
        if (entity.getMarket() != null) entity.getMarket().setName(spec.name);
    }

    /** 建造时的市场效果：定义给出数字规模时记为该市场的目标规模。 */
    public static void applyOnBuild(asihn_MegastructureSpec spec, MarketAPI market) {
        if (spec == null || market == null) return;
        // marketSize(0)：size 为 max 或无法解析时得 0，不记目标规模（条件按 maxColonySize）
        int size = spec.marketSize(0);
        if (size > 0) asihn_MegaConstruction.setSize(market, size);
    }
}
