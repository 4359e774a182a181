// Stand-in for the game's callback interface for when a core UI screen (such as loot) is closed.
package com.fs.starfarer.api.campaign;

public interface CoreInteractionListener {
    void coreUIDismissed();
}
