/* Stand-in for the game's CampaignTerrainAPI: a terrain entity (nebula, asteroid belt/field, ...) with its plugin. */
package com.fs.starfarer.api.campaign;

public class CampaignTerrainAPI extends SectorEntityToken {
    private final String type;
    private final CampaignTerrainPlugin plugin;

    public CampaignTerrainAPI(String id, String name, String type, CampaignTerrainPlugin plugin, float radius) {
        super(id, name);
        this.type = type;
        this.plugin = plugin;
        this.radius = radius;
        plugin.init(this);
    }

    public String getType() { return type; }
    public CampaignTerrainPlugin getPlugin() { return plugin; }
}
