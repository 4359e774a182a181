/* Stand-in for the game's StarSystemAPI: a location with an optional central star and a position in hyperspace. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.impl.campaign.terrain.NebulaTerrainPlugin;

import org.lwjgl.util.vector.Vector2f;

public class StarSystemAPI extends LocationAPI {
    private PlanetAPI star;
    private final Vector2f location = new Vector2f();

    public StarSystemAPI(String id, String name) { super(id, name); }

    public String getBaseName() { return name; }
    public PlanetAPI getStar() { return star; }
    public void setStar(PlanetAPI star) { this.star = star; }
    /** Position of the system in hyperspace. */
    public Vector2f getLocation() { return location; }

    /** Adds the central star at the origin. */
    public PlanetAPI initStar(String id, String type, float radius, float coronaSize) {
        star = addPlanet(id, null, name, type, 0f, radius, 0f, 0f);
        star.setFixedLocation(0f, 0f);
        return star;
    }

    /** True when a system-wide nebula terrain is present. */
    public boolean hasSystemwideNebula() {
        for (CampaignTerrainAPI t : getTerrainCopy())
            if (t.getPlugin() instanceof NebulaTerrainPlugin && ((NebulaTerrainPlugin) t.getPlugin()).isSystemWide()) return true;
        return false;
    }
}
