/* Stand-in for the game's CampaignFleetAPI: a fleet entity with ships, cargo and fleet stats. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.fleet.MutableFleetStatsAPI;

/**
 * A concrete class here, whereas in the game CampaignFleetAPI is an interface and fleets come from
 * the factory.
 */
public class CampaignFleetAPI extends SectorEntityToken {
    private final CargoAPI cargo;
    private final FleetDataAPI fleetData = new FleetDataAPI();
    private final MutableFleetStatsAPI stats = new MutableFleetStatsAPI();
    private final boolean aiMode;

    public CampaignFleetAPI(String id, String name, String factionId, boolean aiMode) {
        super(id, name);
        this.factionId = factionId;
        this.aiMode = aiMode;
        this.cargo = Global.getFactory().createCargo(false);
    }

    public CargoAPI getCargo() { return cargo; }
    public FleetDataAPI getFleetData() { return fleetData; }
    public MutableFleetStatsAPI getStats() { return stats; }
    public boolean isAIMode() { return aiMode; }
    public boolean isPlayerFleet() { return Global.getSector() != null && Global.getSector().getPlayerFleet() == this; }
    public int getFleetPoints() { return fleetData.getFleetPointsUsed(); }
}
