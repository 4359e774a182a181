/* Stand-in for the game's FleetMemberAPI: one ship built from a variant. */
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

public class FleetMemberAPI {
    private final String id;
    private final FleetMemberType type;
    private final ShipVariantAPI variant;
    private String shipName;

    public FleetMemberAPI(String id, FleetMemberType type, ShipVariantAPI variant) {
        this.id = id; this.type = type; this.variant = variant;
        this.shipName = variant != null && variant.getHullSpec() != null ? variant.getHullSpec().getHullName() : id;
    }

    public String getId() { return id; }
    public FleetMemberType getType() { return type; }
    public ShipVariantAPI getVariant() { return variant; }
    public ShipHullSpecAPI getHullSpec() { return variant == null ? null : variant.getHullSpec(); }
    public String getHullId() { return getHullSpec() == null ? null : getHullSpec().getHullId(); }
    public int getFleetPointCost() { return getHullSpec() == null ? 0 : getHullSpec().getFleetPoints(); }
    public String getShipName() { return shipName; }
    public void setShipName(String shipName) { this.shipName = shipName; }

    @Override public String toString() { return shipName + " (" + (variant == null ? "?" : variant.getHullVariantId()) + ")"; }
}
