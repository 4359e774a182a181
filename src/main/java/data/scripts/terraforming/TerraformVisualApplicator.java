/*
 * Applies a finished project's look to the colony's planet, using the visuals table in
 * TerraformVisuals. If the table gives a final type, the planet changes type and nothing else is
 * applied. Otherwise each set field overwrites the planet spec, and the changes are then pushed to
 * the planet. Every failure is logged rather than thrown, so a project still completes when its
 * visuals fail.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.PlanetSpecAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.util.Random;

/** 改造项目完成后，对行星写入对应视觉配置。 */
public class TerraformVisualApplicator {

    public static void apply(MarketAPI market, String projectId) {
        TerraformVisuals.Visual vis = TerraformVisuals.get(projectId);
        if (vis == null) return;
        if (market == null) return;
        PlanetAPI p = market.getPlanetEntity();
        if (p == null) return;

        // 使用项目配置里指定的最终类型。
        if (vis.finalTypeId != null) {
            String prev = p.getTypeId();
            try {
                // A new Random each call, so whatever changeType randomizes can differ between
                // runs.
                p.changeType(vis.finalTypeId, new Random());
            } catch (Throwable t) {
                Global.getLogger(TerraformVisualApplicator.class)
                        .error("changeType 抛异常: 目标=" + vis.finalTypeId + " 前=" + prev, t);
                return;
            }
            // The log records the type before and after, and whether the result matches the
            // target.
            String now = p.getTypeId();
            Global.getLogger(TerraformVisualApplicator.class)
                    .info("changeType: 目标=" + vis.finalTypeId + " 前=" + prev + " 后=" + now
                            + " 变化=" + (vis.finalTypeId.equals(now)));
            return;   // 改类型后不再叠加 spec 微调
        }

        PlanetSpecAPI spec = p.getSpec();
        if (spec == null) return;
        try {
            if (vis.descriptionId != null) spec.setDescriptionId(vis.descriptionId);
            if (vis.texture != null) spec.setTexture(vis.texture);
            if (vis.cloudTexture != null) spec.setCloudTexture(vis.cloudTexture);
            if (vis.cloudColor != null) spec.setCloudColor(vis.cloudColor);
            if (vis.cloudRotation != null) spec.setCloudRotation(vis.cloudRotation);
            if (vis.clearGlow) {
                // clearGlow takes precedence over any glowTexture on the same Visual.
                spec.setGlowTexture(null);
            } else if (vis.glowTexture != null) {
                spec.setGlowTexture(vis.glowTexture);
            }
            if (vis.glowColor != null) spec.setGlowColor(vis.glowColor);
            if (vis.atmosphereColor != null) spec.setAtmosphereColor(vis.atmosphereColor);
            if (vis.atmosphereThickness != null) spec.setAtmosphereThickness(vis.atmosphereThickness);
            if (vis.iconColor != null) spec.setIconColor(vis.iconColor);
            // Called once after all the setters so the edited spec reaches the planet.
            p.applySpecChanges();
            Global.getLogger(TerraformVisualApplicator.class).info("视觉应用成功: " + projectId);
        } catch (Throwable t) {
            // 不要让视觉切换失败阻断项目完成
            Global.getLogger(TerraformVisualApplicator.class)
                    .error("视觉应用失败: " + projectId, t);
        }
    }
}
