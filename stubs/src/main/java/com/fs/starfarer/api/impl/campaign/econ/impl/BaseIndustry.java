/* Stand-in for the game's BaseIndustry: an industry from industries.csv with build time, upkeep, supply/demand
 * records, an improvement flag, an AI-core slot and a special-item slot. Plain industries do nothing more. */
package com.fs.starfarer.api.impl.campaign.econ.impl;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.InstallableIndustryItemPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.loading.IndustrySpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseIndustry extends Industry {
    protected String id;
    protected MarketAPI market;
    protected IndustrySpecAPI spec;
    protected boolean building, improved;
    protected float buildProgress, buildTime;
    protected String aiCoreId;
    protected SpecialItemData special;
    protected final MutableStat upkeep = new MutableStat(0f);
    protected final MutableStat supplyBonusFromOther = new MutableStat(0f);
    protected final Map<String, MutableStat> supply = new LinkedHashMap<>();
    protected final Map<String, MutableStat> demand = new LinkedHashMap<>();

    @Override
    public void init(String id, MarketAPI market) {
        this.id = id;
        this.market = market;
        IndustrySpecAPI s = Global.getSettings().getIndustrySpec(id);
        this.spec = s != null ? s : new IndustrySpecAPI(id, id, 0f, 0f, 0f, "", null);
        upkeep.setBaseValue(spec.getUpkeep());
        buildTime = spec.getBuildTime();
    }

    @Override public String getId() { return id; }
    @Override public MarketAPI getMarket() { return market; }
    @Override public IndustrySpecAPI getSpec() { return spec; }
    @Override public String getCurrentName() { return spec.getName(); }
    @Override public String getCurrentImage() { return Global.getSettings().getSpriteName("industry", id); }
    public String getNameForModifier() { return getCurrentName(); }
    public String getModId() { return "ind_" + id; }
    public String getModId(int index) { return getModId() + "_" + index; }

    @Override public void apply() { apply(true); }
    /** Base part of apply: refreshes upkeep from the spec. Subclasses then record supply/demand. */
    public void apply(boolean withIncomeUpdate) { upkeep.setBaseValue(spec.getUpkeep()); }
    /** Drops this industry's supply and demand records. */
    @Override public void unapply() { supply.clear(); demand.clear(); }

    @Override
    public void advance(float amount) {
        if (!building) return;
        buildProgress += Global.getSector().getClock().convertToDays(amount);
        if (buildProgress >= buildTime) finishBuildingOrUpgrading();
    }

    @Override public void notifyBeingRemoved(MarketAPI.MarketInteractionMode mode, boolean forUpgrade) {}

    // ---- building ----
    /** Makes the industry non-functional for its spec's build time (days). */
    @Override
    public void startBuilding() {
        building = true;
        buildProgress = 0f;
        buildTime = spec.getBuildTime();
        if (market != null) market.reapplyIndustries();
    }

    public void finishBuildingOrUpgrading() {
        building = false;
        buildProgress = buildTime;
        buildingFinished();
        if (market != null) market.reapplyIndustries();
    }

    protected void buildingFinished() {
        // Finishing here only writes a log line; the game's BaseIndustry also sends the player a
        // message that the build or upgrade is done when the market belongs to the player.
        Global.getLogger(BaseIndustry.class).info("建造完成：" + getCurrentName() + (market == null ? "" : " @ " + market.getName()));
    }

    @Override public boolean isBuilding() { return building; }
    /**
     * This stub counts an industry as functional whenever it is not building. The game's
     * BaseIndustry also makes a disrupted industry non-functional, and this stub has no disruption
     * state.
     */
    @Override public boolean isFunctional() { return !building; }
    @Override public float getBuildOrUpgradeProgress() {
        if (!building) return 1f;
        return buildTime <= 0f ? 0f : Math.min(1f, buildProgress / buildTime);
    }
    public float getBuildOrUpgradeDaysRemaining() { return building ? Math.max(0f, buildTime - buildProgress) : 0f; }
    @Override public boolean isAvailableToBuild() { return true; }
    @Override public boolean showWhenUnavailable() { return true; }
    @Override public String getUnavailableReason() { return "无法建造"; }

    // ---- supply / demand ----
    /** Records supply; a positive amount also gets the flat supply bonus from other sources and the improvement bonus. */
    protected void supply(String commodityId, int quantity) {
        MutableStat s = getSupply(commodityId);
        s.modifyFlat(getModId(0), quantity, "基础值");
        float other = supplyBonusFromOther.getFlatMod();
        if (quantity > 0 && other != 0f) s.modifyFlat(getModId(1), other, "其他来源");
        else s.unmodifyFlat(getModId(1));
        if (quantity > 0 && isImproved() && canImproveToIncreaseProduction())
            s.modifyFlat(getModId(2), getImproveProductionBonus(), "改良");
        else s.unmodifyFlat(getModId(2));
    }

    protected void demand(String commodityId, int quantity) { getDemand(commodityId).modifyFlat(getModId(0), quantity, "基础值"); }

    @Override public MutableStat getSupply(String commodityId) { return supply.computeIfAbsent(commodityId, k -> new MutableStat(0f)); }
    @Override public MutableStat getDemand(String commodityId) { return demand.computeIfAbsent(commodityId, k -> new MutableStat(0f)); }
    @Override public Map<String, MutableStat> getAllSupply() { return new LinkedHashMap<>(supply); }
    @Override public Map<String, MutableStat> getAllDemand() { return new LinkedHashMap<>(demand); }
    @Override public MutableStat getUpkeep() { return upkeep; }
    @Override public MutableStat getSupplyBonusFromOther() { return supplyBonusFromOther; }

    // ---- improvement, AI core, special item ----
    @Override public boolean canImprove() { return true; }
    @Override public boolean isImproved() { return improved; }
    @Override public void setImproved(boolean improved) { this.improved = improved; if (market != null) market.reapplyIndustries(); }
    protected boolean canImproveToIncreaseProduction() { return false; }
    protected int getImproveProductionBonus() { return 1; }
    @Override public void addImproveDesc(TooltipMakerAPI tooltip, ImprovementDescriptionMode mode) {}

    @Override public boolean canInstallAICores() { return true; }
    @Override public String getAICoreId() { return aiCoreId; }
    @Override public void setAICoreId(String aiCoreId) { this.aiCoreId = aiCoreId; if (market != null) market.reapplyIndustries(); }

    @Override public SpecialItemData getSpecialItem() { return special; }
    @Override public void setSpecialItem(SpecialItemData item) { this.special = item; if (market != null) market.reapplyIndustries(); }
    /** A fresh, modifiable list; the plain industry offers no installable items. */
    @Override public List<InstallableIndustryItemPlugin> getInstallableItems() { return new ArrayList<>(); }
    @Override public boolean wantsToUseSpecialItem(SpecialItemData data) { return false; }

    // ---- tooltip ----
    @Override
    public void createTooltip(IndustryTooltipMode mode, TooltipMakerAPI tooltip, boolean expanded) {
        addPostDemandSection(tooltip, !demand.isEmpty(), mode);
        if (canImprove()) addImproveDesc(tooltip, ImprovementDescriptionMode.INDUSTRY_TOOLTIP);
    }
    protected void addPostDemandSection(TooltipMakerAPI tooltip, boolean hasDemand, IndustryTooltipMode mode) {}

    @Override public String toString() { return id; }
}
