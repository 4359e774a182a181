/* Stand-in for the game's Misc helpers: distances, markets in a location, UI colours, text joins, ids. */
package com.fs.starfarer.api.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Misc {
    private Misc() {}

    /** Centre-to-centre distance. */
    public static float getDistance(SectorEntityToken from, SectorEntityToken to) { return getDistance(from.getLocation(), to.getLocation()); }
    public static float getDistance(Vector2f a, Vector2f b) {
        float dx = a.x - b.x, dy = a.y - b.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Markets in the economy whose primary entity is in the location. */
    public static List<MarketAPI> getMarketsInLocation(LocationAPI loc) {
        List<MarketAPI> out = new ArrayList<>();
        if (loc == null || Global.getSector() == null) return out;
        for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy())
            if (m.getPrimaryEntity() != null && m.getPrimaryEntity().getContainingLocation() == loc) out.add(m);
        return out;
    }

    public static String ucFirst(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** "a"、"a和b"、"a、b和c". */
    public static String getAndJoined(List<String> strings) {
        if (strings == null || strings.isEmpty()) return "";
        if (strings.size() == 1) return strings.get(0);
        return String.join("、", strings.subList(0, strings.size() - 1)) + "和" + strings.get(strings.size() - 1);
    }
    public static String getAndJoined(String... strings) { return getAndJoined(Arrays.asList(strings)); }

    public static String genUID() { return UUID.randomUUID().toString().replace("-", "").substring(0, 16); }

    /** Removes the entity from its location (expired at once). */
    public static void fadeAndExpire(SectorEntityToken entity, float seconds) {
        // Expires and removes the entity at once and ignores seconds, whereas the game fades it
        // out over that time before it goes.
        entity.setExpired(true);
        if (entity.getContainingLocation() != null) entity.getContainingLocation().removeEntity(entity);
    }

    /**
     * These colours are fixed here, whereas the game's Misc takes them from its settings and from
     * the player faction's UI colours.
     */
    public static Color getHighlightColor() { return new Color(255, 200, 0); }
    public static Color getNegativeHighlightColor() { return new Color(255, 80, 60); }
    public static Color getPositiveHighlightColor() { return new Color(120, 230, 80); }
    public static Color getGrayColor() { return new Color(140, 140, 140); }
    public static Color getTextColor() { return new Color(220, 220, 220); }
    public static Color getBasePlayerColor() { return new Color(60, 170, 220); }
    public static Color getBrightPlayerColor() { return new Color(120, 220, 255); }
    public static Color getDarkPlayerColor() { return new Color(25, 70, 90); }
}
