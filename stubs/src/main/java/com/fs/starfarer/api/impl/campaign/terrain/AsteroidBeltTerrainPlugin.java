/* Stand-in for the game's asteroid belt terrain: a ring of the given width at a radius around its focus. */
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;

import org.lwjgl.util.vector.Vector2f;

public class AsteroidBeltTerrainPlugin extends CampaignTerrainPlugin {
    private final float bandRadius, width;

    public AsteroidBeltTerrainPlugin(float bandRadius, float width) { this.bandRadius = bandRadius; this.width = width; }

    public float getBandRadius() { return bandRadius; }
    public float getWidth() { return width; }
    @Override public String getTerrainName() { return "小行星带"; }

    /** The belt token sits on its focus, so the distance to it is the distance to the focus. */
    @Override
    public boolean containsPoint(Vector2f point, float radius) {
        float dx = point.x - entity.getLocation().x, dy = point.y - entity.getLocation().y;
        return Math.abs((float) Math.sqrt(dx * dx + dy * dy) - bandRadius) <= width / 2f + radius;
    }
}
