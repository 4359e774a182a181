// Stand-in for the game's interaction dialog plugin interface (the mod implements it; the stand-in's
// CampaignUIAPI opens it, the shell picks options and the dialog advances it each frame).
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;

import java.util.Map;

public interface InteractionDialogPlugin {
    void init(InteractionDialogAPI dialog);
    void optionSelected(String optionText, Object optionData);
    void optionMousedOver(String optionText, Object optionData);
    void advance(float amount);
    void backFromEngagement(EngagementResultAPI battleResult);
    Object getContext();
    Map<String, MemoryAPI> getMemoryMap();
}
