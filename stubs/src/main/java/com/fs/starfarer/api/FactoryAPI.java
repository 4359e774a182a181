/* Stand-in for the game's factory: creates markets, fleets, fleet members, cargo, people and jump points. */
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.util.Misc;

public class FactoryAPI {
    public MarketAPI createMarket(String id, String name, int size) { return new MarketAPI(id, name, size); }

    public CampaignFleetAPI createEmptyFleet(String factionId, String name, boolean aiMode) {
        return new CampaignFleetAPI(Misc.genUID(), name, factionId, aiMode);
    }

    /** A ship of the variant; throws for an unknown variant id. */
    public FleetMemberAPI createFleetMember(FleetMemberType type, String variantId) {
        ShipVariantAPI v = Global.getSettings().getVariant(variantId);
        if (v == null) throw new IllegalArgumentException("Variant not found: " + variantId);
        return new FleetMemberAPI(Misc.genUID(), type, v);
    }

    public CargoAPI createCargo(boolean unlimitedStacks) { return new CargoAPI(unlimitedStacks); }
    public PersonAPI createPerson() { return new PersonAPI(Misc.genUID()); }
    public JumpPointAPI createJumpPoint(String id, String name) { return new JumpPointAPI(id != null ? id : Misc.genUID(), name); }
}
