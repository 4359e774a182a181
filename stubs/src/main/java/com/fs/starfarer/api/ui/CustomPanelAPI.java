// Stand-in for the game's custom UI panel: holds UI elements and child panels in the order added,
// with an optional CustomUIPanelPlugin that is advanced each frame (never rendered: no GL here).
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;

import java.util.ArrayList;
import java.util.List;

public class CustomPanelAPI extends UIComponentAPI {
    private final CustomUIPanelPlugin plugin;
    private final List<UIComponentAPI> children = new ArrayList<>();

    public CustomPanelAPI(float width, float height, CustomUIPanelPlugin plugin) {
        super(width, height);
        this.plugin = plugin;
        // The plugin hears positionChanged at construction, while the position is still (0, 0);
        // the game tells it once the panel has been placed.
        if (plugin != null) plugin.positionChanged(getPosition());
    }

    public CustomUIPanelPlugin getPlugin() { return plugin; }

    public TooltipMakerAPI createUIElement(float width, float height, boolean withScroller) {
        return new TooltipMakerAPI(width, height, withScroller);
    }

    public PositionAPI addUIElement(TooltipMakerAPI element) { return addComponent(element); }

    public CustomPanelAPI createCustomPanel(float width, float height, CustomUIPanelPlugin plugin) {
        return new CustomPanelAPI(width, height, plugin);
    }

    public PositionAPI addComponent(UIComponentAPI component) {
        children.add(component);
        return component.getPosition();
    }

    @Override
    void positionChanged() { if (plugin != null) plugin.positionChanged(getPosition()); }

    @Override
    public void text(List<String> out, String indent) {
        if (plugin != null) out.add(indent + "[panel " + plugin.getClass().getSimpleName() + "]");
        for (UIComponentAPI c : children) c.text(out, plugin != null ? indent + "  " : indent);
    }

    /** The panel's text as one string, a line each. */
    public String getText() {
        List<String> out = new ArrayList<>();
        text(out, "");
        return String.join("\n", out);
    }

    @Override
    public void advance(float amount) {
        // advance is the only plugin call; the game also calls the plugin's render, renderBelow
        // and processInput, which nothing here calls.
        if (plugin != null) plugin.advance(amount);
        for (UIComponentAPI c : children) c.advance(amount);
    }

    @Override
    public void buttons(List<ButtonAPI> out) { for (UIComponentAPI c : children) c.buttons(out); }
}
