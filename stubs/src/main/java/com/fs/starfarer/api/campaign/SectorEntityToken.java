/* Stand-in for the game's SectorEntityToken: anything placed in a location (id, name, position, tags, memory,
 * faction, market and a circular orbit around a focus that advances with the clock). */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import org.lwjgl.util.vector.Vector2f;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class SectorEntityToken {
    protected final String id;
    protected String name;
    protected final Vector2f location = new Vector2f();
    protected LocationAPI containingLocation;
    protected float radius = 20f;
    protected final Set<String> tags = new LinkedHashSet<>();
    protected final MemoryAPI memory = new MemoryAPI();
    protected MarketAPI market;
    protected String factionId = "neutral";
    protected float facing;
    protected String customEntityType, customDescriptionId, interactionImageCategory, interactionImageKey;
    protected boolean expired;

    // circular orbit
    protected SectorEntityToken orbitFocus;
    protected float orbitAngle, orbitRadius, orbitPeriod;
    protected boolean pointingDown;
    private long orbitFrame = -1;

    public SectorEntityToken(String id, String name) { this.id = id; this.name = name; }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFullName() { return name; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public boolean isStar() { return false; }

    public Vector2f getLocation() { return location; }
    public void setLocation(float x, float y) { location.set(x, y); }
    /** Drops any orbit and pins the entity at x, y. */
    public void setFixedLocation(float x, float y) { orbitFocus = null; location.set(x, y); }
    public float getFacing() { return facing; }
    public void setFacing(float facing) { this.facing = facing; }

    public LocationAPI getContainingLocation() { return containingLocation; }
    void setContainingLocation(LocationAPI loc) { containingLocation = loc; }
    public StarSystemAPI getStarSystem() {
        return containingLocation instanceof StarSystemAPI ? (StarSystemAPI) containingLocation : null;
    }
    public boolean isInHyperspace() { return containingLocation != null && containingLocation.isHyperspace(); }

    /**
     * getMemory does no update here and is the same as getMemoryWithoutUpdate. In the game,
     * getMemory refreshes the memory first.
     */
    public MemoryAPI getMemory() { return memory; }
    public MemoryAPI getMemoryWithoutUpdate() { return memory; }

    public boolean hasTag(String tag) { return tags.contains(tag); }
    public void addTag(String tag) { tags.add(tag); }
    public void removeTag(String tag) { tags.remove(tag); }
    public Collection<String> getTags() { return tags; }

    public MarketAPI getMarket() { return market; }
    public void setMarket(MarketAPI market) { this.market = market; }

    public FactionAPI getFaction() { return Global.getSector() == null ? null : Global.getSector().getFaction(factionId); }
    public void setFaction(String factionId) { this.factionId = factionId; }

    public String getCustomEntityType() { return customEntityType; }
    public void setCustomEntityType(String type) { this.customEntityType = type; }
    public String getCustomDescriptionId() { return customDescriptionId; }
    public void setCustomDescriptionId(String id) { this.customDescriptionId = id; }
    public void setInteractionImage(String category, String key) { interactionImageCategory = category; interactionImageKey = key; }
    public String getInteractionImageCategory() { return interactionImageCategory; }
    public String getInteractionImageKey() { return interactionImageKey; }

    public boolean isExpired() { return expired; }
    public void setExpired(boolean expired) { this.expired = expired; }

    // ---- orbit ----
    /** Orbits focus at radius, starting at angle (degrees), one revolution per orbitDays. */
    public void setCircularOrbit(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays) {
        setOrbit(focus, angle, orbitRadius, orbitDays, false);
    }
    /** Like setCircularOrbit, with the entity always facing the focus. */
    public void setCircularOrbitPointingDown(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays) {
        setOrbit(focus, angle, orbitRadius, orbitDays, true);
    }
    /**
     * minSpin and maxSpin are ignored, so the entity orbits without spinning. In the game, it is
     * given a spin rate between the two values.
     */
    public void setCircularOrbitWithSpin(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays, float minSpin, float maxSpin) {
        setOrbit(focus, angle, orbitRadius, orbitDays, false);
    }
    private void setOrbit(SectorEntityToken focus, float angle, float r, float days, boolean down) {
        orbitFocus = focus; orbitAngle = angle; orbitRadius = r; orbitPeriod = days; pointingDown = down;
        updateOrbitLocation();
    }
    public SectorEntityToken getOrbitFocus() { return orbitFocus; }
    public float getCircularOrbitAngle() { return orbitAngle; }
    public float getCircularOrbitRadius() { return orbitRadius; }
    public float getCircularOrbitPeriod() { return orbitPeriod; }

    /** Moves along the orbit by the given days; the focus moves first. Called once per frame by the location. */
    public void advanceOrbit(float days, long frame) {
        if (orbitFrame == frame) return;
        orbitFrame = frame;
        if (orbitFocus == null) return;
        orbitFocus.advanceOrbit(days, frame);
        if (orbitPeriod > 0f) orbitAngle = (orbitAngle + 360f * days / orbitPeriod) % 360f;
        updateOrbitLocation();
    }

    protected void updateOrbitLocation() {
        if (orbitFocus == null) return;
        double a = Math.toRadians(orbitAngle);
        location.set(orbitFocus.getLocation().x + (float) Math.cos(a) * orbitRadius,
                     orbitFocus.getLocation().y + (float) Math.sin(a) * orbitRadius);
        if (pointingDown) facing = (orbitAngle + 180f) % 360f;
    }

    @Override public String toString() { return name + " [" + id + "]"; }
}
