/* Stand-in for the game's SpecialItemData: a special item id plus optional data; equal when both match. */
package com.fs.starfarer.api.campaign;

import java.util.Objects;

public class SpecialItemData {
    private final String id, data;

    public SpecialItemData(String id, String data) { this.id = id; this.data = data; }

    public String getId() { return id; }
    public String getData() { return data; }

    @Override public boolean equals(Object o) {
        return o instanceof SpecialItemData && Objects.equals(id, ((SpecialItemData) o).id) && Objects.equals(data, ((SpecialItemData) o).data);
    }
    @Override public int hashCode() { return Objects.hash(id, data); }
    @Override public String toString() { return data == null ? id : id + ":" + data; }
}
