// Stand-in for the game's intel manager: keeps the sector's intel entries, advances them each frame
// (only those that run while paused when the game is paused) and drops those that ask to be removed.
package com.fs.starfarer.api.campaign.comm;

import com.fs.starfarer.api.Global;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class IntelManagerAPI {
    private final List<IntelInfoPlugin> intel = new ArrayList<>();

    /** Unless forceNoMessage, the campaign UI announces the new entry. */
    public void addIntel(IntelInfoPlugin plugin, boolean forceNoMessage) {
        if (intel.contains(plugin)) return;
        intel.add(plugin);
        if (!forceNoMessage && Global.getSector() != null) {
            Global.getSector().getCampaignUI().addMessage("New intel: " + plugin.getSmallDescriptionTitle());
        }
    }

    public IntelInfoPlugin getFirstIntel(Class<?> c) {
        for (IntelInfoPlugin p : intel) if (c.isInstance(p)) return p;
        return null;
    }

    /** All entries in the intel list's order (by sort string). */
    public List<IntelInfoPlugin> getIntel() {
        List<IntelInfoPlugin> out = new ArrayList<>(intel);
        out.sort(Comparator.comparing(p -> String.valueOf(p.getSortString())));
        return out;
    }

    public void advance(float amount) {
        boolean paused = Global.getSector() != null && Global.getSector().isPaused();
        for (IntelInfoPlugin p : new ArrayList<>(intel)) {
            if (paused && !p.runWhilePaused()) continue;
            p.advance(amount);
            if (p.shouldRemoveIntel()) intel.remove(p);
        }
    }
}
