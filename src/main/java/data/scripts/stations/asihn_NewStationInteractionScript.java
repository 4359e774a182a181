/*
 * Opens the interaction dialog of a newly built station's primary entity. It waits while any
 * dialog is showing (such as the player-faction setup), opens the dialog once, then is done.
 */
package data.scripts.stations;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

/**
 * 建站后打开新站的交互对话（等其它对话关闭后）。
 */
public class asihn_NewStationInteractionScript implements EveryFrameScript {

    private final MarketAPI market;
    private boolean done = false;

    public asihn_NewStationInteractionScript(MarketAPI market) {
        this.market = market;
    }

    @Override public boolean isDone() { return done; }
    @Override public boolean runWhilePaused() { return true; }

    @Override
    public void advance(float amount) {
        if (done) return;
        try {
            if (Global.getSector().getCampaignUI().isShowingDialog()) return;
            done = true;
            if (market != null && market.getPrimaryEntity() != null) {
                Global.getSector().getCampaignUI().showInteractionDialog(market.getPrimaryEntity());
            }
        } catch (Throwable t) {
            done = true;
            Global.getLogger(asihn_NewStationInteractionScript.class).warn("打开新站交互对话失败", t);
        }
    }
}
