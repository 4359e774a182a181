/* Stand-in for the game's industry id constants (those the mod uses). */
package com.fs.starfarer.api.impl.campaign.ids;

public class Industries {
    public static final String POPULATION = "population";
    public static final String SPACEPORT = "spaceport";
}
