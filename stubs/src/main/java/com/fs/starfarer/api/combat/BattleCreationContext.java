// Stand-in for the game's battle setup: the two fleets (the plain battle ignores the goals).
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.fleet.FleetGoal;

public class BattleCreationContext {
    private final CampaignFleetAPI playerFleet, otherFleet;

    public BattleCreationContext(CampaignFleetAPI playerFleet, FleetGoal playerGoal,
                                 CampaignFleetAPI otherFleet, FleetGoal otherGoal) {
        this.playerFleet = playerFleet;
        this.otherFleet = otherFleet;
    }

    public CampaignFleetAPI getPlayerFleet() { return playerFleet; }
    public CampaignFleetAPI getOtherFleet() { return otherFleet; }
}
