/* Stand-in for the game's storage submarket: free transfer, holds mothballed ships, may need a one-time unlock. */
package com.fs.starfarer.api.impl.campaign.submarkets;

import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;

public class StoragePlugin extends SubmarketPlugin {
    private boolean playerPaidToUnlock;

    @Override
    public void init(SubmarketAPI submarket) {
        super.init(submarket);
        submarket.getCargo().initMothballedShips("player");
    }

    @Override public boolean isFreeTransfer() { return true; }
    public boolean isPlayerPaidToUnlock() { return playerPaidToUnlock; }
    public void setPlayerPaidToUnlock(boolean paid) { this.playerPaidToUnlock = paid; }
}
