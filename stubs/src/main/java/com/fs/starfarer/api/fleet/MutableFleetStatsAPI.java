/* Stand-in for the game's fleet stats: the detection/sensor range bonuses terrain modifies. */
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.combat.DynamicStatsAPI;
import com.fs.starfarer.api.combat.StatBonus;

public class MutableFleetStatsAPI {
    private final StatBonus detectedRangeMod = new StatBonus();
    private final StatBonus sensorRangeMod = new StatBonus();
    private final DynamicStatsAPI dynamic = new DynamicStatsAPI();

    public StatBonus getDetectedRangeMod() { return detectedRangeMod; }
    public StatBonus getSensorRangeMod() { return sensorRangeMod; }
    public DynamicStatsAPI getDynamic() { return dynamic; }
}
