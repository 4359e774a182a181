/* Stand-in for the game's nebula terrain: either system-wide (covers the whole location) or a cloud of a given
 * radius. Fleets inside get a detected-range multiplier under DETECTED_RANGE_MOD_ID. */
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;

import org.lwjgl.util.vector.Vector2f;

/**
 * Marks fleets inside with a halved detected range; a nebula that is not system-wide is a plain
 * round area here, whereas the game's nebula is a tile map.
 */
public class NebulaTerrainPlugin extends CampaignTerrainPlugin {
    public static final String DETECTED_RANGE_MOD_ID = "nebula_stat_mod_1";
    public static final float DETECTED_RANGE_MULT = 0.5f;

    private final boolean systemWide;

    public NebulaTerrainPlugin(boolean systemWide) { this.systemWide = systemWide; }

    public boolean isSystemWide() { return systemWide; }
    @Override public String getTerrainName() { return "星云"; }

    @Override
    public boolean containsPoint(Vector2f point, float radius) { return systemWide || super.containsPoint(point, radius); }

    @Override
    public void applyEffect(SectorEntityToken fleet, float days) {
        if (fleet instanceof CampaignFleetAPI) ((CampaignFleetAPI) fleet).getStats().getDetectedRangeMod()
                .modifyMult(DETECTED_RANGE_MOD_ID, DETECTED_RANGE_MULT, "星云");
    }

    @Override
    public void unapplyEffect(SectorEntityToken fleet) {
        if (fleet instanceof CampaignFleetAPI) ((CampaignFleetAPI) fleet).getStats().getDetectedRangeMod().unmodifyMult(DETECTED_RANGE_MOD_ID);
    }
}
