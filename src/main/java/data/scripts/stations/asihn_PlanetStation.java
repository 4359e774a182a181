/*
 * Helpers for planet stations, which orbit a planet the player holds. isPlayerHeld asks whether
 * the planet's market is player-owned. The planned orbit lies a fixed offset above the surface;
 * orbitBlockingReason names a moon reaching inside it. countPlanetStations counts asihn_planet
 * entities orbiting the planet against the per-planet cap, stationNameFor numbers every station
 * after the first, and orbitAngleFor starts the orbit at the fleet's bearing from the planet.
 */
package data.scripts.stations;

import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;

/**
 * 行星轨道站辅助：归属判定、轨道参数、卫星阻挡、计数与命名。
 */
public class asihn_PlanetStation {

    /** 行星站实体标签（与 asihn_SiphonStation.build 一致）。 */
    public static final String TAG = "asihn_planet";
    /** 预定轨道距地表的高度。 */
    private static final float ORBIT_OFFSET = 150f;

    private asihn_PlanetStation() {}

    /** 行星的市场归玩家所有。 */
    public static boolean isPlayerHeld(PlanetAPI planet) {
        return planet != null && planet.getMarket() != null && planet.getMarket().isPlayerOwned();
    }

    /** 预定轨道半径。 */
    public static float orbitRadiusFor(PlanetAPI planet) {
        return planet.getRadius() + ORBIT_OFFSET;
    }

    /** 预定轨道周期（天）。 */
    public static float orbitPeriodFor(PlanetAPI planet) {
        return orbitRadiusFor(planet) / 10f;
    }

    /** 有卫星伸入预定轨道时返回原因，否则 null。 */
    public static String orbitBlockingReason(PlanetAPI planet) {
        StarSystemAPI sys = planet == null ? null : planet.getStarSystem();
        if (sys == null) return null;
        float r = orbitRadiusFor(planet);
        for (PlanetAPI p : sys.getPlanets()) {
            if (p == null || p == planet || p.isStar() || p.getOrbitFocus() != planet) continue;
            if (p.getCircularOrbitRadius() - p.getRadius() < r) return p.getName() + " 太靠近预定轨道";
        }
        return null;
    }

    /** 绕该行星运行的行星站数。 */
    public static int countPlanetStations(PlanetAPI planet) {
        StarSystemAPI sys = planet == null ? null : planet.getStarSystem();
        if (sys == null) return 0;
        int n = 0;
        for (SectorEntityToken e : sys.getEntitiesWithTag(TAG)) {
            if (e != null && e.getOrbitFocus() == planet) n++;
        }
        return n;
    }

    /** 站名：第一座为「行星名 Orbital Station」，其后依次编号 2、3……。 */
    public static String stationNameFor(PlanetAPI planet) {
        int n = countPlanetStations(planet);
        return planet.getName() + " Orbital Station" + (n > 0 ? " " + (n + 1) : "");
    }

    /** 舰队相对行星的方位角（0~360 度）。 */
    public static float orbitAngleFor(PlanetAPI planet, SectorEntityToken fleet) {
        if (planet == null || fleet == null) return 0f;
        float a = (float) Math.toDegrees(Math.atan2(fleet.getLocation().y - planet.getLocation().y,
                fleet.getLocation().x - planet.getLocation().x));
        return a < 0 ? a + 360f : a;
    }
}
