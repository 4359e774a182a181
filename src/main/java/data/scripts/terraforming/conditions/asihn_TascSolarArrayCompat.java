/*
 * Reads another mod's data at runtime through reflection. enabled decides once whether that mod is
 * present, suppressedConditions fetches its list of condition ids, and tryAutoPlace reads its
 * settings and industry id to add that industry to a market. Each reflective step catches
 * Throwable, so a missing class, method or field yields an empty list or no action, and warnOnce
 * logs only the first failure.
 */
package data.scripts.terraforming.conditions;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.ModSpecAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TASC（Terraforming & Station Construction）兼容：通过反射读取 TASC 的压制清单与设置，
 * 并按其设置自动放置反射阵列；没有 TASC 时不做任何事，也不产生编译期依赖。
 */
public class asihn_TascSolarArrayCompat {

    private static final String TASC_ID = "Terraforming & Station Construction";
    private static final String TOOLS = "boggled.campaign.econ.boggledTools";
    private static final String SETTING_TERRAFORMING = "boggledTerraformingContentEnabled";
    private static final String SETTING_ARRAY = "boggledStellarReflectorArrayEnabled";
    private static final String SETTING_AUTO =
            "boggledStellarReflectorArrayMarketAutoPlacementEnabled";

    /**
     * Null means not yet checked. Once set, the result is kept for all later calls, including a
     * false caused by an exception, because nothing in this class resets it.
     */
    private static Boolean cachedEnabled;
    /**
     * Shared by both warning sites, so after the first failure no later failure of either kind is
     * logged.
     */
    private static boolean warned;

    private asihn_TascSolarArrayCompat() {}

    /** TASC 是否启用（结果缓存）。 */
    public static boolean enabled() {
        if (cachedEnabled != null) return cachedEnabled;
        boolean ok = false;
        try {
            if (Global.getSettings().getModManager().isModEnabled(TASC_ID)) {
                ok = true;
            } else {
                // 按 id 找不到时，退而在已启用的 mod 中找 id 含 "Terraforming" 的
                List<?> mods = Global.getSettings().getModManager().getEnabledModsCopy();
                for (Object o : mods) {
                    if (o instanceof ModSpecAPI) {
                        String id = ((ModSpecAPI) o).getId();
                        if (id != null && id.contains("Terraforming")) { ok = true; break; }
                    }
                }
            }
        } catch (Throwable t) {
            ok = false;
        }
        cachedEnabled = ok;
        return ok;
    }

    /** TASC 的反射阵列压制清单（没 TASC/类缺失/返回异常恒为空——只用自己的）。 */
    public static List<String> suppressedConditions() {
        if (!enabled()) return Collections.emptyList();
        try {
            Class<?> tools = Class.forName(TOOLS);
            // The static method is invoked with a null receiver. Anything other than a List, null
            // included, gives an empty result.
            Object lst = tools.getMethod("getStellarReflectorArraySuppressedConditions")
                    .invoke(null);
            if (!(lst instanceof List)) return Collections.emptyList();
            List<String> out = new ArrayList<String>();
            for (Object o : (List<?>) lst) {
                if (o != null) {
                    // Entries are converted with String.valueOf and trimmed, and blank ones are
                    // dropped, so " cold " becomes "cold".
                    String s = String.valueOf(o).trim();
                    if (!s.isEmpty()) out.add(s);
                }
            }
            return out;
        } catch (Throwable t) {
            warnOnce("读取 TASC 压制清单失败（只用自己的清单）", t);
            return Collections.emptyList();
        }
    }

    /** 读 TASC 的开关，允许且尚未建造时自动放置反射阵列。 */
    public static void tryAutoPlace(MarketAPI market) {
        if (!enabled() || market == null) return;
        try {
            Class<?> tools = Class.forName(TOOLS);
            Method getSetting = tools.getMethod("getBooleanSetting", String.class);
            // 三个开关任一关闭则不放置
            if (!boolAt(getSetting, SETTING_TERRAFORMING)) return;
            if (!boolAt(getSetting, SETTING_ARRAY)) return;
            if (!boolAt(getSetting, SETTING_AUTO)) return;
            // 无阵营或中立的市场不放置
            String faction = market.getFactionId();
            if (faction == null || faction.equals("neutral")) return;

            // 从 TASC 读取反射阵列的产业 id
            Class<?> inds = Class.forName(TOOLS + "$BoggledIndustries");
            // Reads a static field of the nested BoggledIndustries class; a null or empty id stops
            // placement.
            Object idObj = inds.getField("stellarReflectorArrayIndustryId").get(null);
            String indId = idObj == null ? null : String.valueOf(idObj);
            if (indId == null || indId.isEmpty()) return;

            // Adding only when absent means repeated polls add the industry at most once.
            if (!market.hasIndustry(indId)) {
                market.addIndustry(indId);
                Global.getLogger(asihn_TascSolarArrayCompat.class).info(
                        "TASC 兼容：已按它的设置自动放置 " + indId + " 于 " + market.getName());
            }
        } catch (Throwable t) {
            warnOnce("TASC 自动放置失败（忽略）", t);
        }
    }

    private static boolean boolAt(Method getSetting, String key) {
        try {
            Object v = getSetting.invoke(null, key);
            // Only an actual Boolean true counts. Null, another type or a failed invoke all read
            // as off.
            return v instanceof Boolean && (Boolean) v;
        } catch (Throwable t) {
            return false;
        }
    }

    private static void warnOnce(String msg, Throwable t) {
        if (warned) return;
        warned = true;
        Global.getLogger(asihn_TascSolarArrayCompat.class).warn(msg + "（本条只报一次；不影响游戏）", t);
    }
}
