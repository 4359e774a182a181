/*
 * Implements one industry class shared by several terraforming facilities, with behaviour chosen
 * by the industry id. Static tables map each id to its commodity demands and, for some ids, to a
 * market condition that is present only while the facility is functional. apply, advance and
 * buildingFinished call syncThermalFacilities, which also keeps orbital mirror or shade structures
 * in place for the orbital thermal facility. Build availability and its matching reason text
 * depend on the station kind stored in market memory and on planet conditions. Removing the
 * industry clears the orbital structures and the related condition, unless the market already had
 * that condition before the industry's first sync.
 */
package data.scripts.terraforming.industry;

import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.api.impl.campaign.ids.Commodities;
import com.fs.starfarer.api.impl.campaign.ids.Conditions;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.stations.asihn_SiphonStation;
import data.scripts.stations.conditions.asihn_StationEnvironment;
import data.scripts.terraforming.asihn_OrbitalStructures;

import java.util.LinkedHashMap;
import java.util.Map;

public class asihn_TerraformIndustry extends BaseIndustry {

    /**
     * Keyed by industry id. Each value maps a commodity id to a demand quantity, and LinkedHashMap
     * keeps the declared order when apply iterates.
     */
    private static final Map<String, Map<String, Integer>> DEMANDS = new LinkedHashMap<>();
    private static final String ID_ORBITAL_THERMAL = "asihn_orbital_thermal";
    private static final String CONDITION_SOLAR_ARRAY = "solar_array";
    private static final String ID_WATER_LAUNCHER = "asihn_water_launcher";
    private static final String ID_CORE_HEATER = "asihn_core_heater";
    private static final String ID_CRUST_FRACTURER = "asihn_crust_fracturer";
    private static final String ID_EQUATORIAL_ACCELERATOR = "asihn_equatorial_accelerator";

    /** Market memory key holding the station kind. */
    private static final String MEM_STATION_KIND = "$asihn_station_kind";

    /**
     * Builds one demand table and leaves out any commodity whose amount is zero or less, so apply
     * never registers a zero demand.
     */
    private static Map<String, Integer> demand(int sup, int mach, int volat, int fuel) {
        Map<String, Integer> m = new LinkedHashMap<>();
        if (sup > 0) m.put(Commodities.SUPPLIES, sup);
        if (mach > 0) m.put(Commodities.HEAVY_MACHINERY, mach);
        if (volat > 0) m.put(Commodities.VOLATILES, volat);
        if (fuel > 0) m.put(Commodities.FUEL, fuel);
        return m;
    }

    static {
        // For example, the magnetic core row yields {supplies: 2, heavy machinery: 2}, with no
        // volatiles or fuel entries.
        DEMANDS.put("asihn_magnetic_core",        demand(2, 2, 0, 0));
        DEMANDS.put("asihn_magnetic_shield",      demand(2, 0, 1, 0));
        DEMANDS.put("asihn_atmospheric",          demand(2, 1, 0, 0));
        DEMANDS.put(ID_ORBITAL_THERMAL,           demand(3, 0, 2, 0));
        DEMANDS.put("asihn_mantle_cooler",        demand(3, 2, 0, 1));
        DEMANDS.put(ID_CORE_HEATER,               demand(3, 2, 0, 1));
        DEMANDS.put(ID_WATER_LAUNCHER,            demand(2, 0, 3, 0));
        DEMANDS.put(ID_CRUST_FRACTURER,           demand(3, 3, 1, 0));
        DEMANDS.put("asihn_biomass_seeder",       demand(3, 2, 0, 1));
        DEMANDS.put(ID_EQUATORIAL_ACCELERATOR,    demand(4, 2, 0, 1));
    }

    /** 行业id -> 行业就绪时存在于市场上的条件id。 */
    private static final Map<String, String> INDUSTRY_CONDITIONS = new LinkedHashMap<>();
    static {
        // The orbital thermal facility's condition is the solar_array condition, so
        // syncThermalFacilities adds and removes it like the other per-industry conditions.
        INDUSTRY_CONDITIONS.put(ID_ORBITAL_THERMAL, CONDITION_SOLAR_ARRAY);
        INDUSTRY_CONDITIONS.put(ID_CORE_HEATER, "asihn_core_heat_field");
        INDUSTRY_CONDITIONS.put(ID_EQUATORIAL_ACCELERATOR, "asihn_equatorial_accelerator");
    }

    /** 本行业条件在首次同步前是否已在市场上（null = 尚未同步）；原有的条件不归本行业增删。 */
    private Boolean condWasPresent;

    @Override
    public void apply() {
        super.apply(true);
        // An id that is missing from DEMANDS gets no demand beyond what the base class sets up.
        Map<String, Integer> d = DEMANDS.get(getId());
        if (d != null) {
            for (Map.Entry<String, Integer> e : d.entrySet()) {
                demand(e.getKey(), e.getValue());
            }
        }
        // 轨道镜/遮阳板及本行业条件：随就绪状态保持一致。
        syncThermalFacilities();
    }

    @Override
    public void advance(float amount) {
        super.advance(amount);
        syncThermalFacilities();
    }

    @Override
    public void unapply() {
        super.unapply();
    }

    @Override
    protected void buildingFinished() {
        super.buildingFinished();
        syncThermalFacilities();
    }

    @Override
    public void notifyBeingRemoved(MarketAPI.MarketInteractionMode mode, boolean forUpgrade) {
        // 拆除行业时移除轨道结构与对应条件。
        asihn_OrbitalStructures.clear(getMarket());
        removeSolarArray();
        removeOwnCondition();
        super.notifyBeingRemoved(mode, forUpgrade);
    }

    public boolean isOrbitalThermal() {
        return ID_ORBITAL_THERMAL.equals(getId());
    }

    /** 聚光镜：缺光或寒冷时聚光；过热时遮阳。 */
    public boolean wantsMirrors() {
        // A null market counts as wanting mirrors.
        MarketAPI m = getMarket();
        if (m == null) return true;
        // Poor light and cold are checked before heat, so a market with poor light and a hot
        // condition still gets mirrors. Shades are chosen only when the market is hot and has
        // neither poor light nor cold. A market with no temperature or light condition defaults to
        // mirrors.
        if (m.hasCondition(Conditions.POOR_LIGHT)
                || m.hasCondition(Conditions.VERY_COLD) || m.hasCondition(Conditions.COLD)) return true;
        if (m.hasCondition(Conditions.VERY_HOT) || m.hasCondition(Conditions.HOT)) return false;
        return true;
    }

    @Override
    public String getCurrentName() {
        if (!isOrbitalThermal()) return super.getCurrentName();
        // Only the orbital thermal facility changes its display name, following the same mirror or
        // shade choice as its structures and sprite.
        return wantsMirrors() ? "轨道镜阵列" : "遮阳板阵列";
    }

    @Override
    public String getCurrentImage() {
        // Image lookup order is: the mirror or shade sprite for orbital thermal, then an id +
        // "_station" sprite on station markets, then the plain id sprite, then the base image.
        if (isOrbitalThermal()) {
            String t = asihn_IndustrySprites.get(wantsMirrors()
                    ? "asihn_orbital_mirror" : "asihn_orbital_shade");
            return t != null ? t : super.getCurrentImage();
        }
        if (isStationMarket(getMarket())) {
            String station = asihn_IndustrySprites.get(getId() + "_station");
            if (station != null) return station;
        }
        String t = asihn_IndustrySprites.get(getId());
        return t != null ? t : super.getCurrentImage();
    }

    /**
     * 按就绪状态同步轨道镜/遮阳板结构，以及本行业对应的市场条件。
     */
    private void syncThermalFacilities() {
        MarketAPI m = getMarket();
        if (m == null) return;
        // 轨道热力设施就绪时确保轨道结构存在。
        if (isOrbitalThermal() && isFunctional()) {
            // Runs every frame while the facility is functional. Because wantsMirrors is evaluated
            // each time, a change in the market's temperature conditions changes which structure
            // is requested.
            asihn_OrbitalStructures.ensure(m, wantsMirrors());
        }
        // Ids that have no entry in INDUSTRY_CONDITIONS stop here, after any structure handling
        // above.
        String cond = INDUSTRY_CONDITIONS.get(getId());
        if (cond == null) return;
        if (condWasPresent == null) condWasPresent = m.hasCondition(cond);
        if (condWasPresent) return;
        if (isFunctional()) {
            if (!m.hasCondition(cond)) m.addCondition(cond);
        } else if (m.hasCondition(cond)) {
            m.removeCondition(cond);
        }
    }

    private void addSolarArray() {
        MarketAPI m = getMarket();
        if (m == null) return;
        if (!m.hasCondition(CONDITION_SOLAR_ARRAY)) m.addCondition(CONDITION_SOLAR_ARRAY);
    }

    private void removeSolarArray() {
        MarketAPI m = getMarket();
        if (m == null) return;
        if (isOrbitalThermal() && Boolean.FALSE.equals(condWasPresent) && m.hasCondition(CONDITION_SOLAR_ARRAY))
            m.removeCondition(CONDITION_SOLAR_ARRAY);
    }

    private void removeOwnCondition() {
        MarketAPI m = getMarket();
        if (m == null) return;
        String cond = INDUSTRY_CONDITIONS.get(getId());
        if (cond != null && Boolean.FALSE.equals(condWasPresent) && m.hasCondition(cond)) m.removeCondition(cond);
    }

    @Override
    protected void addPostDemandSection(TooltipMakerAPI tooltip, boolean hasDemand, Industry.IndustryTooltipMode mode) {
        if (!isFunctional()) return;
        tooltip.addPara("地貌改造设施：为改造项目提供作业条件。",
                10f, Misc.getGrayColor());
    }

    @Override
    public boolean isAvailableToBuild() {
        MarketAPI m = getMarket();
        // 空间站行业选择权限：地壳破碎仅限行星站、水体发射仅限采矿站（其余改造行业不能在空间站建造）。
        if (m != null && isStationMarket(m) && !allowedOnThisStation(getId(), m)) return false;
        if (ID_WATER_LAUNCHER.equals(getId()) && !isStationMarket(m) && !canLaunchWater(m)) {
            return false;
        }
        // The equatorial accelerator needs the high gravity condition; a null market skips this
        // check.
        if (ID_EQUATORIAL_ACCELERATOR.equals(getId())
                && m != null && !m.hasCondition(Conditions.HIGH_GRAVITY)) {
            return false;
        }
        return super.isAvailableToBuild();
    }

    @Override
    public String getUnavailableReason() {
        MarketAPI m = getMarket();
        // The checks repeat isAvailableToBuild in the same order, so the reason shown matches the
        // first check that failed.
        if (m != null && isStationMarket(m) && !allowedOnThisStation(getId(), m)) {
            return "地貌改造设施需要行星地表与地壳，基本不能在空间站上建造"
                    + "（例外：行星站可建地壳破碎装置、采矿站可建水体发射）。";
        }
        if (ID_WATER_LAUNCHER.equals(getId()) && !isStationMarket(m) && !canLaunchWater(m)) {
            return "只能建造在冰封、冰火山或海洋行星上：需要就近的冰质天体或液态水来源。";
        }
        if (ID_EQUATORIAL_ACCELERATOR.equals(getId())
                && m != null && !m.hasCondition(Conditions.HIGH_GRAVITY)) {
            return "该行星不是高重力世界，没有需要抵消的重力。";
        }
        return super.getUnavailableReason();
    }

    // ------------------------------------------------------------------
    // Station industry selectability. Terraforming facilities are blocked
    // on stations, with two exceptions:
    //   - the crust fracturer may be built on a planetary station, and
    //   - the water-body launcher may be built on a mining station.
    // ------------------------------------------------------------------

    /** Whitelist: on a station only these industry ids are buildable. */
    private static boolean allowedOnThisStation(String industryId, MarketAPI m) {
        // Station kind comes from market memory. A missing or unrecognised kind, including null,
        // allows no terraforming industry at all.
        String kind = stationKindOf(m);
        if (asihn_SiphonStation.KIND_PLANET.equals(kind))  return ID_CRUST_FRACTURER.equals(industryId);
        if (asihn_SiphonStation.KIND_MINING.equals(kind))  return ID_WATER_LAUNCHER.equals(industryId);
        return false; // other station kinds: no terraforming industries
    }

    private static boolean isStationMarket(MarketAPI m) {
        return asihn_StationEnvironment.isStationMarket(m);
    }

    private static String stationKindOf(MarketAPI m) {
        // Reads memory without forcing an update. A value that is missing or not a String is
        // treated as no kind.
        if (m == null || m.getMemoryWithoutUpdate() == null) return null;
        Object v = m.getMemoryWithoutUpdate().get(MEM_STATION_KIND);
        return (v instanceof String) ? (String) v : null;
    }

    /** Water launcher needs a source of ice or surface water. */
    private static boolean canLaunchWater(MarketAPI m) {
        // A null market is allowed. Otherwise any one of ice, cryovolcanic, water or water surface
        // is enough.
        if (m == null) return true;
        return m.hasCondition(Conditions.ICE) || m.hasCondition(Conditions.CRYOVOLCANIC)
                || m.hasCondition(Conditions.WATER) || m.hasCondition(Conditions.WATER_SURFACE);
    }
}
