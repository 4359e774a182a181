/*
 * Keeps three custom entities circling a market's primary planet, either mirrors or shades. ensure
 * is the entry point: count and allSameType decide whether the existing set already matches, and
 * if not it calls clear and then spawn. Every lookup scans all entities of the market's star
 * system and picks out its own through isOurs, so the system's entity list is the only state.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.util.ArrayList;
import java.util.List;

// 轨道镜 / 遮阳板轨道实体的生成与清理。
public class asihn_OrbitalStructures {

    /** 反射阵列轨道体的自定义实体类型。 */
    public static final String TYPE_MIRROR = "asihn_orbital_mirror";
    /** 遮阳板轨道体的自定义实体类型。 */
    public static final String TYPE_SHADE = "asihn_orbital_shade";

    /**
     * Entity ids are this prefix plus "mirror_" or "shade_" plus the index 0 to 2, so a respawn
     * reuses the same ids; isOurs also accepts any entity whose id starts with it.
     */
    private static final String ID_PREFIX = "asihn_orbital_";
    private static final String TAG = "asihn_orbital";
    private static final int COUNT = 3;
    /**
     * Added to the planet's radius to get the orbit radius, so a planet of radius 150 gets
     * structures orbiting at 230.
     */
    public static final float ORBIT_OFFSET = 80f;

    private asihn_OrbitalStructures() {}

    /** 该市场主行星上现存的轨道设施数。 */
    public static int count(MarketAPI market) {
        StarSystemAPI sys = systemOf(market);
        if (sys == null) return 0;
        int n = 0;
        for (SectorEntityToken e : sys.getAllEntities()) {
            if (isOurs(e, market)) n++;
        }
        return n;
    }

    /** 移除该市场全部轨道设施。 */
    public static void clear(MarketAPI market) {
        StarSystemAPI sys = systemOf(market);
        if (sys == null) return;
        // Matches are collected first and removed in a second loop, so nothing is removed while
        // the system's entity list is being iterated.
        List<SectorEntityToken> doomed = new ArrayList<SectorEntityToken>();
        for (SectorEntityToken e : sys.getAllEntities()) {
            if (isOurs(e, market)) doomed.add(e);
        }
        for (SectorEntityToken e : doomed) {
            sys.removeEntity(e);
        }
        if (!doomed.isEmpty()) {
            Global.getLogger(asihn_OrbitalStructures.class)
                    .info("轨道设施：清除 " + doomed.size() + " 个 @ " + market.getName());
        }
    }

    /**
     * 保证该市场有 {@link #COUNT} 个同类型的轨道设施——已是就齐则跳过，不重建。
     * @param mirror true=轨道反射镜，false=遮阳板
     */
    public static void ensure(MarketAPI market, boolean mirror) {
        StarSystemAPI sys = systemOf(market);
        if (sys == null) return;
        String type = mirror ? TYPE_MIRROR : TYPE_SHADE;
        // Rebuilds unless exactly COUNT structures exist and all have the requested type. Three
        // mirrors when shades are requested, or two mirrors left of three, both lead to clear and
        // a fresh spawn.
        if (count(market) == COUNT && allSameType(market, type)) return;
        clear(market);
        spawn(market, sys, mirror);
    }

    private static void spawn(MarketAPI market, StarSystemAPI sys, boolean mirror) {
        SectorEntityToken planet = market.getPrimaryEntity();
        if (planet == null) return;
        String type = mirror ? TYPE_MIRROR : TYPE_SHADE;
        String[] names = mirror
                ? new String[]{"轨道镜 Alpha", "轨道镜 Beta", "轨道镜 Gamma"}
                : new String[]{"遮阳板 Alpha", "遮阳板 Beta", "遮阳板 Gamma"};
        // 绕恒星公转时：反射镜排在行星朝恒星一侧（±30°），遮阳板排在背面一侧（180° ±26°）；
        // 否则三个均分 0/120/240°。
        boolean starOrbit = planet.getOrbitFocus() != null && planet.getOrbitFocus().isStar();
        float focusAngle = planet.getCircularOrbitAngle();
        float[] angles;
        if (!starOrbit) {
            angles = new float[]{0f, 120f, 240f};
        } else {
            // Angles are relative to the planet's own orbit angle around the star: with focusAngle
            // 90, mirrors sit at 60, 90 and 120 and shades at 244, 270 and 296.
            angles = mirror
                    ? new float[]{focusAngle - 30f, focusAngle, focusAngle + 30f}
                    : new float[]{focusAngle + 154f, focusAngle + 180f, focusAngle + 206f};
        }
        float orbitRadius = planet.getRadius() + ORBIT_OFFSET;
        // Around a star the structures share the planet's orbit period, so their angle advances at
        // the same rate as the planet's own orbit angle. Otherwise a fixed 40-day period goes with
        // the evenly spaced angles.
        float orbitPeriod = starOrbit ? planet.getCircularOrbitPeriod() : 40f;

        for (int i = 0; i < COUNT; i++) {
            SectorEntityToken e = sys.addCustomEntity(
                    ID_PREFIX + (mirror ? "mirror_" : "shade_") + i, names[i], type,
                    market.getFactionId());
            if (e == null) continue;
            e.addTag(TAG);
            // 圆轨、朝圆心（pointingDown），三个共用同一公转周期
            e.setCircularOrbitPointingDown(planet, angles[i], orbitRadius, orbitPeriod);
        }
        Global.getLogger(asihn_OrbitalStructures.class).info(
                "轨道设施：生成 " + COUNT + " 个 " + type + " @ " + market.getName()
                        + "（绕 " + planet.getName() + "，周期 " + orbitPeriod + " 天）");
    }

    private static boolean allSameType(MarketAPI market, String type) {
        StarSystemAPI sys = systemOf(market);
        if (sys == null) return false;
        for (SectorEntityToken e : sys.getAllEntities()) {
            if (!isOurs(e, market)) continue;
            // Only this market's structures are checked. With none at all the result is true, so
            // ensure relies on its count check running first.
            if (!type.equals(e.getCustomEntityType())) return false;
        }
        return true;
    }

    private static boolean isOurs(SectorEntityToken e, MarketAPI market) {
        if (e == null) return false;
        boolean mine = e.hasTag(TAG)
                || (e.getId() != null && e.getId().startsWith(ID_PREFIX));
        if (!mine) return false;
        SectorEntityToken focus = e.getOrbitFocus();
        // Ownership also requires orbiting this market's primary entity, so structures around
        // other planets in the same system are neither counted nor cleared.
        return focus != null && focus.equals(market.getPrimaryEntity());
    }

    private static StarSystemAPI systemOf(MarketAPI market) {
        // A missing market or primary entity gives null, which turns every public method into a
        // no-op or a zero count.
        if (market == null || market.getPrimaryEntity() == null) return null;
        return market.getStarSystem();
    }
}
