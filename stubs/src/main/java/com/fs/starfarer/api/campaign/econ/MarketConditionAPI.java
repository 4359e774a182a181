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

    /** Looks the id up in the condition specs; ids without a spec or plugin class get the plain base plugin. */
    public MarketConditionAPI(String id, MarketAPI market) {
        this.id = id;
        this.market = market;
        MarketConditionSpecAPI s = Global.getSettings().getMarketConditionSpec(id);
        this.spec = s != null ? s : new MarketConditionSpecAPI(id, id, 0f, "", null);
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
