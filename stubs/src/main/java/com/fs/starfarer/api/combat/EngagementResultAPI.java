// Stand-in for the game's battle result handed back to the dialog plugin after a battle.
package com.fs.starfarer.api.combat;

public class EngagementResultAPI {
    private final boolean playerWon;

    public EngagementResultAPI(boolean playerWon) { this.playerWon = playerWon; }

    public boolean didPlayerWin() { return playerWon; }
}
