/*
 * Condition plugin that suppresses both listed conditions while applied and lifts them on unapply;
 * the tooltip names them.
 */
package data.scripts.terraforming.conditions;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.MarketConditionSpecAPI;
import com.fs.starfarer.api.impl.campaign.econ.BaseMarketConditionPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.ArrayList;
import java.util.List;

// 危险畜牧业条件：抵消敌性生物圈与去文明化的影响。
public class asihn_HusbandryCondition extends BaseMarketConditionPlugin {

    /**
     * apply, unapply and the tooltip all loop over this one array, so an id added here is covered
     * in all three places.
     */
    private static final String[] SUPPRESSED = {"inimical_biosphere", "decivilized"};

    public void apply(String id) {
        for (String cond : SUPPRESSED) market.suppressCondition(cond);
    }

    public void unapply(String id) {
        for (String cond : SUPPRESSED) market.unsuppressCondition(cond);
    }

    @Override
    protected void createTooltipAfterDescription(TooltipMakerAPI tooltip, boolean expanded) {
        final float pad = 10f;
        List<String> names = new ArrayList<String>();
        for (String cond : SUPPRESSED) {
            MarketConditionSpecAPI spec = Global.getSettings().getMarketConditionSpec(cond);
            // Display names come from the game's condition specs. An id without a spec is left out
            // of the joined list instead of causing a failure.
            if (spec != null) names.add(spec.getName());
        }
        tooltip.addPara("由危险畜牧业管控并利用当地生物：抵消 %s 的影响。",
                pad, Misc.getHighlightColor(), Misc.getAndJoined(names));
    }
}
