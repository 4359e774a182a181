/*
 * Condition plugin that suppresses "cold" only when the market's system counts as a nebula;
 * elsewhere apply does nothing and the tooltip says so.
 */
package data.scripts.terraforming.conditions;

import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.impl.campaign.econ.BaseMarketConditionPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.stations.asihn_SiphonStation;
import data.scripts.terraforming.TerraformAvailabilityChecker;

public class asihn_CoreHeatField extends BaseMarketConditionPlugin {

    private static final String SUPPRESSED = "cold";

    public void apply(String id) {
        if (!inNebulaSystem()) return; // 星云外不适用：什么都不做，寒冷留给轨道光照阵列
        market.suppressCondition(SUPPRESSED); // 地热抵消寒冷
    }

    public void unapply(String id) {
        // Unsuppresses unconditionally, so this also runs when apply skipped the suppression
        // outside a nebula.
        market.unsuppressCondition(SUPPRESSED);
    }

    /** 仅星云星系生效。 */
    private boolean inNebulaSystem() {
        if (market == null) return false;
        // Looks up the system through TerraformAvailabilityChecker and asks asihn_SiphonStation
        // whether it is a nebula; a null market or system counts as not a nebula.
        StarSystemAPI sys = TerraformAvailabilityChecker.systemOf(market);
        return sys != null && asihn_SiphonStation.systemIsNebula(sys);
    }

    @Override
    protected void createTooltipAfterDescription(TooltipMakerAPI tooltip, boolean expanded) {
        final float pad = 10f;
        if (inNebulaSystem()) {
            tooltip.addPara(
                    "抵消 %s 的影响。",
                    pad, Misc.getHighlightColor(), "寒冷");
            tooltip.addPara(
                    "星云星系里轨道镜被遮蔽、无法生效，地热是唯一的热源补偿手段；但 %s 无法消除。",
                    3f, Misc.getNegativeHighlightColor(), "极端寒冷");
        } else {
            tooltip.addPara(
                    "该殖民地不在星云星系里：寒冷由 %s 抵消，本设施不介入。",
                    pad, Misc.getGrayColor(), "轨道光照阵列");
        }
    }
}
