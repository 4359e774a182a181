/* Stand-in for the game's tag constants (those the mod uses). */
package com.fs.starfarer.api.impl.campaign.ids;

public class Tags {
    public static final String STABLE_LOCATION = "stable_location";
}
