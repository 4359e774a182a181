/* Stand-in for the game's dynamic stats: named StatBonus entries created on first use. */
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicStatsAPI {
    private final Map<String, StatBonus> mods = new LinkedHashMap<>();

    public StatBonus getMod(String id) { return mods.computeIfAbsent(id, k -> new StatBonus()); }
    /** The named bonus applied to a base of 0 (i.e. its flat total, times its multipliers). */
    public float getValue(String id) { return getMod(id).computeEffective(0f); }
    public Map<String, StatBonus> getAllMods() { return mods; }
}
