/* Stand-in for the game's ConstructionQueue: industries waiting to be built on a market, in order. */
package com.fs.starfarer.api.impl.campaign.econ.impl;

import java.util.ArrayList;
import java.util.List;

public class ConstructionQueue {
    public static class ConstructionQueueItem {
        public String id;
        public int cost;
        public ConstructionQueueItem(String id, int cost) { this.id = id; this.cost = cost; }
    }

    private final List<ConstructionQueueItem> items = new ArrayList<>();

    /** The live queue, head first. */
    public List<ConstructionQueueItem> getItems() { return items; }
    public void addToEnd(String id, int cost) { items.add(new ConstructionQueueItem(id, cost)); }
    public void removeItem(String id) {
        for (int i = 0; i < items.size(); i++) if (items.get(i).id.equals(id)) { items.remove(i); return; }
    }
    public boolean hasItem(String id) {
        for (ConstructionQueueItem it : items) if (it.id.equals(id)) return true;
        return false;
    }
}
