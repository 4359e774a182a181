/* Stand-in for the game's terrain plugin: decides which points/entities a terrain covers and what it does to
 * fleets inside. This plain version covers a circle of the terrain's radius around its position. */
package com.fs.starfarer.api.campaign;

import org.lwjgl.util.vector.Vector2f;

public class CampaignTerrainPlugin {
    protected CampaignTerrainAPI entity;

    public void init(CampaignTerrainAPI entity) { this.entity = entity; }
    public CampaignTerrainAPI getEntity() { return entity; }
    public String getTerrainName() { return entity == null ? null : entity.getType(); }

    /** True when the other entity is in the same location and within the terrain. */
    public boolean containsEntity(SectorEntityToken other) {
        return other != null && entity != null && other.getContainingLocation() == entity.getContainingLocation()
                && containsPoint(other.getLocation(), 0f);
    }

    public boolean containsPoint(Vector2f point, float radius) {
        float dx = point.x - entity.getLocation().x, dy = point.y - entity.getLocation().y;
        return (float) Math.sqrt(dx * dx + dy * dy) < entity.getRadius() + radius;
    }

    /** Called each frame for every fleet inside the terrain, after unapplyEffect ran for all fleets. */
    public void applyEffect(SectorEntityToken fleet, float days) {}
    public void unapplyEffect(SectorEntityToken fleet) {}
}
