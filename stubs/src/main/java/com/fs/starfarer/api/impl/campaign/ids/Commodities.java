/* Stand-in for the game's commodity id constants (those the mod uses). */
package com.fs.starfarer.api.impl.campaign.ids;

public class Commodities {
    public static final String FOOD = "food";
    public static final String FUEL = "fuel";
    public static final String SUPPLIES = "supplies";
    public static final String VOLATILES = "volatiles";
    public static final String HEAVY_MACHINERY = "heavy_machinery";
    public static final String HAND_WEAPONS = "hand_weapons";
    public static final String MARINES = "marines";
    public static final String ORGANS = "organs";
}
