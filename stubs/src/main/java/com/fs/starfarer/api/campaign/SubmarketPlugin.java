/* Stand-in for the game's submarket plugin: the behaviour behind one submarket (this plain one only holds cargo). */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;

public class SubmarketPlugin {
    protected SubmarketAPI submarket;
    protected MarketAPI market;

    public void init(SubmarketAPI submarket) { this.submarket = submarket; this.market = submarket.getMarket(); }
    public SubmarketAPI getSubmarket() { return submarket; }
    public CargoAPI getCargo() { return submarket.getCargo(); }
    /** Whether the player may move goods in and out without trading. */
    public boolean isFreeTransfer() { return false; }
    public void advance(float amount) {}
}
