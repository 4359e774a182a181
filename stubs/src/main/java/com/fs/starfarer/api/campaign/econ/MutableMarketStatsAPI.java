/* Stand-in for the game's market stats: the named dynamic modifiers (max_industries, production_quality_mod, ...). */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.combat.DynamicStatsAPI;

public class MutableMarketStatsAPI {
    private final DynamicStatsAPI dynamic = new DynamicStatsAPI();

    public DynamicStatsAPI getDynamic() { return dynamic; }
}
