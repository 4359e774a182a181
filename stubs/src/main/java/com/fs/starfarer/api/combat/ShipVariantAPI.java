/* Stand-in for the game's ship variant: a hull plus weapons by slot id, some slots built into the hull. */
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShipVariantAPI {
    private final String hullVariantId;
    private final ShipHullSpecAPI hullSpec;
    private final Map<String, String> weapons = new LinkedHashMap<>();
    private final Set<String> builtInSlots = new LinkedHashSet<>();

    public ShipVariantAPI(String hullVariantId, ShipHullSpecAPI hullSpec) { this.hullVariantId = hullVariantId; this.hullSpec = hullSpec; }

    public String getHullVariantId() { return hullVariantId; }
    public ShipHullSpecAPI getHullSpec() { return hullSpec; }

    public void addWeapon(String slotId, String weaponId) { weapons.put(slotId, weaponId); }
    public void addBuiltInWeapon(String slotId, String weaponId) { weapons.put(slotId, weaponId); builtInSlots.add(slotId); }

    public List<String> getFittedWeaponSlots() { return new ArrayList<>(weapons.keySet()); }
    public List<String> getNonBuiltInWeaponSlots() {
        List<String> out = new ArrayList<>();
        for (String s : weapons.keySet()) if (!builtInSlots.contains(s)) out.add(s);
        return out;
    }
    public String getWeaponId(String slotId) { return weapons.get(slotId); }
    public WeaponSpecAPI getWeaponSpec(String slotId) {
        String id = weapons.get(slotId);
        return id == null ? null : Global.getSettings().getWeaponSpec(id);
    }
}
