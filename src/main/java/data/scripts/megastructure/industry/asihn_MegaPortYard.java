/*
 * Scales a large orbital works to its market's size. Metals demand equals the size, rare-metal
 * demand is the size minus two (floored at zero), and four goods are each supplied at a rounded
 * 1.5 times the size minus two (at least one). It also adds flat production-quality and
 * custom-production modifiers under its own keys, and unapply removes them with those same keys.
 * Improvement and AI cores are always allowed. getInstallableItems injects a nanoforge slot only
 * when the base list is empty, and wantsToUseSpecialItem accepts a nanoforge only while no special
 * item is installed.
 */
package data.scripts.megastructure.industry;

import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.InstallableIndustryItemPlugin;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.List;

/**
 * 巨型轨道工业：轨道工厂的大型版本。
 *
 *   - 需求：金属 = size，稀有金属 = size - 2（不低于 0）
 *   - 供给：重型机械、补给、手持武器、船各 1.5 × (size - 2)（至少 1）
 *   - 生产质量 +0.75
 *   - 定制生产额度 +1000000
 */
public class asihn_MegaPortYard extends BaseIndustry {

    public static final String ID = "asihn_mega_port_yard";

    public static final float OUTPUT_MULT = 1.5f;
    public static final float QUALITY_BONUS = 0.75f;
    public static final float CUSTOM_PRODUCTION_CREDITS = 1_000_000f;

    private static final String MOD_QUALITY = "asihn_mega_port_quality";
    private static final String MOD_CUSTOM  = "asihn_mega_port_custom";

    @Override
    public void apply() {
        super.apply(true);

        // Every quantity below comes from this size, so a size change at the market alters demand
        // and supply on the next apply.
        int size = market.getSize();

        // 需求：金属 = size，稀有金属 = size - 2
        demand("metals", size);
        // Size 6 demands 4 rare metals, size 3 demands 1, and sizes 2 and below demand none
        // because of the floor.
        demand("rare_metals", Math.max(0, size - 2));

        // 供给：重型机械、补给、手持武器、船各 (size - 2) * 1.5
        int supplyQty = Math.max(1, Math.round(OUTPUT_MULT * (size - 2)));
        supply("heavy_machinery", supplyQty);
        supply("supplies", supplyQty);
        supply("hand_weapons", supplyQty);
        supply("ships", supplyQty);

        // 生产质量 +0.75
        market.getStats().getDynamic().getMod("production_quality_mod")
              .modifyFlat(MOD_QUALITY, QUALITY_BONUS, "巨型轨道工业");

        // 定制生产额度 +1000000
        market.getStats().getDynamic().getMod("custom_production_mod")
              .modifyFlat(MOD_CUSTOM, CUSTOM_PRODUCTION_CREDITS, "巨型轨道工业 - 蓝图制造额度");
    }

    @Override
    public void unapply() {
        super.unapply();
        // Uses the same private keys as apply, so only this industry's quality and
        // custom-production entries are removed.
        market.getStats().getDynamic().getMod("production_quality_mod").unmodifyFlat(MOD_QUALITY);
        market.getStats().getDynamic().getMod("custom_production_mod").unmodifyFlat(MOD_CUSTOM);
    }

    // 不能由玩家建造。
    @Override
    public boolean isAvailableToBuild() {
        return false;
    }

    @Override
    public boolean showWhenUnavailable() {
        return false;
    }

    @Override
    public boolean canImprove() {
        return true;
    }

    // 改造提高产量。
    protected boolean canImproveToIncreaseProduction() {
        return true;
    }

    // 改造带来的产量加值：+1。
    protected int getImproveProductionBonus() {
        // The value 1 here matches the +1 written in the improve tooltip, and the two are not
        // linked in code.
        return 1;
    }

    @Override
    public void addImproveDesc(TooltipMakerAPI tooltip, ImprovementDescriptionMode mode) {
        boolean bulletIsBlueBox = (mode == ImprovementDescriptionMode.INDUSTRY_TOOLTIP);
        // The industry tooltip gets the short wording, and other modes get the full sentence.
        String str = bulletIsBlueBox ? "产量 +1。" : "使本设施的产量 +1。";
        tooltip.addPara(str, 0f, Misc.getHighlightColor());
        super.addImproveDesc(tooltip, mode);
    }

    @Override
    public boolean canInstallAICores() {
        return true;
    }

    @Override
    public List<InstallableIndustryItemPlugin> getInstallableItems() {
        // The nanoforge plugin is appended only when super offered no installable items, so the
        // slot appears only in that case.
        List<InstallableIndustryItemPlugin> result = super.getInstallableItems();
        // 没有其他可安装物品时加入纳米锻造厂插槽。
        if (result.isEmpty()) {
            result.add(new asihn_NanoforgeItemPlugin(this));
        }
        return result;
    }

    // 控制可安装插槽如何接受纳米锻造厂
    @Override
    public boolean wantsToUseSpecialItem(SpecialItemData data) {
        // A nanoforge is accepted only while the special item slot is empty, which keeps a second
        // one from being installed. Any other item follows the base rule.
        if (asihn_NanoforgeItemPlugin.isNanoforge(data)) {
            // 尚未安装特殊物品时才接受，防止重复安装。
            return getSpecialItem() == null;
        }
        return super.wantsToUseSpecialItem(data);
    }
}
