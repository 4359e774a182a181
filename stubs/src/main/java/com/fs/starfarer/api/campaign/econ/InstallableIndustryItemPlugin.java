/* Stand-in for the game's installable-item slot of an industry: which special items fit and which one is in it. */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.SpecialItemData;

public interface InstallableIndustryItemPlugin {
    boolean isInstallableItem(SpecialItemData data);
    SpecialItemData getCurrentlyInstalledItemData();
    void setCurrentlyInstalledItemData(SpecialItemData data);
}
