/* Stand-in for the game's weapon spec: id, name and tags. */
package com.fs.starfarer.api.loading;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A concrete class here, whereas the game's WeaponSpecAPI is an interface.
 */
public class WeaponSpecAPI {
    private final String weaponId, weaponName;
    private final Set<String> tags = new LinkedHashSet<>();

    public WeaponSpecAPI(String weaponId, String weaponName) { this.weaponId = weaponId; this.weaponName = weaponName; }

    public String getWeaponId() { return weaponId; }
    public String getWeaponName() { return weaponName; }
    public Set<String> getTags() { return tags; }
    public boolean hasTag(String tag) { return tags.contains(tag); }
}
