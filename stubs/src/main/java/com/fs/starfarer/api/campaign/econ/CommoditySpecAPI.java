/* Stand-in for the game's commodity spec: id and display name. */
package com.fs.starfarer.api.campaign.econ;

public class CommoditySpecAPI {
    private final String id, name;
    private final float basePrice;

    public CommoditySpecAPI(String id, String name, float basePrice) { this.id = id; this.name = name; this.basePrice = basePrice; }

    public String getId() { return id; }
    public String getName() { return name; }
    public float getBasePrice() { return basePrice; }
}
