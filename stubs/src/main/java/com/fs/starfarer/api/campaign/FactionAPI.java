/* Stand-in for the game's FactionAPI: a faction's id, name, colours and relationships. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class FactionAPI {
    private final String id;
    private String displayName;
    private Color color, baseUIColor, darkUIColor;
    private final Map<String, Float> relationships = new HashMap<>();
    private final MemoryAPI memory = new MemoryAPI();

    public FactionAPI(String id, String displayName, Color color) {
        this.id = id; this.displayName = displayName;
        this.color = color; this.baseUIColor = color; this.darkUIColor = color.darker().darker();
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public Color getColor() { return color; }
    public Color getBaseUIColor() { return baseUIColor; }
    public Color getDarkUIColor() { return darkUIColor; }
    public boolean isPlayerFaction() { return "player".equals(id); }
    public MemoryAPI getMemoryWithoutUpdate() { return memory; }

    /** Relationship from -100 to 100; the same value is stored on both factions when they exist. */
    public void setRelationship(String otherId, float rel) {
        // This stub clamps to -100..100, while the game keeps faction relationships between -1 and
        // 1.
        float v = Math.max(-100f, Math.min(100f, rel));
        relationships.put(otherId, v);
        if (Global.getSector() != null) {
            FactionAPI other = Global.getSector().getFaction(otherId);
            if (other != null && other != this) other.relationships.put(id, v);
        }
    }
    public float getRelationship(String otherId) { return id.equals(otherId) ? 100f : relationships.getOrDefault(otherId, 0f); }

    @Override public String toString() { return displayName; }
}
