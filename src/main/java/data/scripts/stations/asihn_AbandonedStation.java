/*
 * Tells what an abandoned station used to be, so colonizing it can hand out matching resources:
 * "mining" for an abandoned mining station (its entity type or tag says mining), "siphon" for one
 * orbiting a gas giant, and null for anything else.
 */
package data.scripts.stations;

import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

/**
 * 废弃空间站的原用途判定。
 */
public class asihn_AbandonedStation {

    private asihn_AbandonedStation() {}

    /** "mining"（废弃采矿站）| "siphon"（环绕气态巨行星）| null。 */
    public static String sourceKind(SectorEntityToken entity) {
        if (entity == null) return null;
        String type = entity.getCustomEntityType();
        if ((type != null && type.toLowerCase().contains("mining")) || entity.hasTag(asihn_MiningStation.TAG)) {
            return asihn_SiphonStation.KIND_MINING;
        }
        SectorEntityToken focus = entity.getOrbitFocus();
        if (focus instanceof PlanetAPI && ((PlanetAPI) focus).isGasGiant()) return asihn_SiphonStation.KIND_SIPHON;
        return null;
    }
}
