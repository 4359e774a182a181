// Stand-in for the game's interaction dialog: text, option and visual panels around a dialog plugin.
// Battles resolve plainly (the player wins when its fleet points are at least the enemy's) and go
// back to the plugin's backFromEngagement. The shell picks options and advances it each frame.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.combat.EngagementResultAPI;

import java.util.ArrayList;
import java.util.List;

public class InteractionDialogAPI {
    private final InteractionDialogPlugin plugin;
    private final SectorEntityToken target;
    private final TextPanelAPI textPanel = new TextPanelAPI();
    private final OptionPanelAPI optionPanel = new OptionPanelAPI();
    private final VisualPanelAPI visualPanel = new VisualPanelAPI();
    private boolean dismissed, visualHidden;
    private String escapeText;
    private Object escapeData;

    public InteractionDialogAPI(InteractionDialogPlugin plugin, SectorEntityToken target) {
        this.plugin = plugin;
        this.target = target;
    }

    public SectorEntityToken getInteractionTarget() { return target; }
    public TextPanelAPI getTextPanel() { return textPanel; }
    public OptionPanelAPI getOptionPanel() { return optionPanel; }
    public VisualPanelAPI getVisualPanel() { return visualPanel; }

    public void dismiss() {
        if (!dismissed) System.out.println("(dialog closed)");
        dismissed = true;
    }

    public boolean isDismissed() { return dismissed; }

    /** The option chosen when the player presses Escape. */
    public void setOptionOnEscape(String text, Object data) {
        escapeText = text;
        escapeData = data;
    }

    public void hideVisualPanel() { visualHidden = true; }
    public void showVisualPanel() { visualHidden = false; }

    public void startBattle(BattleCreationContext context) {
        int mine = context.getPlayerFleet().getFleetPoints(), theirs = context.getOtherFleet().getFleetPoints();
        boolean won = mine >= theirs;
        System.out.println("[battle] player " + mine + " pts vs " + context.getOtherFleet().getName() + " " + theirs
                + " pts: the player " + (won ? "wins" : "loses"));
        plugin.backFromEngagement(new EngagementResultAPI(won));
    }

    /** Chooses an enabled option, as a click on it does. */
    public void choose(OptionPanelAPI.Option option) {
        if (!option.enabled) throw new IllegalStateException("the option is disabled: " + option.text);
        System.out.println("[option] " + option.text);
        plugin.optionSelected(option.text, option.data);
    }

    /** Presses Escape: chooses the escape option if one is set. */
    public boolean escape() {
        if (escapeData == null) return false;
        System.out.println("[option] " + escapeText);
        plugin.optionSelected(escapeText, escapeData);
        return true;
    }

    /** One frame of the open dialog: its plugin and the visual panel's custom panel. */
    public void advance(float amount) {
        if (dismissed) return;
        plugin.advance(amount);
        if (!dismissed) visualPanel.advance(amount);
    }

    /** What the dialog shows now: visual panel, options (numbered), selectors, escape option. */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        out.add("dialog: " + (target == null ? "-" : target.getName()) + " (" + plugin.getClass().getSimpleName() + ")"
                + (dismissed ? " [closed]" : ""));
        if (visualHidden) out.add("visual: hidden");
        else visualPanel.text(out);
        int i = 1;
        for (OptionPanelAPI.Option o : optionPanel.getOptions()) {
            out.add("  " + (i++) + ". " + o.text + "  {" + o.data + "}" + (o.enabled ? "" : " (disabled)")
                    + (o.tooltips.isEmpty() ? "" : " (tooltip)"));
        }
        for (OptionPanelAPI.Selector s : optionPanel.getSelectors()) {
            out.add("  selector {" + s.data + "} " + s.text + " = " + Math.round(s.value)
                    + " (" + Math.round(s.min) + "-" + Math.round(s.max) + ")");
        }
        if (escapeData != null) out.add("  escape: " + escapeText);
        return out;
    }
}
