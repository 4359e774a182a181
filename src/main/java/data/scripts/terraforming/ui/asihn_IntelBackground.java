/*
 * Panel plugin behind the terraforming intel: renderBelow fills the panel with one tinted colour
 * at the given alpha, and advance turns every planet widget registered with setSpin by its speed
 * each frame. Also holds the two colour helpers the intel uses to pick the tint.
 */
package data.scripts.terraforming.ui;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.ui.newui.Q;

import org.lwjgl.opengl.GL11;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 地貌改造情报的背景底板：按底色与透明度铺满面板，并每帧驱动登记的行星控件自转。
 */
public class asihn_IntelBackground implements CustomUIPanelPlugin {

    private final Color color;
    private final float alpha;
    private PositionAPI pos;
    /** 行星控件 → 自转速度（度/秒）。 */
    private final Map<Q, Float> spins = new LinkedHashMap<>();

    public asihn_IntelBackground(Color color, float alpha) {
        this.color = color;
        this.alpha = alpha;
    }

    /** 登记一个行星控件的自转速度。 */
    public void setSpin(Q q, float speed) {
        if (q != null) spins.put(q, speed);
    }

    public void positionChanged(PositionAPI position) {
        this.pos = position;
    }

    public void renderBelow(float alphaMult) {
        if (pos == null || color == null) return;
        float x = pos.getX(), y = pos.getY();
        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f,
                Math.max(0f, Math.min(1f, alpha * alphaMult)));
        GL11.glRectf(x, y, x + pos.getWidth(), y + pos.getHeight());
        GL11.glPopMatrix();
    }

    public void advance(float amount) {
        for (Map.Entry<Q, Float> e : spins.entrySet()) {
            PlanetAPI p = e.getKey().getPlanet();
            if (p != null) p.setFacing((p.getFacing() + e.getValue() * amount) % 360f);
        }
    }

    /** 按比例变暗（factor 0.5 = 亮度减半），透明度不变；null 返 null。 */
    public static Color darkened(Color c, float factor) {
        if (c == null) return null;
        float f = Math.max(0f, Math.min(1f, factor));
        return new Color(Math.round(c.getRed() * f), Math.round(c.getGreen() * f),
                Math.round(c.getBlue() * f), c.getAlpha());
    }

    /** 保留 color 的色相与饱和度，亮度取 reference 的亮度。 */
    public static Color matchBrightness(Color color, Color reference) {
        if (color == null || reference == null) return color;
        float[] c = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        float[] r = Color.RGBtoHSB(reference.getRed(), reference.getGreen(), reference.getBlue(), null);
        return Color.getHSBColor(c[0], c[1], r[2]);
    }
}
