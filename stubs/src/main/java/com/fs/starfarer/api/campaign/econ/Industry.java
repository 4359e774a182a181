/* Stand-in for the game's Industry: one industry or structure on a market (see BaseIndustry for the behaviour). */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.loading.IndustrySpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.List;
import java.util.Map;

/**
 * Declared here as an abstract class, unlike the game's API, where Industry is an interface, so an
 * implementation extends it here rather than implementing it.
 */
public abstract class Industry {
    public enum IndustryTooltipMode { NORMAL, ADD_INDUSTRY, UPGRADE, DOWNGRADE, QUEUED }
    public enum ImprovementDescriptionMode { INDUSTRY_TOOLTIP, MENU_BUTTON, STORY_POINT_USE_DIALOG }

    public abstract void init(String id, MarketAPI market);
    public abstract String getId();
    public abstract MarketAPI getMarket();
    public abstract IndustrySpecAPI getSpec();
    public abstract String getCurrentName();
    public abstract String getCurrentImage();

    public abstract void apply();
    public abstract void unapply();
    public abstract void advance(float amount);
    public abstract void notifyBeingRemoved(MarketAPI.MarketInteractionMode mode, boolean forUpgrade);

    public abstract void startBuilding();
    public abstract boolean isBuilding();
    public abstract boolean isFunctional();
    /** 0..1 share of the build time done. */
    public abstract float getBuildOrUpgradeProgress();
    public abstract boolean isAvailableToBuild();
    public abstract boolean showWhenUnavailable();
    public abstract String getUnavailableReason();

    public abstract boolean canImprove();
    public abstract boolean isImproved();
    public abstract void setImproved(boolean improved);
    public abstract boolean canInstallAICores();
    public abstract String getAICoreId();
    public abstract void setAICoreId(String aiCoreId);
    public abstract SpecialItemData getSpecialItem();
    public abstract void setSpecialItem(SpecialItemData item);
    public abstract List<InstallableIndustryItemPlugin> getInstallableItems();
    public abstract boolean wantsToUseSpecialItem(SpecialItemData data);

    public abstract MutableStat getUpkeep();
    public abstract MutableStat getSupplyBonusFromOther();
    /** Supply/demand of one commodity (units), as recorded by the last apply. */
    public abstract MutableStat getSupply(String commodityId);
    public abstract MutableStat getDemand(String commodityId);
    public abstract Map<String, MutableStat> getAllSupply();
    public abstract Map<String, MutableStat> getAllDemand();

    public abstract void addImproveDesc(TooltipMakerAPI tooltip, ImprovementDescriptionMode mode);
    /** Fills an industry tooltip (the UI calls this). */
    public abstract void createTooltip(IndustryTooltipMode mode, TooltipMakerAPI tooltip, boolean expanded);
}
