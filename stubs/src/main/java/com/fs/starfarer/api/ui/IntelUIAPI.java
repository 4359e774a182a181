// Stand-in for the game's intel screen handle given to intel button presses: records a redraw request.
package com.fs.starfarer.api.ui;

public class IntelUIAPI {
    private boolean recreated;

    /** The intel screen rebuilds the shown intel's large description. */
    public void recreateIntelUI() { recreated = true; }

    /** True once a redraw was asked for (the shell then shows the description again). */
    public boolean wasRecreated() { return recreated; }
}
