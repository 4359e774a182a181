/*
 * Plain mutable holder for one megastructure definition, filled either by the JSON loader or by
 * code registration. It provides small helpers for site type, market size and effect lookup.
 */
package data.scripts.megastructure;

import java.util.ArrayList;
import java.util.List;

/**
 * 巨构定义（纯数据）。由 JSON（data/config/asihn_megastructures.json）与代码注册
 * （asihn_MegastructureRegistry）共同填充，同 id 代码注册覆盖 JSON。
 */
public class asihn_MegastructureSpec {

    /** 落点类型 */
    public static final String SITE_STAR = "star";          // 恒星
    public static final String SITE_STABLE = "stable";      // 稳定点

    /** 轨道朝向 */
    public static final String ORBIT_POINTING_DOWN = "pointingDown";
    public static final String ORBIT_SPIN = "spin";
    public static final String ORBIT_PLAIN = "plain";

    public String id = "";
    public String name = "";
    public int order = 100;                 // 面板排序（小在前）；缺省 100
    public String site = SITE_STABLE;
    public String entity = "";
    public String orbit = ORBIT_PLAIN;
    public boolean market = false;
    public String size = "max";             // 市场大小：max=取调用方给的默认值；数字(如 "6")=该大小

    public final List<String> conditions = new ArrayList<>();
    public final List<String> industries = new ArrayList<>();
    /**
     * All zero unless the JSON "cost" object or a registering caller sets them.
     */
    public int credits, metals, rare, machinery, alpha, omega;
    public String description = "";

    // 面板上的附加说明行（纯展示）
    public final List<String> extraLines = new ArrayList<>();

    // ── 数据驱动小幅效果（JSON 可配）
    public final List<Effect> effects = new ArrayList<>();

    /** 一条小幅效果。 */
    public static class Effect {
        public String type = "";
        public String industry;      // 相关工业 id
        public String stat;          // 属性 key
        public float value;          // 效果值
        public float rollDays = 30f; // 持续天数
    }

    /**
     * A site value that matches neither constant makes both of these checks false.
     */
    public boolean isStarSite() { return SITE_STAR.equals(site); }
    public boolean needsStablePoint() { return SITE_STABLE.equals(site); }

    /** 市场大小：size 为空/max（不分大小写）或无法解析 → fallback；数字 → 该大小 */
    public int marketSize(int fallback) {
        // Examples: null, "", " MAX " or "max" give fallback; " 6 " gives 6; "six" fails to parse
        // and gives fallback. A parsed "0" or a negative number is returned as is.
        if (size == null || size.trim().isEmpty() || "max".equalsIgnoreCase(size.trim())) return fallback;
        try { return Integer.parseInt(size.trim()); } catch (Throwable ignored) { return fallback; }
    }

    public Effect effect(String type) {
        if (type == null) return null;
        // Returns the first matching effect in list order; later effects with the same type are
        // never returned.
        for (Effect e : effects) if (e != null && type.equals(e.type)) return e;
        return null;
    }

    public boolean hasEffect(String type) { return effect(type) != null; }
}
