/* Stand-in for the game's SubmarketAPI: one submarket of a market (storage, local resources, ...) with its cargo. */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SubmarketPlugin;

public class SubmarketAPI {
    private final String specId;
    private final MarketAPI market;
    private final CargoAPI cargo = Global.getFactory().createCargo(true);
    private final SubmarketPlugin plugin;

    public SubmarketAPI(String specId, MarketAPI market, SubmarketPlugin plugin) {
        this.specId = specId; this.market = market; this.plugin = plugin;
        plugin.init(this);
    }

    public String getSpecId() { return specId; }
    public String getName() { return Global.getSettings().getSubmarketName(specId); }
    public MarketAPI getMarket() { return market; }
    public CargoAPI getCargo() { return cargo; }
    public SubmarketPlugin getPlugin() { return plugin; }
}
