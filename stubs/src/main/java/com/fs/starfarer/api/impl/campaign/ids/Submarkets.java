/* Stand-in for the game's submarket id constants (those the mod uses). */
package com.fs.starfarer.api.impl.campaign.ids;

public class Submarkets {
    public static final String SUBMARKET_STORAGE = "storage";
    public static final String LOCAL_RESOURCES = "local_resources";
}
