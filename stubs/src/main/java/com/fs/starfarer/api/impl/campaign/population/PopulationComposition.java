/* Stand-in for the game's PopulationComposition: the weight of the population flow toward a market. */
package com.fs.starfarer.api.impl.campaign.population;

import com.fs.starfarer.api.combat.MutableStat;

public class PopulationComposition {
    private final MutableStat weight = new MutableStat(0f);

    public MutableStat getWeight() { return weight; }
    public float getWeightValue() { return weight.getModifiedValue(); }
}
