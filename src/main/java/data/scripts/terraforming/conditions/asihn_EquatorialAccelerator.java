/*
 * Condition plugin that suppresses "high_gravity", multiplies the market's ground defenses by 1.2
 * and its accessibility by 0.9, and shows these figures in its tooltip.
 */
package data.scripts.terraforming.conditions;

import com.fs.starfarer.api.impl.campaign.econ.BaseMarketConditionPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

public class asihn_EquatorialAccelerator extends BaseMarketConditionPlugin {

    private static final String SUPPRESSED = "high_gravity";
    // 地面防御加成，流通性代价
    private static final float GROUND_DEFENSE_MULT = 1.2f;
    private static final float ACCESSIBILITY_MULT = 0.9f;
    private static final String SOURCE = "赤道加速器"; // 修正说明的前缀

    public void apply(String id) {
        market.suppressCondition(SUPPRESSED); // 抵消高重力
        // Both multipliers are registered under the apply id, which is what lets unapply remove
        // exactly these entries. Taken alone, 1.2 turns a ground defense of 500 into 600.
        market.getStats().getDynamic().getMod("ground_defenses_mod").modifyMult(id, GROUND_DEFENSE_MULT, SOURCE + "：向心力抵偿");
        market.getAccessibilityMod().modifyMult(id, ACCESSIBILITY_MULT, SOURCE + "：降落窗口收窄");
    }

    public void unapply(String id) {
        market.unsuppressCondition(SUPPRESSED);
        market.getStats().getDynamic().getMod("ground_defenses_mod").unmodifyMult(id);
        market.getAccessibilityMod().unmodifyMult(id);
    }

    @Override
    protected void createTooltipAfterDescription(TooltipMakerAPI tooltip, boolean expanded) {
        final float pad = 10f;
        tooltip.addPara("抵消 %s 的影响。", pad, Misc.getHighlightColor(), "高重力");
        tooltip.addPara("地面防御 %s；流通性 %s。", 3f,
                Misc.getHighlightColor(), "×" + GROUND_DEFENSE_MULT, "×" + ACCESSIBILITY_MULT);
    }
}
