/* Stand-in for the game's ship hull spec: id, name, size, fleet points and tags. */
package com.fs.starfarer.api.combat;

import java.util.LinkedHashSet;
import java.util.Set;

public class ShipHullSpecAPI {
    /**
     * This stub's HullSize lacks DEFAULT, which the game's ShipAPI.HullSize lists before FIGHTER.
     */
    public enum HullSize { FIGHTER, FRIGATE, DESTROYER, CRUISER, CAPITAL_SHIP }

    private final String hullId, hullName;
    private final HullSize hullSize;
    private final int fleetPoints;
    private final Set<String> tags = new LinkedHashSet<>();

    public ShipHullSpecAPI(String hullId, String hullName, HullSize hullSize, int fleetPoints) {
        this.hullId = hullId; this.hullName = hullName; this.hullSize = hullSize; this.fleetPoints = fleetPoints;
    }

    public String getHullId() { return hullId; }
    public String getHullName() { return hullName; }
    public HullSize getHullSize() { return hullSize; }
    public int getFleetPoints() { return fleetPoints; }
    public Set<String> getTags() { return tags; }
    public boolean hasTag(String tag) { return tags.contains(tag); }
}
