/* Stand-in for the game's MarketAPI: a market's size, owner, conditions (with suppression), industries,
 * construction queue, submarkets, stability/hazard/accessibility and dynamic stats. Conditions and industries
 * are unapplied and applied again (reapply) whenever the market changes and once per day. */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.impl.campaign.econ.impl.ConstructionQueue;
import com.fs.starfarer.api.impl.campaign.population.PopulationComposition;
import com.fs.starfarer.api.impl.campaign.submarkets.StoragePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MarketAPI {
    public enum SurveyLevel { NONE, SEEN, PRELIMINARY, FULL }
    public enum MarketInteractionMode { LOCAL, REMOTE }

    public static final float BASE_STABILITY = 5f;

    private final String id;
    private String name, factionId = "neutral";
    private int size;
    private boolean playerOwned, planetConditionMarketOnly;
    private SurveyLevel surveyLevel = SurveyLevel.NONE;
    private SectorEntityToken primaryEntity;
    private final MemoryAPI memory = new MemoryAPI();
    private final List<MarketConditionAPI> conditions = new ArrayList<>();
    private final Set<String> suppressed = new LinkedHashSet<>();
    private final List<Industry> industries = new ArrayList<>();
    private final List<SubmarketAPI> submarkets = new ArrayList<>();
    private final MutableStat stability = new MutableStat(BASE_STABILITY);
    private final MutableStat hazard = new MutableStat(1f);
    private final StatBonus accessibilityMod = new StatBonus();
    private final MutableMarketStatsAPI stats = new MutableMarketStatsAPI();
    private final ConstructionQueue constructionQueue = new ConstructionQueue();
    private final Set<MarketImmigrationModifier> transientImmigrationModifiers = new LinkedHashSet<>();
    private PopulationComposition incoming = new PopulationComposition();
    /** Conditions and industries whose apply ran and whose unapply has not yet. */
    private final Set<Object> applied = Collections.newSetFromMap(new IdentityHashMap<>());
    private boolean reapplying;

    public MarketAPI(String id, String name, int size) { this.id = id; this.name = name; this.size = size; }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public MemoryAPI getMemory() { return memory; }
    public MemoryAPI getMemoryWithoutUpdate() { return memory; }

    public int getSize() { return size; }
    /** Changes the size and reapplies conditions and industries. */
    public void setSize(int size) {
        if (this.size == size) return;
        this.size = size;
        reapply();
    }

    public String getFactionId() { return factionId; }
    public void setFactionId(String factionId) { this.factionId = factionId; }
    public FactionAPI getFaction() { return Global.getSector() == null ? null : Global.getSector().getFaction(factionId); }
    public boolean isPlayerOwned() { return playerOwned; }
    public void setPlayerOwned(boolean playerOwned) { this.playerOwned = playerOwned; }
    /** True for a planet's condition market that is not (yet) a colony. */
    public boolean isPlanetConditionMarketOnly() { return planetConditionMarketOnly; }
    public void setPlanetConditionMarketOnly(boolean only) { this.planetConditionMarketOnly = only; }
    public SurveyLevel getSurveyLevel() { return surveyLevel; }
    public void setSurveyLevel(SurveyLevel surveyLevel) { this.surveyLevel = surveyLevel; }

    public SectorEntityToken getPrimaryEntity() { return primaryEntity; }
    public void setPrimaryEntity(SectorEntityToken primaryEntity) { this.primaryEntity = primaryEntity; }
    public PlanetAPI getPlanetEntity() { return primaryEntity instanceof PlanetAPI ? (PlanetAPI) primaryEntity : null; }
    public LocationAPI getContainingLocation() { return primaryEntity == null ? null : primaryEntity.getContainingLocation(); }
    public StarSystemAPI getStarSystem() { return primaryEntity == null ? null : primaryEntity.getStarSystem(); }

    // ---- stats ----
    public MutableStat getStability() { return stability; }
    /** Hazard rating as a fraction (1 = 100%). */
    public MutableStat getHazard() { return hazard; }
    public float getHazardValue() { return hazard.getModifiedValue(); }
    public StatBonus getAccessibilityMod() { return accessibilityMod; }
    public MutableMarketStatsAPI getStats() { return stats; }

    // ---- conditions ----
    /** Adds the condition (once per id) and reapplies; returns the condition's id. */
    public String addCondition(String cid) {
        if (hasCondition(cid)) return cid;
        MarketConditionAPI c = new MarketConditionAPI(cid, this);
        conditions.add(c);
        c.getPlugin().init(this, c);
        if (reapplying) { if (!isConditionSuppressed(cid)) applyCondition(c); }
        else reapply();
        return cid;
    }

    public void removeCondition(String cid) {
        MarketConditionAPI c = getCondition(cid);
        if (c == null) return;
        conditions.remove(c);  // out first: a reapply caused by its own unapply must not apply it again
        if (applied.remove(c)) c.getPlugin().unapply(c.getIdForPluginModifications());
        reapply();
    }

    public boolean hasCondition(String cid) { return getCondition(cid) != null; }
    public MarketConditionAPI getCondition(String cid) {
        for (MarketConditionAPI c : conditions) if (c.getId().equals(cid)) return c;
        return null;
    }
    public List<MarketConditionAPI> getConditions() { return new ArrayList<>(conditions); }

    /** A suppressed condition stays on the market but its plugin is not applied. */
    public void suppressCondition(String cid) { if (suppressed.add(cid)) reapply(); }
    public void unsuppressCondition(String cid) { if (suppressed.remove(cid)) reapply(); }
    public boolean isConditionSuppressed(String cid) { return suppressed.contains(cid); }
    public Set<String> getSuppressedConditions() { return new LinkedHashSet<>(suppressed); }

    // ---- industries ----
    /** Adds a functional industry of the id (once) and reapplies. */
    public void addIndustry(String iid) {
        if (hasIndustry(iid)) return;
        Industry ind = Global.getSettings().createIndustryPlugin(iid);
        ind.init(iid, this);
        industries.add(ind);
        if (reapplying) { ind.apply(); applied.add(ind); }
        else reapply();
    }

    public void removeIndustry(String iid, MarketInteractionMode mode, boolean forUpgrade) {
        Industry ind = getIndustry(iid);
        if (ind == null) return;
        industries.remove(ind);  // out first: reapplies caused by its own clean-up must not apply it again
        ind.notifyBeingRemoved(mode, forUpgrade);
        if (applied.remove(ind)) ind.unapply();
        reapply();
    }

    public boolean hasIndustry(String iid) { return getIndustry(iid) != null; }
    public Industry getIndustry(String iid) {
        for (Industry i : industries) if (i.getId().equals(iid)) return i;
        return null;
    }
    public List<Industry> getIndustries() { return new ArrayList<>(industries); }
    public ConstructionQueue getConstructionQueue() { return constructionQueue; }

    // ---- submarkets ----
    /** Adds a submarket: "storage" gets a StoragePlugin, any other id the plain plugin. */
    public void addSubmarket(String specId) {
        if (getSubmarket(specId) != null) return;
        SubmarketPlugin plugin = "storage".equals(specId) ? new StoragePlugin() : new SubmarketPlugin();
        submarkets.add(new SubmarketAPI(specId, this, plugin));
    }
    public SubmarketAPI getSubmarket(String specId) {
        for (SubmarketAPI s : submarkets) if (s.getSpecId().equals(specId)) return s;
        return null;
    }
    public void removeSubmarket(String specId) { submarkets.remove(getSubmarket(specId)); }
    public List<SubmarketAPI> getSubmarketsCopy() { return new ArrayList<>(submarkets); }

    // ---- immigration ----
    public void addTransientImmigrationModifier(MarketImmigrationModifier mod) { transientImmigrationModifiers.add(mod); }
    public void removeTransientImmigrationModifier(MarketImmigrationModifier mod) { transientImmigrationModifiers.remove(mod); }
    public List<MarketImmigrationModifier> getTransientImmigrationModifiers() { return new ArrayList<>(transientImmigrationModifiers); }
    /** Population flow of the last reapply: a weight of 0 changed by every immigration modifier. */
    public PopulationComposition getIncoming() { return incoming; }

    // ---- reapply / frames ----
    public void reapplyConditions() { reapply(); }
    public void reapplyIndustries() { reapply(); }

    /**
     * Unapplies industries and conditions, then applies every condition that is not suppressed and every
     * industry; conditions suppressed meanwhile are unapplied again. Changes made from inside apply/unapply
     * (adding/removing conditions or industries, suppression, size) take effect at once without a nested reapply.
     */
    public void reapply() {
        if (reapplying) return;
        reapplying = true;
        try {
            for (Industry ind : new ArrayList<>(industries)) if (applied.remove(ind)) ind.unapply();
            List<MarketConditionAPI> cs = new ArrayList<>(conditions);
            Collections.reverse(cs);
            for (MarketConditionAPI c : cs) if (applied.remove(c)) c.getPlugin().unapply(c.getIdForPluginModifications());
            for (MarketConditionAPI c : new ArrayList<>(conditions))
                if (conditions.contains(c) && !applied.contains(c) && !isConditionSuppressed(c.getId())) applyCondition(c);
            unapplySuppressed();
            for (Industry ind : new ArrayList<>(industries))
                if (industries.contains(ind) && !applied.contains(ind)) { ind.apply(); applied.add(ind); }
            unapplySuppressed();
            PopulationComposition comp = new PopulationComposition();
            for (MarketImmigrationModifier mod : new ArrayList<>(transientImmigrationModifiers)) mod.modifyIncoming(this, comp);
            incoming = comp;
        } finally {
            reapplying = false;
        }
    }

    private void applyCondition(MarketConditionAPI c) {
        applied.add(c);
        c.getPlugin().apply(c.getIdForPluginModifications());
    }

    private void unapplySuppressed() {
        for (MarketConditionAPI c : new ArrayList<>(conditions))
            if (isConditionSuppressed(c.getId()) && applied.remove(c)) c.getPlugin().unapply(c.getIdForPluginModifications());
    }

    /** One frame: conditions, industries (build progress) and submarkets advance. */
    public void advance(float amount) {
        for (MarketConditionAPI c : new ArrayList<>(conditions)) if (conditions.contains(c)) c.getPlugin().advance(amount);
        for (Industry ind : new ArrayList<>(industries)) if (industries.contains(ind)) ind.advance(amount);
        for (SubmarketAPI s : new ArrayList<>(submarkets)) s.getPlugin().advance(amount);
        if (Global.getSector() != null) memory.advance(Global.getSector().getClock().convertToDays(amount));
    }

    /** Daily update: when nothing is being built, the head of the construction queue starts; then a reapply. */
    public void advanceDay() {
        boolean building = false;
        for (Industry ind : industries) building |= ind.isBuilding();
        if (!building && !constructionQueue.getItems().isEmpty()) {
            String next = constructionQueue.getItems().get(0).id;
            constructionQueue.removeItem(next);
            addIndustry(next);
            Industry ind = getIndustry(next);
            if (ind != null) ind.startBuilding();
        }
        reapply();
    }

    @Override public String toString() { return name + " [" + id + "]"; }
}
