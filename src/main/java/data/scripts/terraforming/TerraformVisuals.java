/*
 * Holds the visual change for each terraforming project, keyed by project id, built once on first
 * use. Most entries edit only some planet spec fields: description, clouds, glow, atmosphere. The
 * habitable and type-change projects instead name a final planet type. Textures come from the
 * "terraforming" sprite category. Projects without an entry get null, and
 * TerraformVisualApplicator then does nothing.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * 各改造项目完成后对应的视觉 diff。贴图取自 "terraforming" 精灵类别。
 *
 * <p>字段留空 = 不改该字段。
 */
public class TerraformVisuals {

    /**
     * A null field or a false clearGlow means the applicator leaves that spec property unchanged.
     */
    public static class Visual {
        public String descriptionId;
        /** 非空时改变行星类型，其余字段不再应用。 */
        public String finalTypeId;
        public String texture;
        public String cloudTexture;
        public Color  cloudColor;
        public Float  cloudRotation;
        public String glowTexture;
        public Color  glowColor;
        public boolean clearGlow = false;
        public Color  atmosphereColor;
        public Float  atmosphereThickness;   // 0~1
        public Color  iconColor;
    }

    /**
     * Built lazily on the first get and then reused for every later lookup.
     */
    private static Map<String, Visual> MAP = null;

    private static String sprite(String name) {
        // Turns a sprite name in the "terraforming" category into the path that the spec setters
        // take.
        return Global.getSettings().getSpriteName("terraforming", name);
    }

    private static Map<String, Visual> build() {
        Map<String, Visual> m = new HashMap<String, Visual>();

        // ── 磁场：只改描述 ──
        Visual magnetize = new Visual();
        magnetize.descriptionId = "asihn_magnetize";
        m.put("asihn_magnetize", magnetize);

        // ── 脱辐射：清除 glow ──
        Visual derad = new Visual();
        derad.descriptionId = "asihn_derad";
        derad.clearGlow = true;
        m.put("asihn_derad", derad);

        // ── 大气环境：云雾 + 大气光晕 ──
        Visual atmo = new Visual();
        atmo.descriptionId = "asihn_atmo";
        atmo.cloudTexture = sprite("cloud_atmo");
        // Colours are RGBA; alpha 80 gives a thin, translucent cloud layer.
        atmo.cloudColor = new Color(180, 200, 220, 80);
        atmo.cloudRotation = -2.0f;
        atmo.atmosphereColor = new Color(120, 150, 180, 120);
        atmo.atmosphereThickness = 0.15f;
        m.put("asihn_atmo", atmo);

        // ── 热稳定：只微调描述+大气色，贴图不动 ──
        Visual tempExtreme = new Visual();
        tempExtreme.descriptionId = "asihn_temp_extreme";
        // Changes only the atmosphere colour, at alpha 140; textures and clouds stay as they are.
        tempExtreme.atmosphereColor = new Color(120, 150, 180, 140);
        m.put("asihn_temp_extreme", tempExtreme);

        // ── 水域：水面 + 浓云 + 海洋光晕 ──
        Visual water = new Visual();
        water.descriptionId = "asihn_water";
        water.texture = sprite("surface_water");
        water.cloudTexture = sprite("cloud_water");
        water.cloudColor = new Color(220, 230, 240, 180);
        water.cloudRotation = -4.0f;
        water.atmosphereColor = new Color(100, 150, 200, 150);
        water.atmosphereThickness = 0.2f;
        m.put("asihn_water", water);

        // ── 宜居：改为 asihn_semi_terran 类型 ──
        Visual habitable = new Visual();
        // Because finalTypeId is set, the applicator changes the planet type and ignores every
        // other field, including the description.
        habitable.finalTypeId = "asihn_semi_terran";
        m.put("asihn_habitable", habitable);

        // ── 类型改造：改变行星 type。 ──
        Visual typeTerran = new Visual();
        // Each type project maps directly to one planet type id, with no spec fields.
        typeTerran.finalTypeId = "terran";
        m.put("asihn_type_terran", typeTerran);
        Visual typeJungle = new Visual();
        typeJungle.finalTypeId = "jungle";
        m.put("asihn_type_jungle", typeJungle);
        Visual typeTundra = new Visual();
        typeTundra.finalTypeId = "tundra";
        m.put("asihn_type_tundra", typeTundra);
        Visual typeDesert = new Visual();
        typeDesert.finalTypeId = "desert";
        m.put("asihn_type_desert", typeDesert);
        Visual typeArid = new Visual();
        typeArid.finalTypeId = "arid";
        m.put("asihn_type_arid", typeArid);
        Visual typeWater = new Visual();
        typeWater.finalTypeId = "water";
        m.put("asihn_type_water", typeWater);

        return m;
    }

    /** @return 还没有视觉 diff 的项目返 null，应用器跳过。 */
    public static Visual get(String projectId) {
        // Ids not in the map, such as unlisted projects, return null.
        if (MAP == null) MAP = build();
        return MAP.get(projectId);
    }
}
