// Stand-in for the game's dialog visual panel: records what it shows (person, custom panel). The loot
// screen prints the loot, moves it into the player fleet's cargo and is dismissed at once.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import standin.Shell;

import java.util.List;

public class VisualPanelAPI {
    private String shown = "nothing";
    private CustomPanelAPI panel;

    public void showPersonInfo(PersonAPI person) {
        panel = null;
        shown = "person " + person.getName().getFullName();
    }

    public CustomPanelAPI showCustomPanel(float width, float height, CustomUIPanelPlugin plugin) {
        panel = new CustomPanelAPI(width, height, plugin);
        shown = "custom panel";
        return panel;
    }

    public void showLoot(String title, CargoAPI loot, boolean generatedLoot, CoreInteractionListener listener) {
        System.out.println("[loot] " + title + ": " + Shell.cargoText(loot) + " (taken into the fleet's cargo)");
        Global.getSector().getPlayerFleet().getCargo().addAll(loot);
        loot.clear();
        if (listener != null) listener.coreUIDismissed();
    }

    void advance(float amount) {
        if (panel != null) panel.advance(amount);
    }

    void text(List<String> out) {
        out.add("visual: " + shown);
        if (panel != null) panel.text(out, "  ");
    }
}
