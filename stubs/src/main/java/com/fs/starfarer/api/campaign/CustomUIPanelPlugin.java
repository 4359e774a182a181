// Stand-in for the game's custom-panel plugin interface. The text-only UI records the panel, tells the
// plugin its position and advances it each frame; it never calls the render methods (no GL context).
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.ui.PositionAPI;

public interface CustomUIPanelPlugin {
    default void positionChanged(PositionAPI position) {}
    default void renderBelow(float alphaMult) {}
    default void render(float alphaMult) {}
    default void advance(float amount) {}
}
