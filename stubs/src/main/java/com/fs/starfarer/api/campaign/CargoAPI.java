/* Stand-in for the game's CargoAPI: credits, item stacks by type (commodities, weapons, special items) and
 * optionally a set of mothballed ships. Capacity is reported, not enforced. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.util.MutableValue;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CargoAPI {
    public enum CargoItemType { RESOURCES, WEAPONS, FIGHTER_CHIP, SPECIAL, NULL }

    private final MutableValue credits = new MutableValue();
    private final Map<CargoItemType, Map<Object, Float>> items = new EnumMap<>(CargoItemType.class);
    private final boolean unlimitedStacks;
    private FleetDataAPI mothballed;
    private float maxCapacity = Float.MAX_VALUE;

    public CargoAPI(boolean unlimitedStacks) { this.unlimitedStacks = unlimitedStacks; }

    public MutableValue getCredits() { return credits; }
    public boolean isUnlimitedStacks() { return unlimitedStacks; }

    public void addItems(CargoItemType type, Object data, float quantity) {
        if (data == null || quantity <= 0f) return;
        items.computeIfAbsent(type, k -> new LinkedHashMap<>()).merge(data, quantity, Float::sum);
    }

    /** Removes up to the quantity; a stack that reaches zero disappears. */
    public void removeItems(CargoItemType type, Object data, float quantity) {
        Map<Object, Float> m = items.get(type);
        if (m == null || data == null || !m.containsKey(data)) return;
        float left = m.get(data) - quantity;
        if (left <= 0f) m.remove(data); else m.put(data, left);
    }

    public float getQuantity(CargoItemType type, Object data) {
        Map<Object, Float> m = items.get(type);
        Float q = m == null ? null : m.get(data);
        return q == null ? 0f : q;
    }

    /** Copy of the stacks of one type: item (String id, or SpecialItemData) to quantity. */
    public Map<Object, Float> getItems(CargoItemType type) {
        Map<Object, Float> m = items.get(type);
        return m == null ? Collections.emptyMap() : new LinkedHashMap<>(m);
    }

    public void addCommodity(String id, float quantity) { addItems(CargoItemType.RESOURCES, id, quantity); }
    public void removeCommodity(String id, float quantity) { removeItems(CargoItemType.RESOURCES, id, quantity); }
    public float getCommodityQuantity(String id) { return getQuantity(CargoItemType.RESOURCES, id); }
    public void addWeapons(String id, int count) { addItems(CargoItemType.WEAPONS, id, count); }
    public void removeWeapons(String id, int count) { removeItems(CargoItemType.WEAPONS, id, count); }
    public int getNumWeapons(String id) { return (int) getQuantity(CargoItemType.WEAPONS, id); }
    public void addSpecial(SpecialItemData data, float quantity) { addItems(CargoItemType.SPECIAL, data, quantity); }

    /** Adds all stacks of the other cargo (not its credits or mothballed ships). */
    public void addAll(CargoAPI other) {
        if (other == null || other == this) return;
        for (Map.Entry<CargoItemType, Map<Object, Float>> e : other.items.entrySet())
            for (Map.Entry<Object, Float> s : e.getValue().entrySet()) addItems(e.getKey(), s.getKey(), s.getValue());
    }

    public boolean isEmpty() {
        for (Map<Object, Float> m : items.values()) if (!m.isEmpty()) return false;
        return true;
    }
    public void clear() { items.clear(); }

    public void initMothballedShips(String factionId) { if (mothballed == null) mothballed = new FleetDataAPI(); }
    /** Null until initMothballedShips was called. */
    public FleetDataAPI getMothballedShips() { return mothballed; }

    public float getMaxCapacity() { return maxCapacity; }
    public void setMaxCapacity(float maxCapacity) { this.maxCapacity = maxCapacity; }
    /** Space taken by commodities other than crew and fuel, plus weapons and special items (1 per unit). */
    public float getSpaceUsed() {
        float used = 0f;
        for (Map.Entry<CargoItemType, Map<Object, Float>> e : items.entrySet())
            for (Map.Entry<Object, Float> s : e.getValue().entrySet())
                if (!(e.getKey() == CargoItemType.RESOURCES && ("crew".equals(s.getKey()) || "fuel".equals(s.getKey())))) used += s.getValue();
        return used;
    }
    public float getSpaceLeft() { return maxCapacity - getSpaceUsed(); }

    @Override public String toString() { return "credits " + credits.get() + ", " + items; }
}
