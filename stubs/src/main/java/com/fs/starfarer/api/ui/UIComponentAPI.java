// Stand-in for the game's UI component base: a text-only UI, each component writes itself as lines.
package com.fs.starfarer.api.ui;

import java.util.List;

public class UIComponentAPI {
    protected final float width, height;
    private final PositionAPI position = new PositionAPI(this);

    protected UIComponentAPI(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public PositionAPI getPosition() { return position; }

    void positionChanged() {}

    /** Adds this component's text to out, each line prefixed by indent. */
    public void text(List<String> out, String indent) {}

    /** One frame for the component and its children. */
    public void advance(float amount) {}

    /** Collects the buttons of this component and its children. */
    public void buttons(List<ButtonAPI> out) {}
}
