/*
 * Runs once after a station or megastructure is built. If the game has not yet set up the
 * player faction (the sector memory flag $playerFactionSetUp), it asks the campaign UI to show
 * the player-faction setup dialog. Either way it is done after its first frame.
 */
package data.scripts.stations;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;

/**
 * 首次建站后弹出玩家势力设置对话框（仅在尚未设置时）。
 */
public class asihn_PlayerFactionSetupScript implements EveryFrameScript {

    /** 游戏自身的「玩家势力已设置」扇区记忆键。 */
    public static final String MEM_FACTION_SET_UP = "$playerFactionSetUp";

    private boolean done = false;

    @Override public boolean isDone() { return done; }
    @Override public boolean runWhilePaused() { return true; }

    @Override
    public void advance(float amount) {
        if (done) return;
        done = true;
        try {
            if (!Global.getSector().getMemoryWithoutUpdate().getBoolean(MEM_FACTION_SET_UP)) {
                Global.getSector().getCampaignUI().showPlayerFactionSetupDialog();
            }
        } catch (Throwable t) {
            Global.getLogger(asihn_PlayerFactionSetupScript.class).warn("弹出玩家势力设置失败", t);
        }
    }
}
