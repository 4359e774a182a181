/*
 * Looks up industry images by name in the "industry" sprite category of data/config/settings.json.
 * A name without an entry gives null, so callers fall back to the default image.
 */
package data.scripts.terraforming.industry;

import com.fs.starfarer.api.Global;

/**
 * 行业贴图：取 settings.json 里 "industry" 精灵类别的路径；没有时返 null。
 */
public class asihn_IndustrySprites {

    private static final String CATEGORY = "industry";

    private asihn_IndustrySprites() {}

    /** 按名字取贴图路径；未登记返 null。 */
    public static String get(String name) {
        if (name == null) return null;
        try {
            return Global.getSettings().getSpriteName(CATEGORY, name);
        } catch (Throwable t) {
            return null;
        }
    }

    /** 按行业 id 取贴图路径；未登记返 null。 */
    public static String forIndustry(String industryId) {
        return get(industryId);
    }
}
