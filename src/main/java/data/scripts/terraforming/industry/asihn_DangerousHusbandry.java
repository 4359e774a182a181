/*
 * Runs a hazardous husbandry industry on a market: while applied it demands marines, hand weapons
 * and heavy machinery, supplies food scaled to market size plus organs on decivilized worlds, and
 * multiplies ground defenses. apply, advance and buildingFinished all call syncCondition so that a
 * marker condition is on the market exactly while the industry is functional. unapply and
 * notifyBeingRemoved take the condition and the defense modifier off again.
 */
package data.scripts.terraforming.industry;

import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.api.impl.campaign.ids.Commodities;
import com.fs.starfarer.api.impl.campaign.ids.Stats;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

public class asihn_DangerousHusbandry extends BaseIndustry {

    private static final String CONDITION = "asihn_dangerous_husbandry";
    private static final String COND_DECIVILIZED = "decivilized";
    private static final float GROUND_DEFENSE_MULT = 1.2f;

    private static final int DEMAND_MARINES = 2;
    private static final int DEMAND_HAND_WEAPONS = 2;
    private static final int DEMAND_HEAVY_MACHINERY = 2;
    private static final int SUPPLY_ORGANS = 2;

    @Override
    public void apply() {
        super.apply(true);
        demand(Commodities.MARINES, DEMAND_MARINES);
        demand(Commodities.HAND_WEAPONS, DEMAND_HAND_WEAPONS);
        demand(Commodities.HEAVY_MACHINERY, DEMAND_HEAVY_MACHINERY);
        // Food output is the market size minus one, never below one: a size 5 market gets 5 - 1 =
        // 4, and a size 1 market gets max(1, 0) = 1.
        supply(Commodities.FOOD, Math.max(1, market.getSize() - 1));
        if (market.hasCondition(COND_DECIVILIZED)) {
            supply(Commodities.ORGANS, SUPPLY_ORGANS);
        }
        // The multiplier is keyed by getModId() so that unapply can remove exactly this entry. The
        // tooltip shows 1.2 as "20%".
        market.getStats().getDynamic().getMod(Stats.GROUND_DEFENSES_MOD)
                .modifyMult(getModId(), GROUND_DEFENSE_MULT, "危险畜牧业");
        syncCondition();
    }

    @Override
    public void advance(float amount) {
        super.advance(amount);
        // Functional state can change without apply running again, so the condition is checked
        // every frame.
        syncCondition();
    }

    @Override
    public void unapply() {
        super.unapply();
        market.getStats().getDynamic().getMod(Stats.GROUND_DEFENSES_MOD).unmodifyMult(getModId());
        removeCondition();
    }

    @Override
    protected void buildingFinished() {
        super.buildingFinished();
        syncCondition();
    }

    @Override
    public void notifyBeingRemoved(MarketAPI.MarketInteractionMode mode, boolean forUpgrade) {
        // The condition is removed before the super call, while the market is still reachable
        // through getMarket().
        removeCondition();
        super.notifyBeingRemoved(mode, forUpgrade);
    }

    private void syncCondition() {
        MarketAPI m = getMarket();
        if (m == null) return;
        if (isFunctional()) {
            // The hasCondition guard stops a second copy from being added on repeated syncs.
            if (!m.hasCondition(CONDITION)) m.addCondition(CONDITION);
        } else {
            removeCondition();
        }
    }

    private void removeCondition() {
        MarketAPI m = getMarket();
        if (m == null) return;
        if (m.hasCondition(CONDITION)) m.removeCondition(CONDITION);
    }

    @Override
    protected void addPostDemandSection(TooltipMakerAPI tooltip, boolean hasDemand, Industry.IndustryTooltipMode mode) {
        if (!isFunctional()) return;
        tooltip.addPara("抵消荒蛮之地与敌意生物圈的影响；地面防御 +%s。",
                10f, Misc.getHighlightColor(), "20%");
    }

    @Override
    public String getCurrentImage() {
        // A registered sprite for this industry id takes precedence; otherwise the default image
        // is used.
        String t = asihn_IndustrySprites.forIndustry(getId());
        return t != null ? t : super.getCurrentImage();
    }
}
