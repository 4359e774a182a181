// Stand-in for the game's dialog option panel: options (text, data, enabled, tooltip appenders) and
// selectors (min/max/value, set by the shell) are recorded; clearOptions removes both.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.ValueDisplayMode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OptionPanelAPI {
    public interface OptionTooltipCreator {
        void createTooltip(TooltipMakerAPI tooltip, boolean hasTitle);
    }

    public static class Option {
        public String text;
        public final Object data;
        public boolean enabled = true;
        public final List<OptionTooltipCreator> tooltips = new ArrayList<>();
        Option(String text, Object data) { this.text = text; this.data = data; }
    }

    public static class Selector {
        public final String text, tooltip;
        public final Object data;
        public final float min, max;
        public float value;
        Selector(String text, Object data, float min, float max, String tooltip) {
            this.text = text; this.data = data; this.min = min; this.max = max; this.tooltip = tooltip; value = min;
        }
    }

    private final List<Option> options = new ArrayList<>();
    private final List<Selector> selectors = new ArrayList<>();

    public void clearOptions() {
        options.clear();
        selectors.clear();
    }

    public void addOption(String text, Object data) { options.add(new Option(text, data)); }

    public void setOptionText(String text, Object data) {
        Option o = option(data);
        if (o != null) o.text = text;
    }

    public void setEnabled(Object data, boolean enabled) {
        Option o = option(data);
        if (o != null) o.enabled = enabled;
    }

    public void addOptionTooltipAppender(Object data, OptionTooltipCreator creator) {
        Option o = option(data);
        if (o != null) o.tooltips.add(creator);
    }

    /**
     * color, width, height and mode are ignored, and only text, data, the range and the tooltip
     * are kept. The game uses them to draw the selector bar.
     */
    public void addSelector(String text, Object data, Color color, float width, float height,
                            float min, float max, ValueDisplayMode mode, String tooltip) {
        selectors.add(new Selector(text, data, min, max, tooltip));
    }

    public boolean hasSelector(Object data) { return selector(data) != null; }

    /** Clamped to the selector's range; no effect without such a selector. */
    public void setSelectorValue(Object data, float value) {
        Selector s = selector(data);
        if (s != null) s.value = Math.max(s.min, Math.min(s.max, value));
    }

    public float getSelectorValue(Object data) {
        Selector s = selector(data);
        return s == null ? 0f : s.value;
    }

    public List<Option> getOptions() { return options; }
    public List<Selector> getSelectors() { return selectors; }

    public Option option(Object data) {
        for (Option o : options) if (Objects.equals(o.data, data)) return o;
        return null;
    }

    public Selector selector(Object data) {
        for (Selector s : selectors) if (Objects.equals(s.data, data)) return s;
        return null;
    }
}
