/* Stand-in for the game's concrete planet class (the kind of planet the game's planet widget draws). */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.PlanetAPI;

public class CampaignPlanet extends PlanetAPI {
    public CampaignPlanet(String id, String name, String typeId, float radius) { super(id, name, typeId, radius); }
}
