/* Stand-in for the game's market condition id constants (those the mod uses). */
package com.fs.starfarer.api.impl.campaign.ids;

public class Conditions {
    public static final String HOT = "hot";
    public static final String VERY_HOT = "very_hot";
    public static final String COLD = "cold";
    public static final String VERY_COLD = "very_cold";
    public static final String POOR_LIGHT = "poor_light";
    public static final String HIGH_GRAVITY = "high_gravity";
    public static final String ICE = "ice";
    public static final String CRYOVOLCANIC = "cryovolcanic";
    public static final String WATER = "water";
    public static final String WATER_SURFACE = "water_surface";
}
