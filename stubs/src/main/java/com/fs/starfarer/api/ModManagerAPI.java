/* Stand-in for the game's mod manager: which mods are enabled. */
package com.fs.starfarer.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModManagerAPI {
    private final Map<String, ModSpecAPI> enabled = new LinkedHashMap<>();

    public void addEnabledMod(ModSpecAPI spec) { enabled.put(spec.getId(), spec); }

    public boolean isModEnabled(String id) { return id != null && enabled.containsKey(id); }
    public List<ModSpecAPI> getEnabledModsCopy() { return new ArrayList<>(enabled.values()); }
    public ModSpecAPI getModSpec(String id) { return enabled.get(id); }
}
