/* Stand-in for the game's MarketConditionAPI: one condition on a market, with its spec and plugin instance. */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.MarketConditionSpecAPI;
import com.fs.starfarer.api.impl.campaign.econ.BaseHazardCondition;

public class MarketConditionAPI {
    private final String id;
    private final MarketAPI market;
    private final MarketConditionSpecAPI spec;
    private final MarketConditionPlugin plugin;

    /** Looks the id up in the condition specs (an id without a spec is refused); a spec without a plugin class gets the plain base plugin. */
    public MarketConditionAPI(String id, MarketAPI market) {
        this.id = id;
        this.market = market;
        this.spec = Global.getSettings().getMarketConditionSpec(id);
        if (spec == null) throw new RuntimeException("No market condition spec " + id);
        this.plugin = spec.getScriptClass() != null
                ? (MarketConditionPlugin) Global.getSettings().newPluginInstance(spec.getScriptClass())
                : new BaseHazardCondition();
    }

    public String getId() { return id; }
    public String getName() { return spec.getName(); }
    public MarketConditionSpecAPI getSpec() { return spec; }
    public MarketConditionPlugin getPlugin() { return plugin; }
    public MarketAPI getMarket() { return market; }
    /** The id a condition's modifiers are registered under. */
    public String getIdForPluginModifications() { return id; }
    public boolean isSuppressed() { return market.isConditionSuppressed(id); }

    @Override public String toString() { return id; }
}
