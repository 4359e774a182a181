// Stand-in for the game's own plain interaction dialog, opened for an entity that no campaign plugin
// claims: it names the entity and its market and offers only "Leave".
package standin;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;

import java.util.HashMap;
import java.util.Map;

public class MarketDialog implements InteractionDialogPlugin {
    private static final String LEAVE = "leave";
    private InteractionDialogAPI dialog;

    public void init(InteractionDialogAPI dialog) {
        this.dialog = dialog;
        MarketAPI m = dialog.getInteractionTarget().getMarket();
        dialog.getTextPanel().addPara("You approach " + dialog.getInteractionTarget().getName() + ".");
        if (m != null && Shell.inEconomy(m)) {
            dialog.getTextPanel().addPara("Market " + m.getName() + ", size " + m.getSize() + ", "
                    + m.getFaction().getDisplayName() + (m.isPlayerOwned() ? " (your colony)" : "") + ".");
        }
        // Only Leave is offered: unlike the game's rule-based interaction dialog, no rules fire on
        // opening, so no other options appear.
        dialog.getOptionPanel().addOption("Leave", LEAVE);
        dialog.setOptionOnEscape("Leave", LEAVE);
    }

    public void optionSelected(String text, Object data) {
        if (LEAVE.equals(data)) dialog.dismiss();
    }

    public void optionMousedOver(String text, Object data) {}
    public void advance(float amount) {}
    public void backFromEngagement(EngagementResultAPI result) {}
    public Object getContext() { return null; }
    public Map<String, MemoryAPI> getMemoryMap() { return new HashMap<>(); }
}
