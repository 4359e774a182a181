/* Stand-in for the game's economy: the list of live markets, advanced every frame and once per day. */
package com.fs.starfarer.api.campaign.econ;

import java.util.ArrayList;
import java.util.List;

public class EconomyAPI {
    private final List<MarketAPI> markets = new ArrayList<>();

    public void addMarket(MarketAPI market, boolean withJunkAndChatter) {
        if (market == null || markets.contains(market)) return;
        markets.add(market);
        market.reapplyConditions();
    }
    public void removeMarket(MarketAPI market) { markets.remove(market); }
    public List<MarketAPI> getMarketsCopy() { return new ArrayList<>(markets); }
    public MarketAPI getMarket(String id) {
        for (MarketAPI m : markets) if (m.getId().equals(id)) return m;
        return null;
    }

    /** One frame for every market; on the first frame of a new day each market also runs its daily update. */
    public void advance(float amount, boolean newDay) {
        for (MarketAPI m : getMarketsCopy()) {
            if (!markets.contains(m)) continue;
            m.advance(amount);
            if (newDay && markets.contains(m)) m.advanceDay();
        }
    }
}
