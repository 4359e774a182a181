// Stand-in for the game's campaign UI: messages are printed, the player-faction setup dialog is
// announced (and sets the game's "$playerFactionSetUp" sector flag), and interaction dialogs open
// with a registered campaign plugin's dialog or else a plain market dialog.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import standin.MarketDialog;

import java.awt.Color;

public class CampaignUIAPI {
    private InteractionDialogAPI dialog;

    public void addMessage(String text) { addMessage(text, null); }

    public void addMessage(String text, Color color) { System.out.println("[message] " + text); }

    public void showPlayerFactionSetupDialog() {
        System.out.println("[ui] player faction setup dialog shown (name, flag and colours set up)");
        Global.getSector().getMemoryWithoutUpdate().set("$playerFactionSetUp", true);
    }

    /** Opens the entity's dialog; false (nothing opens) while another dialog shows. */
    public boolean showInteractionDialog(SectorEntityToken entity) {
        if (isShowingDialog()) return false;
        InteractionDialogPlugin plugin = null;
        for (CampaignPlugin p : Global.getSector().getRegisteredPlugins()) {
            plugin = p.pickInteractionDialogPlugin(entity);
            if (plugin != null) break;
        }
        if (plugin == null) plugin = new MarketDialog();
        System.out.println("[ui] dialog opens: " + entity.getName());
        dialog = new InteractionDialogAPI(plugin, entity);
        plugin.init(dialog);
        return true;
    }

    public boolean isShowingDialog() { return dialog != null && !dialog.isDismissed(); }

    /** The open dialog, or null. */
    public InteractionDialogAPI getCurrentInteractionDialog() { return isShowingDialog() ? dialog : null; }

    /** One frame of the open dialog, if any. */
    public void advance(float amount) {
        if (isShowingDialog()) dialog.advance(amount);
    }
}
