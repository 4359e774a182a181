/* Stand-in for the game's industry spec (one row of industries.csv). */
package com.fs.starfarer.api.loading;

public class IndustrySpecAPI {
    private final String id, name, desc, pluginClass;
    private final float cost, buildTime, upkeep;

    public IndustrySpecAPI(String id, String name, float cost, float buildTime, float upkeep, String desc, String pluginClass) {
        this.id = id; this.name = name; this.cost = cost; this.buildTime = buildTime; this.upkeep = upkeep;
        this.desc = desc; this.pluginClass = pluginClass;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDesc() { return desc; }
    /** Build cost in credits. */
    public float getCost() { return cost; }
    /** Build time in days. */
    public float getBuildTime() { return buildTime; }
    /** Upkeep in credits per month. */
    public float getUpkeep() { return upkeep; }
    /** Fully qualified plugin class, or null for the plain BaseIndustry. */
    public String getPluginClass() { return pluginClass; }
}
