/* Stand-in for the game's PlanetAPI: a planet or star of a given type, with its own spec copy and a condition market. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;

import java.util.Random;

public class PlanetAPI extends SectorEntityToken {
    protected String typeId;
    protected PlanetSpecAPI spec;
    private int specChanges;

    public PlanetAPI(String id, String name, String typeId, float radius) {
        super(id, name);
        this.radius = radius;
        this.typeId = typeId;
        this.spec = Global.getSettings().createPlanetSpec(typeId);
    }

    public String getTypeId() { return typeId; }
    public PlanetSpecAPI getSpec() { return spec; }
    public String getTypeNameWithWorld() { return spec.getName(); }
    @Override public boolean isStar() { return spec.isStar(); }
    public boolean isGasGiant() { return spec.isGasGiant(); }

    /** Switches to another planet type; the planet takes a fresh spec of that type. */
    public void changeType(String newTypeId, Random random) {
        this.typeId = newTypeId;
        this.spec = Global.getSettings().createPlanetSpec(newTypeId);
        specChanges++;
    }

    /** Pushes edits made to getSpec() to the planet's look (counted, there is no renderer). */
    public void applySpecChanges() { specChanges++; }
    public int getSpecChangeCount() { return specChanges; }

    /** Conditions live on the planet's market (its condition market until colonised). */
    public boolean hasCondition(String id) { return market != null && market.hasCondition(id); }
}
