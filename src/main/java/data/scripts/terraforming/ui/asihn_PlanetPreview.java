/*
 * Builds the planet shown on the "改造后" side of the terraforming intel's comparison: a planet of
 * the target type with the source planet's name and radius, placed in no location, so the
 * campaign itself is never touched.
 */
package data.scripts.terraforming.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.campaign.CampaignPlanet;

/**
 * 改造后预览行星：目标类型 + 原行星的名字与半径，不放入任何星系。
 */
public class asihn_PlanetPreview {

    private asihn_PlanetPreview() {}

    /** @return 预览行星；typeId 为 null 或创建失败时返 null。 */
    public static PlanetAPI create(PlanetAPI source, String typeId) {
        if (source == null || typeId == null) return null;
        try {
            return new CampaignPlanet("asihn_preview_" + source.getId(), source.getName(),
                    typeId, source.getRadius());
        } catch (Throwable t) {
            Global.getLogger(asihn_PlanetPreview.class).warn("预览行星创建失败: " + typeId, t);
            return null;
        }
    }
}
