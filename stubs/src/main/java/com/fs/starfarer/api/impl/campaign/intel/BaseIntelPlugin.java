// Stand-in for the game's base class of intel entries: plain defaults that the mod's intel panels
// override (title, icon, tags, list row, large description, button presses).
package com.fs.starfarer.api.impl.campaign.intel;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.Set;

public class BaseIntelPlugin implements IntelInfoPlugin {

    public String getIcon() { return null; }

    protected String getName() { return getClass().getSimpleName(); }

    public String getSmallDescriptionTitle() { return getName(); }

    public String getSortString() { return getName(); }

    /** A new modifiable set each call; subclasses add their tags. */
    public Set<String> getIntelTags(SectorMapAPI map) { return new LinkedHashSet<>(); }

    public Color getTitleColor(ListInfoMode mode) { return Misc.getBasePlayerColor(); }

    public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
        info.addPara(getName(), getTitleColor(mode), 0f);
    }

    public boolean hasSmallDescription() { return false; }

    public boolean hasLargeDescription() { return false; }

    public void createLargeDescription(CustomPanelAPI panel, float width, float height) {}

    public void buttonPressConfirmed(Object buttonId, IntelUIAPI ui) {}

    public boolean runWhilePaused() { return false; }

    public void advance(float amount) {}

    public boolean shouldRemoveIntel() { return false; }

    public SectorEntityToken getMapLocation(SectorMapAPI map) { return null; }

    /** The faction whose UI colours the entry uses: the player's. */
    public FactionAPI getFactionForUIColors() { return Global.getSector().getPlayerFaction(); }
}
