/* Stand-in for the game's market condition spec (one row of market_conditions.csv). */
package com.fs.starfarer.api.characters;

public class MarketConditionSpecAPI {
    private final String id, name, desc, scriptClass;
    private final float hazard;

    public MarketConditionSpecAPI(String id, String name, float hazard, String desc, String scriptClass) {
        this.id = id; this.name = name; this.hazard = hazard; this.desc = desc; this.scriptClass = scriptClass;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDesc() { return desc; }
    /** Hazard as a fraction (0.25 = +25%). */
    public float getHazard() { return hazard; }
    /** Fully qualified plugin class, or null for the plain base plugin. */
    public String getScriptClass() { return scriptClass; }
}
