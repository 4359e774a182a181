// Stand-in for the game's UI component position: records where a component was placed.
package com.fs.starfarer.api.ui;

public class PositionAPI {
    private final UIComponentAPI owner;
    private float x, y;

    PositionAPI(UIComponentAPI owner) { this.owner = owner; }

    /** Places the component at (x, y) from the parent's top left. */
    public PositionAPI inTL(float x, float y) {
        this.x = x;
        this.y = y;
        owner.positionChanged();
        return this;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getWidth() { return owner.width; }
    public float getHeight() { return owner.height; }
}
