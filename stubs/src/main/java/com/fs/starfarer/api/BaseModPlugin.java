/* Stand-in for the game's BaseModPlugin: lifecycle hooks the engine calls on a mod's plugin. */
package com.fs.starfarer.api;

public class BaseModPlugin {
    public void onNewGame() {}
    public void onGameLoad(boolean newGame) {}
}
