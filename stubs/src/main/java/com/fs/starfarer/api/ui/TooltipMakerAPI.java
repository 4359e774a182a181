// Stand-in for the game's tooltip/UI element builder. Text-only: paragraphs (with their highlights),
// section headings, buttons, images, ship lists, planet views and custom components are recorded in
// order and written out as lines by text().
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TooltipMakerAPI extends UIComponentAPI {
    private record Heading(String text) {}
    private final List<Object> items = new ArrayList<>();

    /** A tooltip of no fixed size (option and market tooltips). */
    public TooltipMakerAPI() { this(0f, 0f, false); }

    public TooltipMakerAPI(float width, float height, boolean withScroller) { super(width, height); }

    /**
     * Every addPara overload ignores pad, so no gap shows in the text, whereas the game leaves
     * that space above the paragraph.
     */
    public LabelAPI addPara(String text, float pad) { return para(text, null, null); }
    public LabelAPI addPara(String text, Color color, float pad) { return para(text, color, null); }
    public LabelAPI addPara(String text, float pad, Color color) { return para(text, color, null); }

    /** Each %s is filled by the next highlight, drawn in the highlight colour; %% is a percent sign. */
    public LabelAPI addPara(String format, float pad, Color hl, String... highlights) {
        // hl is ignored, and the label keeps only the highlight strings, not the colour the game
        // draws them in.
        return para(format, null, highlights);
    }

    public LabelAPI addPara(String format, float pad, Color color, Color hl, String... highlights) {
        return para(format, color, highlights);
    }

    private LabelAPI para(String format, Color color, String[] highlights) {
        LabelAPI l = new LabelAPI(format(format, highlights), color, highlights == null ? new String[0] : highlights);
        items.add(l);
        return l;
    }

    static String format(String fmt, String[] hl) {
        if (fmt == null || hl == null) return fmt;
        StringBuilder sb = new StringBuilder();
        int k = 0;
        for (int i = 0; i < fmt.length(); i++) {
            char c = fmt.charAt(i);
            if (c == '%' && i + 1 < fmt.length() && (fmt.charAt(i + 1) == '%' || fmt.charAt(i + 1) == 's')) {
                sb.append(fmt.charAt(++i) == '%' ? "%" : (k < hl.length ? hl[k++] : "%s"));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Alignment and pad are ignored, and only the heading text is kept.
     */
    public void addSectionHeading(String text, Alignment align, float pad) { items.add(new Heading(text)); }

    public ButtonAPI addButton(String text, Object data, Color base, Color bg, Alignment align, CutStyle style,
                               float width, float height, float pad) {
        ButtonAPI b = new ButtonAPI(text, data);
        items.add(b);
        return b;
    }

    /**
     * Records nothing, so a spacer leaves no blank line, whereas the game adds that much vertical
     * space.
     */
    public void addSpacer(float height) {}

    public void addImage(String spriteName, float width, float height, float pad) {
        items.add("[image " + spriteName + " " + Math.round(width) + "x" + Math.round(height) + "]");
    }

    public void addCustom(UIComponentAPI component, float pad) { items.add(component); }

    public void addShipList(int columns, int rows, float iconSize, Color baseColor, List<FleetMemberAPI> members, float pad) {
        StringBuilder sb = new StringBuilder("[ships " + columns + "x" + rows + "]");
        for (FleetMemberAPI m : members) {
            sb.append(' ').append(m.getHullSpec() == null ? "?" : m.getHullSpec().getHullName()
                    + " (" + m.getHullSpec().getFleetPoints() + ")");
        }
        items.add(sb.toString());
    }

    public void showPlanetInfo(PlanetAPI planet, float width, float height, boolean withName, float pad) {
        items.add("[planet " + planet.getName() + ", " + planet.getTypeId() + "]");
    }

    /** The recorded content as plain text. */
    public List<String> getLines() {
        List<String> out = new ArrayList<>();
        text(out, "");
        return out;
    }

    @Override
    public void text(List<String> out, String indent) {
        for (Object o : items) {
            if (o instanceof LabelAPI l) {
                for (String s : String.valueOf(l.getText()).split("\n", -1)) out.add(indent + s);
            } else if (o instanceof Heading h) {
                out.add(indent + "== " + h.text() + " ==");
            } else if (o instanceof ButtonAPI b) {
                out.add(indent + "[button " + b.getCustomData() + "] " + b.getText() + (b.isEnabled() ? "" : " (disabled)"));
            } else if (o instanceof UIComponentAPI c) {
                c.text(out, indent);
            } else {
                out.add(indent + o);
            }
        }
    }

    @Override
    public void advance(float amount) {
        for (Object o : items) if (o instanceof UIComponentAPI c) c.advance(amount);
    }

    @Override
    public void buttons(List<ButtonAPI> out) {
        for (Object o : items) {
            if (o instanceof ButtonAPI b) out.add(b);
            else if (o instanceof UIComponentAPI c) c.buttons(out);
        }
    }
}
