/*
 * The deposit tiers of ore, rare ore and volatiles, lowest first, and the rules of the resource
 * projects that raise a colony's deposit one tier per run. A resource's cap is the colony's
 * original tier, remembered in market memory the first time it is looked at, plus
 * asihn_Settings.resourceCapExtra() while asihn_Settings.resourceCapEnabled(), never past the top.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import data.scripts.asihn_Settings;

/**
 * 资源档位：矿石 / 稀有矿石 / 挥发物的条件 id（低→高），及资源项目的上限判定。
 */
public class asihn_ResourceTiers {

    /**
     * The array index is the tier: 0 is the poorest deposit and the last index is the richest. ORE
     * and RARE_ORE have five tiers, VOLATILES only four.
     */
    public static final String[] ORE = {
            "ore_sparse", "ore_moderate", "ore_abundant", "ore_rich", "ore_ultrarich"};
    public static final String[] RARE_ORE = {
            "rare_ore_sparse", "rare_ore_moderate", "rare_ore_abundant", "rare_ore_rich", "rare_ore_ultrarich"};
    public static final String[] VOLATILES = {
            "volatiles_trace", "volatiles_diffuse", "volatiles_abundant", "volatiles_plentiful"};

    /**
     * The resource name is appended to this key, for example "$asihn_original_tier_ore", so each
     * resource remembers its own original tier.
     */
    private static final String ORIGINAL_TIER_KEY = "$asihn_original_tier_";

    private asihn_ResourceTiers() {}

    /** 该项目是否资源项目（定义里写了 resource）。 */
    public static boolean isResourceProject(String projectId) {
        TerraformProjectDef def = TerraformProjectLoader.get(projectId);
        // A project counts as a resource project only when its resource is "ore", "rare_ore" or
        // "volatiles". Any other value makes it an ordinary project.
        return def != null && tiersOf(def) != null;
    }

    /** 已到上限（或已到最高档）。非资源项目、无该矿藏时为 false。 */
    public static boolean isCapped(MarketAPI market, TerraformProjectDef def) {
        String[] tiers = tiersOf(def);
        if (market == null || tiers == null) return false;
        int cur = currentTier(market, tiers);
        // A market with no deposit (cur -1) is never capped. Example: original tier 2 and extra 1
        // give a cap of 3, so the ore is capped once the market reaches ore_rich.
        return cur >= 0 && cur >= cap(market, def, tiers, cur);
    }

    /** 资源项目的阻塞原因：无该矿藏 / 已到上限；可推进时返 null。 */
    public static String getBlockingReason(MarketAPI market, TerraformProjectDef def) {
        String[] tiers = tiersOf(def);
        if (tiers == null) return null;
        // A missing deposit is checked before the cap, so its message takes precedence.
        if (currentTier(market, tiers) < 0) return "该殖民地没有此类矿藏";
        if (isCapped(market, def)) return "已达资源等级上限";
        return null;
    }

    /** 项目显示名：资源项目附上「当前档 → 下一档」。 */
    public static String displayName(MarketAPI market, TerraformProjectDef def) {
        String[] tiers = tiersOf(def);
        if (tiers == null || market == null) return def.name;
        int cur = currentTier(market, tiers);
        // At the top tier there is no next tier to show, so only the plain name is returned.
        if (cur < 0 || cur + 1 >= tiers.length) return def.name;
        return def.name + "（" + conditionName(tiers[cur]) + " → " + conditionName(tiers[cur + 1]) + "）";
    }

    /** 把该资源提升一档（已到顶或无矿藏时不变）。 */
    public static void raise(MarketAPI market, TerraformProjectDef def) {
        String[] tiers = tiersOf(def);
        if (tiers == null) return;
        int cur = currentTier(market, tiers);
        if (cur < 0 || cur + 1 >= tiers.length) return;
        // Only the side effect is wanted here. Calling cap records the original tier before the
        // condition changes; otherwise the first record would be taken after the raise, one tier
        // too high. The cap itself is not enforced here.
        cap(market, def, tiers, cur);   // 升档前确保原档已记下
        market.removeCondition(tiers[cur]);
        market.addCondition(tiers[cur + 1]);
    }

    private static String[] tiersOf(TerraformProjectDef def) {
        if (def == null || def.resource == null) return null;
        switch (def.resource) {
            case "ore": return ORE;
            case "rare_ore": return RARE_ORE;
            case "volatiles": return VOLATILES;
            default: return null;
        }
    }

    /** 当前档位下标（取最高的那档）；无该矿藏返 -1。 */
    private static int currentTier(MarketAPI market, String[] tiers) {
        // Scans from the top, so if several tiers of one resource are present, the highest one
        // counts.
        for (int i = tiers.length - 1; i >= 0; i--) if (market.hasCondition(tiers[i])) return i;
        return -1;
    }

    /** 上限档位下标：原档（首次查看时记下）+ 扩容档数，不超过最高档。 */
    private static int cap(MarketAPI market, TerraformProjectDef def, String[] tiers, int cur) {
        String key = ORIGINAL_TIER_KEY + def.resource;
        Object o = market.getMemoryWithoutUpdate().get(key);
        int orig;
        if (o instanceof Number) {
            orig = ((Number) o).intValue();
        } else {
            // The first lookup stores the current tier as the original, so later raises cannot
            // move the cap.
            orig = cur;
            market.getMemoryWithoutUpdate().set(key, orig);
        }
        int extra = asihn_Settings.resourceCapEnabled() ? asihn_Settings.resourceCapExtra() : 0;
        // Example: original ore tier 3 with extra 2 gives min(4, 5) = 4, the top tier.
        return Math.min(tiers.length - 1, orig + extra);
    }

    private static String conditionName(String id) {
        // A missing spec or a failed lookup throws, and the raw condition id is shown instead.
        try {
            return Global.getSettings().getMarketConditionSpec(id).getName();
        } catch (Throwable t) {
            return id;
        }
    }
}
