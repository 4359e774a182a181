/* Stand-in for the game's LocationAPI: a place (star system or hyperspace) holding entities; advancing it moves
 * orbits and applies terrain effects to fleets inside. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.impl.campaign.terrain.AsteroidBeltTerrainPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.AsteroidFieldTerrainPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.NebulaTerrainPlugin;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignPlanet;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocationAPI {
    protected final String id;
    protected String name;
    protected boolean nebula, hyperspace;
    protected final List<SectorEntityToken> entities = new ArrayList<>();
    protected final Set<String> tags = new LinkedHashSet<>();
    protected final MemoryAPI memory = new MemoryAPI();

    public LocationAPI(String id, String name) { this.id = id; this.name = name; }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isHyperspace() { return hyperspace; }
    public void setHyperspace(boolean hyperspace) { this.hyperspace = hyperspace; }
    /** True for a location that is itself a nebula. */
    public boolean isNebula() { return nebula; }
    public void setNebula(boolean nebula) { this.nebula = nebula; }

    public boolean hasTag(String tag) { return tags.contains(tag); }
    public void addTag(String tag) { tags.add(tag); }
    public void removeTag(String tag) { tags.remove(tag); }
    public Collection<String> getTags() { return tags; }
    public MemoryAPI getMemoryWithoutUpdate() { return memory; }

    // ---- entities ----
    public void addEntity(SectorEntityToken e) {
        if (e.getContainingLocation() == this && entities.contains(e)) return;
        if (e.getContainingLocation() != null) e.getContainingLocation().removeEntity(e);
        entities.add(e);
        e.setContainingLocation(this);
    }

    public void removeEntity(SectorEntityToken e) {
        if (!entities.remove(e)) return;
        for (CampaignTerrainAPI t : getTerrainCopy()) t.getPlugin().unapplyEffect(e);
        e.setContainingLocation(null);
    }

    public List<SectorEntityToken> getAllEntities() { return new ArrayList<>(entities); }

    /** Entities that are instances of the class (raw list, as callers cast it). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getEntities(Class<?> c) {
        List out = new ArrayList();
        for (SectorEntityToken e : entities) if (c.isInstance(e)) out.add(e);
        return out;
    }

    public List<SectorEntityToken> getEntitiesWithTag(String tag) {
        List<SectorEntityToken> out = new ArrayList<>();
        for (SectorEntityToken e : entities) if (e.hasTag(tag)) out.add(e);
        return out;
    }

    @SuppressWarnings("unchecked")
    public List<PlanetAPI> getPlanets() { return getEntities(PlanetAPI.class); }
    @SuppressWarnings("unchecked")
    public List<CampaignTerrainAPI> getTerrainCopy() { return getEntities(CampaignTerrainAPI.class); }
    @SuppressWarnings("unchecked")
    public List<CampaignFleetAPI> getFleets() { return getEntities(CampaignFleetAPI.class); }
    @SuppressWarnings("unchecked")
    public List<SectorEntityToken> getJumpPoints() { return getEntities(JumpPointAPI.class); }

    public SectorEntityToken getEntityById(String id) {
        for (SectorEntityToken e : entities) if (e.getId().equals(id)) return e;
        return null;
    }

    // ---- builders ----
    /** Adds a custom entity of a type from custom_entities.json; a null name takes the type's default name. */
    public SectorEntityToken addCustomEntity(String id, String name, String type, String factionId) {
        JSONObject spec = Global.getSettings().getCustomEntitySpec(type);
        SectorEntityToken e = new SectorEntityToken(id != null ? id : Misc.genUID(),
                name != null ? name : (spec != null ? spec.optString("defaultName", type) : type));
        e.setCustomEntityType(type);
        if (factionId != null) e.setFaction(factionId);
        if (spec != null) {
            e.setRadius((float) spec.optDouble("radius", 20));
            if (spec.optJSONArray("tags") != null) for (Object t : spec.optJSONArray("tags")) e.addTag(String.valueOf(t));
        }
        addEntity(e);
        return e;
    }

    /** Adds a planet of the given type orbiting focus (fixed at the origin when focus is null), with an empty
     * condition market of its own. */
    public PlanetAPI addPlanet(String id, SectorEntityToken focus, String name, String type,
                               float angle, float radius, float orbitRadius, float orbitDays) {
        PlanetAPI p = new CampaignPlanet(id != null ? id : Misc.genUID(), name, type, radius);
        addEntity(p);
        if (focus != null) p.setCircularOrbit(focus, angle, orbitRadius, orbitDays);
        MarketAPI m = Global.getFactory().createMarket(p.getId() + "_market", name, 0);
        m.setPrimaryEntity(p);
        m.setPlanetConditionMarketOnly(true);
        p.setMarket(m);
        return p;
    }

    /**
     * Adds a terrain: "nebula" (system-wide), "nebula_cloud" (cloud, params = radius), "asteroid_field"
     * (params = radius); any other type is a plain round terrain with params as radius.
     */
    public CampaignTerrainAPI addTerrain(String terrainId, Object params) {
        // Only a Number params is read, as the radius, and anything else counts as 0, which then
        // becomes 500 (20000 for "nebula"). In the game, params is a terrain-specific parameter
        // object handed to the terrain plugin.
        float r = params instanceof Number ? ((Number) params).floatValue() : 0f;
        CampaignTerrainPlugin plugin;
        if ("nebula".equals(terrainId)) { plugin = new NebulaTerrainPlugin(true); if (r <= 0f) r = 20000f; }
        else if (terrainId != null && terrainId.contains("nebula")) plugin = new NebulaTerrainPlugin(false);
        else if ("asteroid_field".equals(terrainId)) plugin = new AsteroidFieldTerrainPlugin();
        else plugin = new CampaignTerrainPlugin();
        CampaignTerrainAPI t = new CampaignTerrainAPI(Misc.genUID(), null, terrainId, plugin, r > 0f ? r : 500f);
        t.setName(plugin.getTerrainName());
        addEntity(t);
        return t;
    }

    /** Adds an asteroid belt (terrain "asteroid_belt") as a ring of the given width around focus. */
    public CampaignTerrainAPI addAsteroidBelt(SectorEntityToken focus, int numAsteroids, float orbitRadius, float width,
                                              float minOrbitDays, float maxOrbitDays) {
        // numAsteroids is ignored and no asteroid entities are created: the belt is a single
        // terrain centred on focus, turning once per the average of minOrbitDays and maxOrbitDays.
        // In the game, the call also spawns that many asteroids with orbit periods between the two
        // values.
        AsteroidBeltTerrainPlugin plugin = new AsteroidBeltTerrainPlugin(orbitRadius, width);
        CampaignTerrainAPI t = new CampaignTerrainAPI(Misc.genUID(), plugin.getTerrainName(), "asteroid_belt",
                plugin, orbitRadius + width / 2f);
        addEntity(t);
        if (focus != null) t.setCircularOrbit(focus, 0f, 0f, (minOrbitDays + maxOrbitDays) / 2f);
        return t;
    }

    // ---- frame ----
    /** One frame: orbits move by days, terrain effects are re-applied to the fleets inside. */
    public void advance(float amount, float days, long frame) {
        List<SectorEntityToken> all = getAllEntities();
        for (SectorEntityToken e : all) {
            e.advanceOrbit(days, frame);
            e.getMemoryWithoutUpdate().advance(days);
        }
        List<CampaignTerrainAPI> terrain = getTerrainCopy();
        List<CampaignFleetAPI> fleets = getFleets();
        for (CampaignFleetAPI f : fleets) for (CampaignTerrainAPI t : terrain) t.getPlugin().unapplyEffect(f);
        for (CampaignFleetAPI f : fleets)
            for (CampaignTerrainAPI t : terrain) if (t.getPlugin().containsEntity(f)) t.getPlugin().applyEffect(f, days);
        memory.advance(days);
    }

    @Override public String toString() { return name; }
}
