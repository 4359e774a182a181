/* Stand-in for the game's market condition plugin: the behaviour of one condition on one market. */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.Map;

public abstract class MarketConditionPlugin {
    public abstract void init(MarketAPI market, MarketConditionAPI condition);
    public abstract void apply(String id);
    public abstract void unapply(String id);
    public abstract void advance(float amount);
    public abstract String getModId();
    public abstract boolean showIcon();
    public abstract Map<String, String> getTokenReplacements();
    /** Fills a condition tooltip (the UI calls this). */
    public abstract void createTooltip(TooltipMakerAPI tooltip, boolean expanded);
}
