/*
 * Plain mutable holder for one terraforming project definition, filled by TerraformProjectLoader
 * from data/config/asihn_terraforming.json. The requirement fields are read by
 * TerraformAvailabilityChecker, the panel and the progress script; the effect fields by
 * TerraformEffectApplicator and asihn_ResourceTiers. Lists are never null.
 */
package data.scripts.terraforming;

import java.util.ArrayList;
import java.util.List;

/**
 * 改造项目定义（纯数据）。字段名与 JSON 键同名；列表字段恒不为 null。
 */
public class TerraformProjectDef {

    public String id = "";
    public String name = "";
    /** 面板分组标题。 */
    public String section = "";
    /** 基准工期（天）。 */
    public float days = 0f;

    // ── 前置要求 ──
    /** 本殖民地须有的建筑（null = 无要求）。 */
    public String requiresBuilding;
    public final List<String> requiresBuildingAny = new ArrayList<>();
    /** 同星系其他殖民地须有的建筑（null = 无要求）。 */
    public String requiresSameSystemBuilding;
    public final List<String> requiresSameSystemBuildingAny = new ArrayList<>();
    /** 绕本行星运行的实体须带的标签（任一）。 */
    public final List<String> requiresOrbitingTag = new ArrayList<>();
    public final List<String> requiresMemory = new ArrayList<>();
    public final List<String> requiresConditions = new ArrayList<>();
    public final List<String> requiresConditionsAny = new ArrayList<>();
    public final List<String> forbiddenMemory = new ArrayList<>();
    public final List<String> forbiddenConditions = new ArrayList<>();

    // ── 完成效果 ──
    public final List<String> addConditions = new ArrayList<>();
    public final List<String> removeConditions = new ArrayList<>();
    /** 资源项目提升的资源：ore / rare_ore / volatiles；null = 非资源项目。 */
    public String resource;
}
