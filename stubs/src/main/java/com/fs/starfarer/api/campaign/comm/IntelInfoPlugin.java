// Stand-in for the game's intel entry interface (BaseIntelPlugin is the base class the mod extends).
package com.fs.starfarer.api.campaign.comm;

import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.Set;

public interface IntelInfoPlugin {
    /** Where an entry's list row is drawn. */
    enum ListInfoMode { INTEL }

    String getSmallDescriptionTitle();
    String getSortString();
    Set<String> getIntelTags(SectorMapAPI map);
    void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode);
    boolean hasLargeDescription();
    void createLargeDescription(CustomPanelAPI panel, float width, float height);
    void buttonPressConfirmed(Object buttonId, IntelUIAPI ui);
    boolean runWhilePaused();
    void advance(float amount);
    boolean shouldRemoveIntel();
}
