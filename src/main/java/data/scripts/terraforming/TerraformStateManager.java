/*
 * Keeps each colony's terraforming state in its market memory: the active projects as one map
 * (project id -> elapsed days) under $asihn_active_projects, which TerraformProgressScript advances
 * and writes back, and one completion flag per finished project. Resource projects get no flag, as
 * they repeat until their tier is capped.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 改造状态：进行中项目表与完成标记，全部存于市场 memory。
 */
public class TerraformStateManager {

    static final String ACTIVE_KEY = "$asihn_active_projects";

    private TerraformStateManager() {}

    /** 进行中项目（项目 id → 已过天数），恒不为 null；已存在时返回的就是 memory 里的那张表。 */
    @SuppressWarnings("unchecked")
    public static Map<String, Float> getActiveProjects(MarketAPI market) {
        Object o = market.getMemoryWithoutUpdate().get(ACTIVE_KEY);
        return (o instanceof Map) ? (Map<String, Float>) o : new LinkedHashMap<String, Float>();
    }

    public static boolean isActive(MarketAPI market, String projectId) {
        return getActiveProjects(market).containsKey(projectId);
    }

    public static float getElapsedDays(MarketAPI market, String projectId) {
        Float v = getActiveProjects(market).get(projectId);
        return v == null ? 0f : v;
    }

    /** 开工：从 0 天计起。 */
    public static void startProject(MarketAPI market, String projectId) {
        Map<String, Float> map = getActiveProjects(market);
        map.put(projectId, 0f);
        market.getMemoryWithoutUpdate().set(ACTIVE_KEY, map);
    }

    /** 完工：移出进行中表；非资源项目记下完成标记（资源项目可重复，直到到顶）。 */
    public static void finishProject(MarketAPI market, String projectId) {
        Map<String, Float> map = getActiveProjects(market);
        map.remove(projectId);
        market.getMemoryWithoutUpdate().set(ACTIVE_KEY, map);
        if (!asihn_ResourceTiers.isResourceProject(projectId)) {
            market.getMemoryWithoutUpdate().set(doneKey(projectId), true);
        }
    }

    public static boolean isCompleted(MarketAPI market, String projectId) {
        return market.getMemoryWithoutUpdate().getBoolean(doneKey(projectId));
    }

    /** 完成标记：磁场为 $asihn_magnetized，其余为 $<id>_done（与初始侦测器写入的一致）。 */
    private static String doneKey(String projectId) {
        return "asihn_magnetize".equals(projectId) ? "$asihn_magnetized" : "$" + projectId + "_done";
    }
}
