/* Stand-in for the game's asteroid field terrain: a round field of the terrain's radius. */
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;

public class AsteroidFieldTerrainPlugin extends CampaignTerrainPlugin {
    @Override public String getTerrainName() { return "小行星场"; }
}
