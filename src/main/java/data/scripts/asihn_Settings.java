/*
 * Central read layer for player-tunable numbers. Each public getter reads one key from LunaLib's
 * settings under mod id "asihn", uses a hard-coded default when nothing comes back, and clamps the
 * result into a fixed range. Whether LunaLib is enabled is checked once and cached. Every read
 * helper returns null when LunaLib is absent or its call throws, and getters treat null as "use
 * the default". Cost keys are built from a prefix plus caller-supplied category and slot, so
 * callers decide which setting fields are read.
 */
package data.scripts;

import com.fs.starfarer.api.Global;

import data.scripts.terraforming.TerraformProjectDef;

import lunalib.lunaSettings.LunaSettings;

/**
 * 面向玩家的数值由 LunaLib 模组设置驱动；未装 LunaLib 或未设置时各项回退到默认值。
 */
public class asihn_Settings {

    public static final String MOD_ID = "asihn";

    /** 造价系数默认值。 */
    public static final float DEFAULT_COST_MULT = 1.0f;
    /** 「拥挤居住区」条件默认开启。 */
    public static final boolean DEFAULT_CRAMPED_QUARTERS = true;

    /** 是否启用「资源倍率上限扩容」。默认开。 */
    public static final boolean DEFAULT_RESOURCE_CAP_ENABLED = true;
    /** 资源倍率上限额外加的档数。 */
    public static final int DEFAULT_RESOURCE_CAP_EXTRA = 2;
    /** 每个星系最多可建的采矿站个数。 */
    public static final int DEFAULT_MINING_MAX_PER_SYSTEM = 3;
    /** 每颗行星最多可建的站点个数。 */
    public static final int DEFAULT_PLANET_STATION_MAX = 3;

    /** 巨构月运营费开关默认值：默认关。 */
    public static final boolean DEFAULT_MEGA_UPKEEP_ENABLED = false;
    /**
     * Default monthly upkeep per megastructure; megaUpkeepCredits clamps any setting into [0,
     * 100,000,000].
     */
    public static final int DEFAULT_MEGA_UPKEEP_CREDITS = 2_000_000;

    /**
     * Null means not checked yet; after the first check it holds true or false for the rest of the
     * class's lifetime.
     */
    private static Boolean lunaAvailableCache = null;

    private asihn_Settings() {}

    /** 巨构月运营费开关（见 {@link #DEFAULT_MEGA_UPKEEP_ENABLED}；LunaLib 未装 → 默认不启用）。 */
    public static boolean megaUpkeepEnabled() {
        Boolean v = readBoolean("asihn_megaUpkeepEnabled");
        return v == null ? DEFAULT_MEGA_UPKEEP_ENABLED : v;
    }

    /** 巨构月运营费（每座每月信用点）。 */
    public static int megaUpkeepCredits() {
        // Example: a setting of 150,000,000 becomes 100,000,000, a negative value becomes 0, and
        // an unset one gives 2,000,000.
        return clampInt(readInt("asihn_megaUpkeepCredits"), DEFAULT_MEGA_UPKEEP_CREDITS, 0, 100_000_000);
    }

    /** 巨构造价覆写；未装 LunaLib 或字段未设置 → fallback，结果限制在 [0, hardCap]。 */
    public static int megaCost(String category, String slot, int fallback, int hardCap) {
        // Key has the form asihn_mega_<category>_<slot>. The fallback is clamped too, so a
        // fallback above hardCap returns hardCap.
        Integer v = readInt("asihn_mega_" + category + "_" + slot);
        return clampInt(v, fallback, 0, hardCap);
    }

    /** 项目工期：模组设置里设了正数则用它，否则用项目定义里的天数。 */
    public static float projectDays(TerraformProjectDef def) {
        // A null definition gives 0 days.
        if (def == null) return 0f;
        Integer v = readInt("asihn_days_" + def.id);
        // Zero or negative settings are ignored: a setting of 0 with def.days 45 yields 45. A
        // negative def.days is floored to 0.
        if (v != null && v > 0) return v;
        return Math.max(0f, def.days);
    }

    /** 站点建筑的造价覆写；未设置 → fallback，结果限制在 [0, hardCap]。 */
    public static int stationCost(String category, String slot, int fallback, int hardCap) {
        Integer v = readInt("asihn_station_" + category + "_" + slot);
        return clampInt(v, fallback, 0, hardCap);
    }

    /** 设施造价公式的扩展步长（1~100，默认 3）。 */
    public static int expansionStep() {
        // Unset gives 3; a setting of 0 gives 1 and 250 gives 100.
        return clampInt(readInt("asihn_expansionStep"), 3, 1, 100);
    }

    /** 「拥挤居住区」condition 开关（LunaLib 未装 → {@link #DEFAULT_CRAMPED_QUARTERS}）。 */
    public static boolean crampedQuartersEnabled() {
        Boolean v = readBoolean("asihn_crampedQuarters");
        return v == null ? DEFAULT_CRAMPED_QUARTERS : v;
    }

    /** 资源倍率上限扩容开关（见 {@link #DEFAULT_RESOURCE_CAP_ENABLED}）。 */
    public static boolean resourceCapEnabled() {
        Boolean v = readBoolean("asihn_resourceCapEnabled");
        return v == null ? DEFAULT_RESOURCE_CAP_ENABLED : v;
    }

    /** 倍率上限额外加的档数（0~4）。 */
    public static int resourceCapExtra() {
        return clampInt(readInt("asihn_resourceCapExtra"),
                DEFAULT_RESOURCE_CAP_EXTRA, 0, 4);
    }

    /** 每个星系采矿站的最大数量（1~20）。 */
    public static int miningMaxPerSystem() {
        return clampInt(readInt("asihn_miningMaxPerSystem"),
                DEFAULT_MINING_MAX_PER_SYSTEM, 1, 20);
    }

    /** 每颗行星站点的最大数量（1~20）。 */
    public static int planetStationMaxPerPlanet() {
        return clampInt(readInt("asihn_planetStationMaxPerPlanet"),
                DEFAULT_PLANET_STATION_MAX, 1, 20);
    }

    /**
     * Any Throwable during the check counts as "not enabled". That false is cached like a true
     * result, so later reads return null without retrying.
     */
    private static boolean lunaAvailable() {
        if (lunaAvailableCache == null) {
            boolean v = false;
            try {
                v = Global.getSettings() != null
                    && Global.getSettings().getModManager() != null
                    && Global.getSettings().getModManager().isModEnabled("lunalib");
            } catch (Throwable ignored) {}
            lunaAvailableCache = v;
        }
        return lunaAvailableCache;
    }

    /**
     * Tries the double accessor first and falls back to the float one; null when neither yields a
     * value.
     */
    private static Float readFloat(String key) {
        if (!lunaAvailable()) return null;
        try {
            Double d = LunaSettings.getDouble(MOD_ID, key);
            if (d != null) return d.floatValue();
            return LunaSettings.getFloat(MOD_ID, key);
        } catch (Throwable t) { return null; }
    }

    private static Boolean readBoolean(String key) {
        if (!lunaAvailable()) return null;
        try {
            return LunaSettings.getBoolean(MOD_ID, key);
        } catch (Throwable t) { return null; }
    }

    private static Integer readInt(String key) {
        if (!lunaAvailable()) return null;
        try {
            Integer i = LunaSettings.getInt(MOD_ID, key);
            if (i != null) return i;
            // 整数读不到时按浮点读取并取整
            Float f = LunaSettings.getFloat(MOD_ID, key);
            if (f != null) return Math.round(f);
            return null;
        } catch (Throwable t) { return null; }
    }

    private static float clampFloat(Float v, float fallback, float lo, float hi) {
        float r = (v == null) ? fallback : v;
        // The lower bound is applied before the upper one, so when lo exceeds hi the result is
        // always hi.
        if (r < lo) r = lo;
        if (r > hi) r = hi;
        return r;
    }

    private static int clampInt(Integer v, int fallback, int lo, int hi) {
        // Null falls back before clamping. Example: with fallback 3 and range [1, 100], null gives
        // 3, 0 gives 1 and 101 gives 100.
        int r = (v == null) ? fallback : v;
        if (r < lo) r = lo;
        if (r > hi) r = hi;
        return r;
    }
}
