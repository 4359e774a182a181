/* Stand-in for the game's BaseMarketConditionPlugin: a condition plugin that does nothing until overridden. */
package com.fs.starfarer.api.impl.campaign.econ;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseMarketConditionPlugin extends MarketConditionPlugin {
    protected MarketAPI market;
    protected MarketConditionAPI condition;

    @Override public void init(MarketAPI market, MarketConditionAPI condition) { this.market = market; this.condition = condition; }
    @Override public void apply(String id) {}
    @Override public void unapply(String id) {}
    @Override public void advance(float amount) {}
    @Override public String getModId() { return condition.getIdForPluginModifications(); }
    @Override public boolean showIcon() { return true; }

    /** "$market" and "$marketName" stand for the market's name in condition texts. */
    @Override public Map<String, String> getTokenReplacements() {
        Map<String, String> m = new LinkedHashMap<>();
        if (market != null) { m.put("$market", market.getName()); m.put("$marketName", market.getName()); }
        return m;
    }

    /**
     * In this stub, createTooltip adds nothing of its own and only calls
     * createTooltipAfterDescription, while the game's version first writes the condition's title
     * and description.
     */
    @Override public void createTooltip(TooltipMakerAPI tooltip, boolean expanded) { createTooltipAfterDescription(tooltip, expanded); }
    protected void createTooltipAfterDescription(TooltipMakerAPI tooltip, boolean expanded) {}
}
