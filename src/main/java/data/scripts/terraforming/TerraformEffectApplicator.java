/*
 * Applies a finished project's effects to its colony: removes and adds the conditions its
 * definition lists, raises a resource project's deposit by one tier, then hands over to
 * TerraformVisualApplicator for the planet's look. Without a definition only the visuals apply.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

/**
 * 项目完成效果：条件增删、资源升档、行星视觉。
 */
public class TerraformEffectApplicator {

    private TerraformEffectApplicator() {}

    public static void apply(MarketAPI market, String projectId) {
        if (market == null) return;
        TerraformProjectDef def = TerraformProjectLoader.get(projectId);
        if (def != null) {
            try {
                for (String c : def.removeConditions) {
                    if (market.hasCondition(c)) market.removeCondition(c);
                }
                for (String c : def.addConditions) {
                    if (!market.hasCondition(c)) market.addCondition(c);
                }
                if (def.resource != null) asihn_ResourceTiers.raise(market, def);
            } catch (Throwable t) {
                Global.getLogger(TerraformEffectApplicator.class).error("改造效果应用失败: " + projectId, t);
            }
        }
        TerraformVisualApplicator.apply(market, projectId);
    }
}
