/* Stand-in for the game's StatBonus: flat/percent/mult modifiers that are applied to a base value supplied later. */
package com.fs.starfarer.api.combat;

import java.util.Map;

public class StatBonus extends MutableStat {
    public Map<String, StatMod> getFlatBonuses() { return flatMods; }
    public Map<String, StatMod> getPercentBonuses() { return percentMods; }
    public Map<String, StatMod> getMultBonuses() { return multMods; }
    public float getFlatBonus() { return getFlatMod(); }
    public float getPercentBonus() { return getPercentMod(); }
    public float getBonusMult() { return getMult(); }
}
