/*
 * Decides whether a terraforming project can be started on a colony, and if not, which single
 * reason to show the player. getStatus layers stored progress from TerraformStateManager on top of
 * getBlockingReason. getBlockingReason runs the checks in a fixed order: special rules for the
 * de-radiation and thermal-stability projects, resource tiers, building requirements on this
 * colony and in its star system, orbiting stations, memory flags and market conditions.
 * stateRequirementsMet is a lighter variant that skips every building and station rule. The
 * private helpers read market, economy and settings data and never write to them.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import data.scripts.stations.asihn_SiphonStation;

import java.util.List;

/**
 * 可用性检查器——综合判定一个项目在某殖民地是否满足所有条件。
 *
 * <p><b>状态枚举</b>：{@code COMPLETED / ACTIVE / AVAILABLE / LOCKED}。
 *
 * <p><b>建筑依赖支持</b>：
 * <ul>
 *   <li>{@link TerraformProjectDef#requiresBuilding}：本殖民地必须已建该工业（有效而非仅入槽）。</li>
 *   <li>{@link TerraformProjectDef#requiresSameSystemBuilding}：同星系内**其他**殖民地有该建筑即满足。</li>
 * </ul>
 */
public class TerraformAvailabilityChecker {

    /**
     * Condition and project ids compared directly against market conditions and project ids. The
     * two building ids are the alternative requirements of the thermal-stability project.
     */
    private static final String CONDITION_VERY_COLD = "very_cold";
    private static final String CONDITION_COLD = "cold";
    private static final String PROJECT_DERAD = "asihn_derad";
    private static final String PROJECT_TEMP_EXTREME = "asihn_temp_extreme";
    private static final String BUILDING_MANTLE_COOLER = "asihn_mantle_cooler";
    private static final String BUILDING_CORE_HEATER = "asihn_core_heater";

    /**
     * Ordered from most to least settled; getStatus returns the first state that applies.
     */
    public enum Status { COMPLETED, ACTIVE, AVAILABLE, LOCKED }

    /** 取项目当前状态。market 为 null 返 LOCKED。 */
    public static Status getStatus(MarketAPI market, String projectId) {
        // Null inputs are LOCKED. Completion and activity are checked before the definition
        // lookup, so a completed or running project keeps that status even if its definition no
        // longer loads.
        if (market == null || projectId == null) return Status.LOCKED;
        if (TerraformStateManager.isCompleted(market, projectId)) return Status.COMPLETED;
        if (TerraformStateManager.isActive(market, projectId)) return Status.ACTIVE;
        if (TerraformProjectLoader.get(projectId) == null) return Status.LOCKED;
        // Any blocking reason makes the project LOCKED. Only getBlockingReason gives the reason
        // text.
        if (getBlockingReason(market, projectId) != null) return Status.LOCKED;
        return Status.AVAILABLE;
    }

    /** 所有条件都满足返 null；否则返首条阻塞原因文本。 */
    public static String getBlockingReason(MarketAPI market, String projectId) {
        // market is dereferenced below without a null check, so callers must pass a non-null
        // market; getStatus guards this. The first failing check returns its text, so reordering
        // the checks changes which message the player sees.
        TerraformProjectDef def = TerraformProjectLoader.get(projectId);
        if (def == null) return "未定义";

        // ── 环境硬条件：脱辐射需要有辐射 ──
        if (PROJECT_DERAD.equals(projectId) && !market.hasCondition("irradiated")) {
            return "该殖民地没有辐射";
        }
        // ── 环境硬条件：星云星系里轨道设施无法生效，热稳定不可用 ──
        if (PROJECT_TEMP_EXTREME.equals(projectId) && inNebulaSystem(market)) {
            return "星云星系里轨道设施被遮蔽、无法生效，无法完成热稳定";
        }
        // ── 热稳定：寒冷行星需要核心加热器，其余需要地幔冷却装置 ──
        if (PROJECT_TEMP_EXTREME.equals(projectId)) {
            // Example: a market with "cold" or "very_cold" needs asihn_core_heater. Any other
            // market needs asihn_mantle_cooler.
            String req = (market.hasCondition(CONDITION_VERY_COLD)
                    || market.hasCondition(CONDITION_COLD))
                    ? BUILDING_CORE_HEATER : BUILDING_MANTLE_COOLER;
            if (!marketHasIndustry(market, req)) {
                return "需要建筑：" + getIndustryName(req);
            }
        }

        // ── 资源三档判定 ──
        if (asihn_ResourceTiers.isResourceProject(projectId)) {
            // A non-null tier reason is returned as is and skips every later check.
            String tierBlock = asihn_ResourceTiers.getBlockingReason(market, def);
            if (tierBlock != null) return tierBlock;
        }
        if (def.requiresBuilding != null) {
            if (!marketHasIndustry(market, def.requiresBuilding)) {
                return "需要建筑：" + getIndustryName(def.requiresBuilding);
            }
        }
        // Empty any-of lists count as no requirement. One functional industry from the list on
        // this colony is enough.
        if (def.requiresBuildingAny != null && !def.requiresBuildingAny.isEmpty()
                && !marketHasAnyIndustry(market, def.requiresBuildingAny)) {
            return "需要建筑（以下其一）：" + namesOf(def.requiresBuildingAny);
        }
        // Only other colonies count here; the building on this colony itself does not satisfy it.
        if (def.requiresSameSystemBuilding != null
                && !sameSystemHasIndustry(market, def.requiresSameSystemBuilding)) {
            return "同星系其他殖民地需要建筑：" + getIndustryName(def.requiresSameSystemBuilding);
        }
        if (def.requiresSameSystemBuildingAny != null
                && !def.requiresSameSystemBuildingAny.isEmpty()
                && !sameSystemHasAnyIndustry(market, def.requiresSameSystemBuildingAny)) {
            return "同星系其他殖民地需要建筑（以下其一）：" + namesOf(def.requiresSameSystemBuildingAny);
        }
        if (def.requiresOrbitingTag != null && !def.requiresOrbitingTag.isEmpty()
                && !hasOrbitingEntity(market, def.requiresOrbitingTag)) {
            return "需要该行星轨道上有空间站（行星站）";
        }

        // These lists are iterated without null checks, so the loaded definition must supply
        // non-null lists. Each key must read as boolean true in the market memory.
        for (String mem : def.requiresMemory) {
            if (!market.getMemoryWithoutUpdate().getBoolean(mem)) {
                return "缺少前置：" + describeMemory(mem);
            }
        }
        for (String cond : def.requiresConditions) {
            if (!market.hasCondition(cond)) {
                return "缺少条件：" + cond;
            }
        }
        if (def.requiresConditionsAny != null && !def.requiresConditionsAny.isEmpty()
                && !marketHasAnyCondition(market, def.requiresConditionsAny)) {
            return "缺少条件（以下其一）：" + joinIds(def.requiresConditionsAny);
        }
        // Any forbidden flag that reads true blocks the project; describeMemory turns the flag
        // into the shown text.
        for (String mem : def.forbiddenMemory) {
            if (market.getMemoryWithoutUpdate().getBoolean(mem)) {
                return "已存在：" + describeMemory(mem);
            }
        }

        for (String cond : def.forbiddenConditions) {
            if (market.hasCondition(cond)) {
                return "已存在条件：" + cond;
            }
        }

        // null means nothing blocks, which getStatus turns into AVAILABLE.
        return null;
    }

    /**
     * 状态判定用的轻量前置检查，不检查建筑要求。
     *
     * 参数：
     * - market：当前市场，可为空；为空时返回失败。
     * - projectId：项目 id，可为空；为空时返回失败。
     * 返回值：true 表示记忆与条件前置均满足。
     */
    public static boolean stateRequirementsMet(MarketAPI market, String projectId) {
        // Unlike getBlockingReason, this has no building, station or same-system checks, and
        // resource projects are tested only with isCapped. A project can therefore pass here while
        // getStatus still reports LOCKED.
        if (market == null || projectId == null) return false;
        TerraformProjectDef def = TerraformProjectLoader.get(projectId);
        if (def == null) return false;

        for (String mem : def.requiresMemory) {
            if (!market.getMemoryWithoutUpdate().getBoolean(mem)) return false;
        }
        for (String mem : def.forbiddenMemory) {
            if (market.getMemoryWithoutUpdate().getBoolean(mem)) return false;
        }
        for (String cond : def.requiresConditions) {
            if (!market.hasCondition(cond)) return false;
        }
        if (def.requiresConditionsAny != null && !def.requiresConditionsAny.isEmpty()
                && !hasAnyCondition(market, def.requiresConditionsAny)) {
            return false;
        }
        for (String cond : def.forbiddenConditions) {
            if (market.hasCondition(cond)) return false;
        }
        if (PROJECT_DERAD.equals(projectId) && !market.hasCondition("irradiated")) {
            return false;
        }
        if (PROJECT_TEMP_EXTREME.equals(projectId) && inNebulaSystem(market)) {
            return false;
        }
        // 资源项目已到顶时不再视为满足。
        if (asihn_ResourceTiers.isResourceProject(projectId) && asihn_ResourceTiers.isCapped(market, def)) {
            return false;
        }
        return true;
    }

    /**
     * Returns on the first condition present. An empty list gives false, but the caller only
     * passes non-empty lists.
     */
    private static boolean hasAnyCondition(MarketAPI market, List<String> conditionIds) {
        for (String cid : conditionIds) if (market.hasCondition(cid)) return true;
        return false;
    }

    public static StarSystemAPI systemOf(MarketAPI market) {
        if (market == null) return null;
        // Any exception from getStarSystem is swallowed and turned into null, so callers treat it
        // as no system.
        try { return market.getStarSystem(); } catch (Throwable t) { return null; }
    }

    /**
     * 行星轨道上是否有带任一给定标签的实体（空间站）。按 orbitFocus==当前行星 + tag 判定。
     * 取不到星系时返 false（保守）。
     */
    private static boolean hasOrbitingEntity(MarketAPI market, List<String> tags) {
        // Without a planet entity or a star system there is nothing to orbit, so the answer is
        // false.
        if (market == null || market.getPlanetEntity() == null) return false;
        StarSystemAPI sys = systemOf(market);
        if (sys == null) return false;
        PlanetAPI planet = market.getPlanetEntity();
        // Scans every entity in the system. A match needs any one of the tags plus an orbit focus
        // equal to this planet.
        for (SectorEntityToken tok : sys.getAllEntities()) {
            if (tok == null) continue;
            boolean tagged = false;
            for (String t : tags) {
                if (tok.hasTag(t)) { tagged = true; break; }
            }
            if (!tagged) continue;
            SectorEntityToken focus = tok.getOrbitFocus();
            // A tagged station orbiting another body in the same system does not count.
            if (focus != null && focus.equals(planet)) return true;
        }
        return false;
    }

    /** 该殖民地是否处于星云星系（轨道设施因此生效不了）。复用虹吸站的星云判定。 */
    private static boolean inNebulaSystem(MarketAPI market) {
        StarSystemAPI sys = systemOf(market);
        // A market with no system is never treated as a nebula system.
        return sys != null && asihn_SiphonStation.systemIsNebula(sys);
    }

    private static boolean marketHasIndustry(MarketAPI market, String industryId) {
        if (industryId == null) return true;   // 未指定时退化为总通过
        Industry ind = market.getIndustry(industryId);
        // A present industry that is not functional counts as missing.
        return ind != null && ind.isFunctional();
    }

    private static boolean marketHasAnyIndustry(MarketAPI market, List<String> ids) {
        for (String id : ids) if (marketHasIndustry(market, id)) return true;
        return false;
    }

    /**
     * Same any-match rule as hasAnyCondition: true on the first condition present, false for an
     * empty list.
     */
    private static boolean marketHasAnyCondition(MarketAPI market, List<String> conditionIds) {
        for (String cid : conditionIds) if (market.hasCondition(cid)) return true;
        return false;
    }

    /**
     * Example: ["a","b","c"] becomes "a / b / c"; an empty list gives "".
     */
    private static String joinIds(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) sb.append(" / ");
            sb.append(id);
        }
        return sb.toString();
    }

    /** 同星系内除 {@code self} 外是否有任一殖民地建了该建筑。 */
    private static boolean sameSystemHasIndustry(MarketAPI self, String industryId) {
        if (industryId == null) return true;
        // Markets outside a star system never satisfy a same-system requirement.
        if (self.getStarSystem() == null) return false;
        StarSystemAPI sys = self.getStarSystem();
        for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy()) {
            // Systems are compared by reference. Self is skipped by reference or by matching id,
            // so another object for the same market is still excluded.
            if (m.getStarSystem() != sys) continue;
            if (m == self || m.getId().equals(self.getId())) continue;
            Industry ind = m.getIndustry(industryId);
            if (ind != null && ind.isFunctional()) return true;
        }
        return false;
    }

    private static boolean sameSystemHasAnyIndustry(MarketAPI self, List<String> ids) {
        for (String id : ids) if (sameSystemHasIndustry(self, id)) return true;
        return false;
    }

    /**
     * Joins the same way as joinIds, but with display names instead of raw ids.
     */
    private static String namesOf(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) sb.append(" / ");
            sb.append(getIndustryName(id));
        }
        return sb.toString();
    }

    private static String getIndustryName(String industryId) {
        try {
            // If the spec lookup or getName throws, the raw industry id is shown instead.
            return Global.getSettings().getIndustrySpec(industryId).getName();
        } catch (Throwable t) {
            return industryId;
        }
    }

    /** 把一个 memory flag 反查回项目名；反查不到就显示原 flag。 */
    private static String describeMemory(String key) {
        if (key == null) return "?";
        // Example: "$asihn_derad_done" loses its first character and the trailing "_done", giving
        // "asihn_derad", whose definition name is then shown. If no definition has that id, the
        // check falls through to the rules below.
        if (key.endsWith("_done")) {
            TerraformProjectDef d = TerraformProjectLoader.get(key.substring(1, key.length() - 5));
            if (d != null) return d.name + " 完成";
        }
        // Any key containing "magnetized" gets a fixed label; every other key is shown raw.
        if (key.contains("magnetized")) return "磁场已重建";
        return key;
    }
}
