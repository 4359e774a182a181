/* Stand-in for the game's dynamic stat id constants (those the mod uses). */
package com.fs.starfarer.api.impl.campaign.ids;

public class Stats {
    public static final String GROUND_DEFENSES_MOD = "ground_defenses_mod";
}
