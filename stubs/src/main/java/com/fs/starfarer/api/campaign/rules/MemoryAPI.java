/* Stand-in for the game's MemoryAPI: a key/value store ("$key" -> value) with optional expiry in days. */
package com.fs.starfarer.api.campaign.rules;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryAPI {
    private final Map<String, Object> data = new LinkedHashMap<>();
    private final Map<String, Float> expire = new HashMap<>();

    public Object get(String key) { return data.get(key); }
    public void set(String key, Object value) { data.put(key, value); expire.remove(key); }
    /** Sets a value that is removed after the given number of days (see advance). */
    public void set(String key, Object value, float expireDays) {
        data.put(key, value);
        if (expireDays >= 0f) expire.put(key, expireDays); else expire.remove(key);
    }
    public void unset(String key) { data.remove(key); expire.remove(key); }
    public boolean contains(String key) { return data.containsKey(key); }
    public Collection<String> getKeys() { return data.keySet(); }
    public void clear() { data.clear(); expire.clear(); }

    public boolean is(String key, Object value) {
        Object v = data.get(key);
        return v == null ? value == null : v.equals(value);
    }

    public boolean getBoolean(String key) {
        Object v = data.get(key);
        if (v instanceof Boolean) return (Boolean) v;
        return v instanceof String && Boolean.parseBoolean((String) v);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v == null ? null : v.toString();
    }

    public float getFloat(String key) {
        Object v = data.get(key);
        if (v instanceof Number) return ((Number) v).floatValue();
        try { return v == null ? 0f : Float.parseFloat(v.toString()); } catch (NumberFormatException e) { return 0f; }
    }

    public int getInt(String key) { return (int) getLong(key); }

    public long getLong(String key) {
        Object v = data.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        try { return v == null ? 0L : (long) Double.parseDouble(v.toString()); } catch (NumberFormatException e) { return 0L; }
    }

    /** Counts down expiring keys; called by the sector once per frame with the frame's days. */
    public void advance(float days) {
        for (Iterator<Map.Entry<String, Float>> it = expire.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Float> e = it.next();
            e.setValue(e.getValue() - days);
            if (e.getValue() <= 0f) { data.remove(e.getKey()); it.remove(); }
        }
    }

    @Override public String toString() { return data.toString(); }
}
