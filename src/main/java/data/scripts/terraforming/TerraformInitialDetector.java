/*
 * Works out, once per player colony, which terraforming flags its current state implies, and
 * records the planet's original type. A "habitable" condition implies that the whole chain of
 * basic projects is done. Without it, a planet type that differs from the recorded original
 * implies only the water project. After setting the detected flag, it applies the visuals of the
 * deepest completed project through TerraformVisualApplicator. TerraformProgressScript calls
 * detect every frame, so repeat calls must stay cheap.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.util.List;

/**
 * 初始已改造状态侦测器。
 *
 * <p>每个 market 只侦测一次（以侦测完成 flag 记录）。读当前 market 状态推断应有哪些
 * memory flag，并应用当前最深已完成项目的视觉。
 *
 * <p><b>推断规则</b>：
 * <ul>
 *   <li>{@code habitable} 存在 → 磁场、脱辐射、大气、热稳定、水域、宜居均视为已完成</li>
 *   <li>否则若当前类型不同于记录的原型 → 水域视为已完成</li>
 * </ul>
 */
public class TerraformInitialDetector {

    private static final String DETECTED_KEY = "$asihn_initial_detected";
    private static final String ORIGINAL_TYPE_KEY = "$asihn_original_type";

    /** 侦测全部玩家殖民地；已侦测过的殖民地会立即返回。 */
    public static void detectAll() {
        if (Global.getSector() == null) return;
        for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy()) {
            if (!m.isPlayerOwned()) continue;
            detect(m);
        }
    }

    /** 单殖民地侦测。只跑一次。 */
    public static void detect(MarketAPI market) {
        if (market == null) return;
        // 即使已侦测过也要确保 asihn_original_type 存在
        if (market.getMemoryWithoutUpdate().get(ORIGINAL_TYPE_KEY) == null) {
            PlanetAPI p = market.getPlanetEntity();
            if (p != null) {
                market.getMemoryWithoutUpdate().set(ORIGINAL_TYPE_KEY, p.getTypeId());
            }
        }
        // Everything below runs at most once per market.
        if (market.getMemoryWithoutUpdate().getBoolean(DETECTED_KEY)) return;

        // 按当前 market 条件推断可能已经做过的 flag

        if (market.hasCondition("habitable")) {
            mark(market, "$asihn_magnetized");
            mark(market, "$asihn_derad_done");
            mark(market, "$asihn_atmo_done");
            mark(market, "$asihn_temp_extreme_done");
            mark(market, "$asihn_water_done");
            mark(market, "$asihn_habitable_done");
        } else {
            // 没 habitable：当前类型与原型不同 → 视为水域改造已完成
            String curType = market.getPlanetEntity() == null ? null : market.getPlanetEntity().getTypeId();
            Object origObj = market.getMemoryWithoutUpdate().get(ORIGINAL_TYPE_KEY);
            if (curType != null && origObj != null && !curType.equals(String.valueOf(origObj))) {
                mark(market, "$asihn_water_done");
            }
        }

        // 标记已侦测，并应用当前最深完成项目的视觉。
        market.getMemoryWithoutUpdate().set(DETECTED_KEY, true);
        String lastDone = findLastCompletedProject(market);
        if (lastDone != null) {
            TerraformVisualApplicator.apply(market, lastDone);
        }
    }

    /** 从高层向低层找一个已完成的项目代表当前最深的改造阶段。 */
    private static String findLastCompletedProject(MarketAPI market) {
        // Ordered deepest first, so the first completed id wins. Example: with water and atmo both
        // completed, the result is asihn_water.
        String[] ladder = {
            "asihn_habitable",
            "asihn_water",
            "asihn_temp_extreme",
            "asihn_atmo",
            "asihn_derad",
            "asihn_magnetize"
        };
        for (String pid : ladder) {
            if (TerraformStateManager.isCompleted(market, pid)) return pid;
        }
        return null;
    }

    /**
     * Memory flags are plain boolean true values; the same keys are read with getBoolean
     * elsewhere.
     */
    private static void mark(MarketAPI market, String memKey) {
        market.getMemoryWithoutUpdate().set(memKey, true);
    }
}
