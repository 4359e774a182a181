/*
 * Decides where the player fleet may place one of four kinds of player-owned station, and then
 * builds it. findTargets gathers gas giants, nebula terrain and a free-floating fleet-position
 * spot in the current star system. getBlockingReason returns the first rule a chosen Target
 * breaks, and it checks cargo against costFor last. build charges that same cost, then either
 * spawns and orbits a new custom entity or takes over an abandoned one, and hands it to
 * createStationMarket. Costs come from the megastructure loader or the constants here, then pass
 * through settings overrides, so the check and the charge always agree.
 */
package data.scripts.stations;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.submarkets.StoragePlugin;
import com.fs.starfarer.api.impl.campaign.terrain.NebulaTerrainPlugin;
import com.fs.starfarer.api.util.Misc;

import data.scripts.asihn_Settings;
import data.scripts.megastructure.asihn_MegastructureLoader;
import data.scripts.terraforming.asihn_ResourceTiers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 虹吸站 / 采矿站建造核心逻辑（空间站级）。
 */
public class asihn_SiphonStation {

    /**
     * Custom entity type for siphon stations; build chooses separate type strings for mining and
     * planet stations.
     */
    public static final String TYPE_STATION = "asihn_siphon_station_small";
    /**
     * Tag put on siphon entities; hasStationAlready looks only for this tag when deciding whether
     * a host is already taken.
     */
    public static final String TAG = "asihn_siphon";
    /**
     * Memory key set to true on every market that createStationMarket makes.
     */
    public static final String MEM_STATION_MARKET = "$asihn_station_market";
    public static final String MEM_STATION_KIND = "$asihn_station_kind"; // "siphon" | "mining" | "colonize" | "planet"

    /**
     * Condition id added to each new market only while the cramped-quarters setting is on.
     */
    public static final String CONDITION_CRAMPED = "asihn_cramped_quarters";

    /**
     * Largest allowed gap between fleet and host surface for siphon hosts: stored distance minus
     * host radius must not exceed this, so a 300-radius giant accepts a stored distance up to 550.
     */
    public static final float MAX_DISTANCE = 250f;
    private static final float ORBIT_OFFSET = 50f;        // 默认轨道半径偏移
    /**
     * A moon orbiting the host closer than host radius plus this margin blocks the station; for a
     * 200-radius host, any moon with orbit radius under 450 blocks.
     */
    private static final float BLOCKING_MOON_MARGIN = 250f;
    /**
     * Hosts with this many moons or more are refused; this is checked after the blocking-moon
     * test.
     */
    private static final int MAX_MOONS = 4;

    /** 建造材料（vanilla commodity ids） */
    public static final String COST_METALS = "metals";
    /**
     * These ids are counted by checkCosts through qty and removed by chargeCosts, so both sides
     * read the same commodities.
     */
    public static final String COST_RARE_METALS = "rare_metals";
    public static final String COST_CREW = "crew";
    public static final String COST_MACHINERY = "heavy_machinery";

    /**
     * Immutable bundle of the five build prices, read field by field by checkCosts and
     * chargeCosts.
     */
    public static final class StationCost {
        public final int credits, metals, rareMetals, crew, machinery;
        public StationCost(int credits, int metals, int rareMetals, int crew, int machinery) {
            this.credits = credits;
            this.metals = metals;
            this.rareMetals = rareMetals;
            this.crew = crew;
            this.machinery = machinery;
        }
    }

    /** 虹吸站建造成本 */
    public static final StationCost SIPHON_COST   = new StationCost(50000, 300, 100, 500, 200);
    /** 采矿站建造成本 */
    public static final StationCost MINING_COST   = new StationCost(50000, 500, 50, 300, 400);
    /** 废弃空间站殖民成本 */
    public static final StationCost COLONIZE_COST = new StationCost(25000, 150, 50, 250, 100);

    /** 行星空间站成本 */
    public static final StationCost PLANET_COST    = new StationCost(75000, 800, 150, 800, 500);

    /** 返回某站点类型的最终建造成本（基础成本 + 设置中的覆写）。 */
    public static StationCost costFor(String kind) {
        // The base comes from the loader or a constant, and then settings may override each field.
        StationCost base = baseFor(kind);
        return withSettings(kind, base);
    }

    /**
     * 基础成本来源：
     *   1. asihn_MegastructureLoader 中配置的该类型成本（至少 5 项）优先
     *   2. 否则回退到 Java 常量
     */
    public static StationCost baseFor(String kind) {
        // The loader may return null or a short array; only arrays of five or more are used, read
        // as credits, metals, rare metals, crew, machinery, and any extra entries are ignored.
        int[] arr = asihn_MegastructureLoader.stationCost(kind);
        if (arr != null && arr.length >= 5) {
            return new StationCost(arr[0], arr[1], arr[2], arr[3], arr[4]);
        }
        // Any other kind, including null, falls back to the siphon price.
        if (KIND_MINING.equals(kind))   return MINING_COST;
        if (KIND_COLONIZE.equals(kind)) return COLONIZE_COST;
        if (KIND_PLANET.equals(kind))   return PLANET_COST;
        return SIPHON_COST;
    }

    /**
     * 把设置中的各项成本覆写应用到基础成本上；全部未变时返回原对象。
     */
    private static StationCost withSettings(String kind, StationCost base) {
        if (base == null) return null;
        // Each field is read from settings by kind and field name with the base value as default;
        // the last argument is 100,000,000 for credits and 1,000,000 for each material.
        int credits  = asihn_Settings.stationCost(kind, "credits", base.credits,    100_000_000);
        int metals   = asihn_Settings.stationCost(kind, "metals",  base.metals,     1_000_000);
        int rare     = asihn_Settings.stationCost(kind, "rare",    base.rareMetals, 1_000_000);
        int crew     = asihn_Settings.stationCost(kind, "crew",    base.crew,       1_000_000);
        int machine  = asihn_Settings.stationCost(kind, "machinery", base.machinery, 1_000_000);
        // When no field changed, the same base object is returned, so constants or the
        // loader-built object are reused as they are.
        if (credits == base.credits && metals == base.metals && rare == base.rareMetals
                && crew == base.crew && machine == base.machinery) return base;
        return new StationCost(credits, metals, rare, crew, machine);
    }

    /**
     * Holds only static helpers; no instances are made.
     */
    private asihn_SiphonStation() {}

    /** 可选目标。kind: "siphon"（气态行星/星云挂载） | "mining"（小行星带/场挂载） | "colonize"（废弃空间站殖民） | "planet"（行星轨道站） */
    public static class Target {
        public final SectorEntityToken host;   // 行星 / terrain token；free-floating 时为 null（星云区）
        /**
         * True for nebula terrain hosts and for the free-floating spot; volatilesConditionFor and
         * the poor_light condition read it.
         */
        public final boolean nebula;
        public final String name;
        /**
         * Distance from the player fleet when the target was made; the free-floating spot stores
         * zero.
         */
        public final float distance;
        public final boolean freeFloating;      // true = 星云内漂浮，不挂行星
        public final String kind;               // "siphon" | "mining" | "colonize" | "planet"
        public final float orbitRadius;
        public final float orbitPeriod;

        /**
         * Always makes a siphon target; a host of radius 300 gives orbit radius 350 and period 35,
         * while a null host gets zero for both.
         */
        public Target(SectorEntityToken host, boolean nebula, String name, float distance) {
            this(host, nebula, name, distance, KIND_SIPHON,
                    host != null ? host.getRadius() + ORBIT_OFFSET : 0f,
                    host != null ? (host.getRadius() + ORBIT_OFFSET) / 10f : 0f);
        }
        public Target(SectorEntityToken host, boolean nebula, String name, float distance,
                      String kind, float orbitRadius, float orbitPeriod) {
            this.host = host; this.nebula = nebula; this.name = name; this.distance = distance;
            // freeFloating depends on host alone, so any kind created with a null host counts as
            // free-floating.
            this.freeFloating = (host == null);
            this.kind = kind;
            this.orbitRadius = orbitRadius; this.orbitPeriod = orbitPeriod;
        }

        /**
         * The key joins kind and host id, so one host can appear once per kind, and all
         * free-floating targets of one kind share a single key.
         */
        public String getKey() {
            return kind + ":" + (host != null ? host.getId() : KEY_FLEET_POSITION);
        }
    }

    public static final String KEY_FLEET_POSITION = "@asihn_fleet_position";
    private static final String STATION_MARKET_SUFFIX = " Siphon Station";
    public static final String KIND_SIPHON = "siphon";
    public static final String KIND_MINING = "mining";
    public static final String KIND_COLONIZE = "colonize";
    public static final String KIND_PLANET = "planet";

    /** 查找玩家当前星系可建造的目标 */
    public static List<Target> findTargets() {
        // Returns an empty list, never null, when there is no player fleet or the fleet is not
        // inside a star system.
        List<Target> out = new ArrayList<>();

        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (pf == null) return out;

        LocationAPI loc = pf.getContainingLocation();
        if (!(loc instanceof StarSystemAPI)) return out;
        StarSystemAPI system = (StarSystemAPI) loc;

        // 遍历气态行星（虹吸站主目标）
        List<PlanetAPI> planets = loc.getPlanets();
        for (PlanetAPI p : planets) {
            if (p == null) continue;
            // Only gas giants become planet hosts here, and all get kind siphon through the short
            // constructor.
            if (!p.isGasGiant()) continue;
            out.add(new Target(p, false, p.getName(), Misc.getDistance(p, pf)));
        }

        // 星云地形：全星系星云只记录存在，其余星云地形作为挂载目标
        int systemwideNebulaTerrainCount = 0;
        List<CampaignTerrainAPI> terrains = loc.getTerrainCopy();
        for (CampaignTerrainAPI t : terrains) {
            if (t == null) continue;
            String type = t.getType();
            // Terrain counts as nebula by plugin class, by a type containing nebula, or by a
            // plugin class name containing it, so any of the three is enough.
            boolean isNebula = (t.getPlugin() instanceof NebulaTerrainPlugin)
                    || (type != null && type.toLowerCase().contains("nebula"))
                    || (t.getPlugin() != null && t.getPlugin().getClass().getSimpleName().toLowerCase().contains("nebula"));
            if (isNebula) {
                // System-wide nebula terrain is never offered as a host; it only counts toward
                // adding the free-floating spot below.
                if (isSystemwideNebulaTerrain(t)) {
                    systemwideNebulaTerrainCount++;
                    continue;
                }
                // Falls back to the location name when the terrain has no type.
                String tname = (type != null ? type : loc.getName());
                out.add(new Target(t, true, tname, Misc.getDistance(t, pf)));
            }
        }

        // 星系本身是星云或存在全星系星云地形时，以舰队位置作为漂浮目标
        if (systemIsNebula(system) || systemwideNebulaTerrainCount > 0) {
            // At most one free-floating target is added, at distance zero and named after the
            // system.
            out.add(new Target(null, true, loc.getName(), 0f));
        }

        // 气态行星优先，其余按距离排序
        out.sort((a, b) -> {
            // Gas-giant hosts sort first, and then the rest by ascending distance, so the
            // free-floating spot at zero leads the non-gas entries.
            boolean aIsGas = a.host instanceof PlanetAPI && ((PlanetAPI) a.host).isGasGiant();
            boolean bIsGas = b.host instanceof PlanetAPI && ((PlanetAPI) b.host).isGasGiant();
            if (aIsGas != bIsGas) return aIsGas ? -1 : 1;
            return Float.compare(a.distance, b.distance);
        });

        return out;
    }

    /**
     * Terrain is system-wide when its type equals nebula ignoring case, or when its radius is at
     * least 2000; a radius lookup that throws counts as not system-wide.
     */
    public static boolean isSystemwideNebulaTerrain(CampaignTerrainAPI t) {
        if (t == null) return false;
        String type = t.getType();
        if (type != null && "nebula".equalsIgnoreCase(type)) return true;
        try {
            return t.getRadius() >= 2000f;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 判定玩家舰队当前位置是否在星云里 */
    public static boolean fleetInNebula() {
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (pf == null) return false;

        LocationAPI loc = pf.getContainingLocation();
        // A location flagged as nebula answers true at once; otherwise the result comes from the
        // stat-modifier check.
        if (loc != null && loc.isNebula()) return true;

        return fleetInsideNebulaCloud();
    }

    /** 通过舰队被侦测范围上的 nebula_stat_mod_1 修正判断舰队是否身处星云中。 */
    public static boolean fleetInsideNebulaCloud() {
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (pf == null || pf.getStats() == null) return false;
        try {
            // True when the detected-range stat has a multiplier registered under that id; any
            // exception along the chain yields false.
            return pf.getStats().getDetectedRangeMod().getMultBonuses().containsKey("nebula_stat_mod_1");
        } catch (Throwable ignored) { return false; }
    }

    /** 判定星系本身是否为星云星系，或带有全星系星云。 */
    public static boolean systemIsNebula(StarSystemAPI system) {
        if (system == null) return false;
        if (system.isNebula()) return true;
        try {
            // Boolean.TRUE.equals treats a null answer as false, and any throw is swallowed, so
            // the method then falls through to false.
            if (Boolean.TRUE.equals(system.hasSystemwideNebula())) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    public static boolean systemIsNebula(SectorEntityToken token) {
        if (token == null) return false;
        // Tokens outside a star system are never treated as nebula.
        if (token.getContainingLocation() instanceof StarSystemAPI) {
            return systemIsNebula((StarSystemAPI) token.getContainingLocation());
        }
        return false;
    }

    /** 判定玩家所在 location 是否 nebula */
    public static boolean locationIsNebula() {
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (pf == null) return false;
        LocationAPI loc = pf.getContainingLocation();
        // Unlike fleetInNebula, this ignores nebula clouds inside a normal system and checks only
        // the location flag.
        return loc != null && loc.isNebula();
    }

    /** 判定一个 Target 是否可建造；返回 null 表示可建造，否则为阻止原因字符串 */
    public static String getBlockingReason(Target target) {
        // Rules are tried in a fixed order and the first failure is returned, so costs are checked
        // only after every placement rule passes.
        if (target == null) return "没有可用的目标";

        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (pf == null) return "没有舰队";

        // ===== 采矿站分支：位置锁定 + 数量上限（按 asihn_Settings.miningMaxPerSystem 读取） =====
        if (KIND_MINING.equals(target.kind)) {
            // Mining placement depends on where the fleet is; target.host is not read in this
            // branch.
            StarSystemAPI sys = pf.getStarSystem();
            if (sys == null) return "必须在星系内建造";
            if (!asihn_MiningStation.fleetInAsteroidTerrain()) {
                return "舰队必须停在小行星带或小行星场里";
            }
            if (sys.getJumpPoints().isEmpty()) return "该星系没有跳跃点，无法建造";
            if (sys.hasTag("system_abyssal")) return "深渊星系无法建造";
            // Any jump point within 300 units of the fleet blocks the build.
            for (JumpPointAPI jp : (List<JumpPointAPI>) sys.getEntities(JumpPointAPI.class)) {
                if (Misc.getDistance(pf, jp) < 300f) return "离跳跃点太近（需至少 300）";
            }
            int max = asihn_Settings.miningMaxPerSystem();
            // Uses >=, so a limit of 2 refuses the third mining station in the system.
            if (asihn_MiningStation.countMiningStations(sys) >= max) {
                return "本星系的采矿站已达上限（" + max + "）";
            }
            return checkCosts(pf, KIND_MINING);
        }

        // ===== 行星空间站分支：只能建在玩家持有的行星轨道上 =====
        if (KIND_PLANET.equals(target.kind)) {
            StarSystemAPI sys = pf.getStarSystem();
            if (sys == null) return "必须在星系内建造";
            if (!(target.host instanceof PlanetAPI)) return "目标不是行星";
            PlanetAPI planet = (PlanetAPI) target.host;
            if (sys.getJumpPoints().isEmpty()) return "该星系没有跳跃点，无法建造";
            if (sys.hasTag("system_abyssal")) return "深渊星系无法建造";
            if (!asihn_PlanetStation.isPlayerHeld(planet)) return "只能在自己殖民的行星轨道上建造";
            // 玩家舰队到行星地表的高度（海拔）
            float alt = target.distance - planet.getRadius();
            if (alt > 500f) return "距离过远（离地表 " + (int)alt + "，需不超过 500）";
            // Orbit clearance and the per-planet count for this kind come from asihn_PlanetStation
            // instead of the moon checks used for siphon hosts.
            String blocker = asihn_PlanetStation.orbitBlockingReason(planet);
            if (blocker != null) return blocker;
            int max = asihn_Settings.planetStationMaxPerPlanet();
            if (asihn_PlanetStation.countPlanetStations(planet) >= max) {
                return "该行星的轨道站已达上限（" + max + "）";
            }
            return checkCosts(pf, KIND_PLANET);
        }

        // ===== 废弃空间站殖民分支 =====
        if (KIND_COLONIZE.equals(target.kind)) {
            StarSystemAPI sys = pf.getStarSystem();
            if (sys == null) return "必须在星系内进行殖民";
            SectorEntityToken host = target.host;
            if (host == null) return "没有可殖民的废弃空间站";
            if (sys.getJumpPoints().isEmpty()) return "该星系没有跳跃点，无法殖民";
            if (sys.hasTag("system_abyssal")) return "深渊星系无法殖民";
            MarketAPI hMarket = host.getMarket();
            if (hMarket == null) return "该站没有市场数据，无法殖民";
            // The host must still carry abandoned_station and belong to neutral; either failure
            // stops colonizing.
            if (!hMarket.hasCondition("abandoned_station")) return "该站不是废弃状态";
            if (!"neutral".equals(hMarket.getFactionId())) return "该站已被其他势力占据";
            // Compares the raw stored distance, not an altitude above the surface as the other
            // kinds do.
            if (target.distance > 400f) return "距离过远（" + (int) target.distance + "，需不超过 400）";
            return checkCosts(pf, KIND_COLONIZE);
        }

        // 1) free-floating（星云区）：不做距离检测
        if (target.freeFloating) {
            LocationAPI loc = pf.getContainingLocation();
            if (loc == null) return "没有所在地点";
            if (loc instanceof StarSystemAPI) {
                StarSystemAPI s = (StarSystemAPI) loc;
                if (s.getJumpPoints().isEmpty()) return "该星系没有跳跃点，无法建造";
                if (s.hasTag("system_abyssal")) return "深渊星系无法建造";
            }
            return checkCosts(pf, target.kind);
        }

        // 2) 行星 / star orbit 挂接：距离检测 + star 判定
        SectorEntityToken host = target.host;
        // Host is non-null here because every null host took the free-floating branch above.
        StarSystemAPI sys = host.getStarSystem();
        if (sys == null) return "目标不在星系里";

        // A star host skips both the altitude limit and the two moon checks.
        boolean hostIsStar = (host instanceof PlanetAPI) && ((PlanetAPI) host).isStar();
        // 恒星跳过距离与卫星检测
        if (!hostIsStar) {
            float alt = target.distance - host.getRadius();
            // A 300-radius host at stored distance 600 gives altitude 300, above 250, so the
            // target is refused.
            if (alt > MAX_DISTANCE) {
                return "距离过远（离地表 " + (int) alt + "，需不超过 " + (int) MAX_DISTANCE + "）";
            }
        }

        // 3) 跳跃点 / 深渊
        if (sys.getJumpPoints().isEmpty()) return "该星系没有跳跃点，无法建造";
        if (sys.hasTag("system_abyssal")) return "深渊星系无法建造";

        // 4) 已有虹吸站
        if (hasStationAlready(host)) return "该目标上已经有一座虹吸站";

        // 5) 卫星太靠近预定轨道（恒星不判定）
        if (!hostIsStar) {
            PlanetAPI blockingMoon = getMoonBlockingStation(host);
            if (blockingMoon != null) {
                return blockingMoon.getName() + " 太靠近预定轨道";
            }
            // 6) 卫星数已满
            if (getMoonCount(host) >= MAX_MOONS) {
                return "该行星卫星过多，无法建立稳定轨道";
            }
        }

        // 7) 势力检查：只允许玩家所有、中立或与舰队同势力的目标
        MarketAPI market = host.getMarket();
        // Hosts without a market skip the faction check entirely.
        if (market != null) {
            String fid = market.getFactionId();
            // Accepted owners are the player, neutral, or the same faction id as the fleet.
            boolean ok = market.isPlayerOwned()
                    || "neutral".equals(fid)
                    || (pf.getFaction() != null && pf.getFaction().getId().equals(fid));
            if (!ok) return "目标属于其他势力：" + market.getFaction().getDisplayName();
        }

        return checkCosts(pf, target.kind);
    }

    /**
     * Checks credits and then each material in the same order chargeCosts removes them, reporting
     * the first shortfall with the needed amount; null means everything is covered.
     */
    private static String checkCosts(CampaignFleetAPI pf, String kind) {
        CargoAPI cargo = pf.getCargo();
        if (cargo == null) return "无法读取货舱";
        // Goes through costFor, so settings overrides apply here exactly as they do in
        // chargeCosts.
        StationCost c = costFor(kind);
        if (cargo.getCredits().get() < c.credits) return "信用点不足（需要 " + c.credits + "）";
        if (qty(cargo, COST_METALS) < c.metals) return "金属不足（需要 " + c.metals + "）";
        if (qty(cargo, COST_RARE_METALS) < c.rareMetals) return "稀有金属不足（需要 " + c.rareMetals + "）";
        if (qty(cargo, COST_CREW) < c.crew) return "船员不足（需要 " + c.crew + "）";
        if (qty(cargo, COST_MACHINERY) < c.machinery) return "重型机械不足（需要 " + c.machinery + "）";
        return null;
    }

    /** 实际执行建造（扣材料 + 生成 station entity + 创建 market）。成功返回 true */
    public static boolean build(Target target) {
        // Does not call getBlockingReason itself, so callers must check the target first; planet
        // targets are cast to PlanetAPI below.
        if (target == null) return false;
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (pf == null) return false;
        CargoAPI cargo = pf.getCargo();
        if (cargo == null) return false;

        // colonize：接管现有废弃站，不新建 entity
        if (KIND_COLONIZE.equals(target.kind)) {
            // Colonize charges its own cost and reuses the existing entity; the result is whatever
            // colonize returns.
            chargeCosts(cargo, KIND_COLONIZE);
            return colonize(target, pf);
        }

        // Costs are removed before any entity is created.
        chargeCosts(cargo, target.kind);

        boolean isMining = KIND_MINING.equals(target.kind);
        boolean isPlanet = KIND_PLANET.equals(target.kind);
        // Type and tag follow the kind, and anything that is neither mining nor planet is built as
        // a siphon station.
        String type = isMining ? "asihn_mining_station_small"
                : (isPlanet ? "asihn_planet_station_small" : TYPE_STATION);
        String tag = isMining ? "asihn_mining"
                : (isPlanet ? "asihn_planet" : TAG);
        // The entity faction follows the fleet's faction, defaulting to player; the market is
        // always set to player later.
        String fid = (pf.getFaction() != null) ? pf.getFaction().getId() : "player";
        String stationName;
        String id;
        if (isPlanet) {
            // 行星站名由 asihn_PlanetStation 决定；id 用 asihn_planet_<ts> 前缀
            stationName = asihn_PlanetStation.stationNameFor((PlanetAPI) target.host);
            // Ids end in the current time in milliseconds to tell builds apart.
            id = "asihn_planet_" + System.currentTimeMillis();
        } else {
            String suffix = isMining ? " Mining Station" : STATION_MARKET_SUFFIX;
            stationName = target.name + suffix;
            id = (isMining ? "asihn_mining_" : "asihn_siphon_") + System.currentTimeMillis();
        }

        SectorEntityToken station;
        if (target.freeFloating) {
            // free-floating：放在玩家当前 location，位置 = 舰队位置
            LocationAPI loc = pf.getContainingLocation();
            if (loc == null) return false;
            station = loc.addCustomEntity(id, stationName, type, fid);
            if (station == null) return false;
            station.addTag(tag);
            // A free-floating entity gets no orbit; it is placed by copying the fleet's current
            // coordinates.
            station.getLocation().set(pf.getLocation());
        } else {
            StarSystemAPI sys = target.host.getStarSystem();
            if (sys == null) return false;
            station = sys.addCustomEntity(id, stationName, type, fid);
            if (station == null) return false;
            station.addTag(tag);
            if (isPlanet) {
                // 行星站：轨道角度由 asihn_PlanetStation 决定
                PlanetAPI hostPlanet = (PlanetAPI) target.host;
                station.setCircularOrbitPointingDown(
                        hostPlanet,
                        asihn_PlanetStation.orbitAngleFor(hostPlanet, pf),
                        target.orbitRadius,
                        target.orbitPeriod);
            } else {
                // The orbit starts at the fleet's angle as seen from the host, so the station
                // appears on the fleet's side.
                station.setCircularOrbitPointingDown(
                        target.host,
                        angleFrom(pf, target.host),
                        target.orbitRadius,
                        target.orbitPeriod);
            }
        }

        // 创建玩家所有的 market
        // 采矿站会把 mining 行业放进 construction queue
        createStationMarket(station, stationName, target);

        Global.getSoundPlayer().playUISound("ui_build_industry", 1f, 1f);
        if (isMining) {
            Global.getLogger(asihn_SiphonStation.class).info(
                "采矿站已建造：" + stationName + "（" + target.name
                    + "，矿石等级 " + asihn_MiningStation.resourceLevelName(station.getStarSystem()) + "）");
        } else if (isPlanet) {
            Global.getLogger(asihn_SiphonStation.class).info(
                "行星站已建造：" + stationName + "（行星 " + target.name + "）");
        } else {
            Global.getLogger(asihn_SiphonStation.class).info(
                "虹吸站已建造：" + stationName + "（目标 " + target.name
                    + (target.nebula ? "，星云" : "，气态巨行星") + "）");
        }
        return true;
    }

    /**
     * 把一座中立废弃站转为玩家所有：
     * 1. 记下原废弃市场的 storage 库存
     * 2. 把旧市场从经济中移除
     * 3. 站点 entity 改为玩家阵营
     * 4. 以站点原名重建一个玩家市场
     * 5. 原 storage 的物资与封存舰船交给玩家舰队
     */
    private static boolean colonize(Target target, CampaignFleetAPI pf) {
        // The target host is the abandoned station itself; its existing market, if any, is
        // replaced.
        SectorEntityToken host = target.host;
        if (host == null) return false;
        MarketAPI oldMarket = host.getMarket();

        // 1. 捕获原废弃市场的 storage 库存（先于一切破坏性操作）
        CargoAPI savedCargo = null;
        if (oldMarket != null && oldMarket.getSubmarket("storage") != null) {
            savedCargo = oldMarket.getSubmarket("storage").getCargo();
        }

        // 2. 把旧站市场从经济中移除，避免和新市场并存
        try {
            // Removal happens only if the economy still lists the old market, and a failure is
            // logged without stopping the takeover.
            if (oldMarket != null && Global.getSector().getEconomy().getMarketsCopy().contains(oldMarket)) {
                Global.getSector().getEconomy().removeMarket(oldMarket);
            }
        } catch (Throwable ex) {
            Global.getLogger(asihn_SiphonStation.class).warn(
                    "移除旧的废弃站市场失败，继续殖民（新市场仍会建）", ex);
        }

        // 3. 翻转 host entity 到玩家阵营，并替换描述与交互图
        host.setFaction(pf.getFaction() != null ? pf.getFaction().getId() : "player");
        host.setCustomDescriptionId("orbital_station_default");
        host.setInteractionImage("illustrations", "orbital_construction");
        // Clearing this memory flag marks the entity as no longer abandoned.
        host.getMemoryWithoutUpdate().set("$abandonedStation", false);

        // 4. 用 host 自身的站名作为新市场名
        String stationName = host.getName();

        // 5. 创建新市场
        createStationMarket(host, stationName, target);

        // 6. 原废弃市场 storage 的物资放进玩家舰队货舱，封存舰船并入玩家舰队
        if (savedCargo != null && !savedCargo.isEmpty()) {
            // The saved storage contents go into the fleet cargo, and then any mothballed ships
            // held there join the fleet in priority order.
            pf.getCargo().addAll(savedCargo);
            FleetDataAPI mothballed = savedCargo.getMothballedShips();
            if (mothballed != null) {
                for (FleetMemberAPI m : mothballed.getMembersInPriorityOrder()) {
                    pf.getFleetData().addFleetMember(m);
                }
            }
        }

        Global.getSoundPlayer().playUISound("ui_build_industry", 1f, 1f);
        Global.getLogger(asihn_SiphonStation.class).info(
                "已殖民废弃空间站：" + stationName + "（原废弃市场 "
                        + (oldMarket != null ? oldMarket.getId() : "无") + "）");
        return true;
    }

    /**
     * Builds a size-3 player market for the anchor, adds conditions by kind, queues spaceport and
     * possibly mining, registers it, then adds submarkets and two transient scripts; a null target
     * is treated as siphon.
     */
    private static MarketAPI createStationMarket(SectorEntityToken anchor, String stationName, Target target) {
        String kind = target != null ? target.kind : KIND_SIPHON;
        boolean isMining = KIND_MINING.equals(kind);
        boolean isColonize = KIND_COLONIZE.equals(kind);
        boolean isPlanet = KIND_PLANET.equals(kind);
        // 市场 id 前缀：殖民站、行星站各自独立，其余（虹吸 / 采矿）共用 asihn_siphon_market_
        String prefix = isColonize ? "asihn_colonized_market_"
                : (isPlanet ? "asihn_planet_market_" : "asihn_siphon_market_");
        // Siphon and mining markets share one prefix, and the millisecond suffix keeps their ids
        // apart.
        String id = prefix + System.currentTimeMillis();
        MarketAPI market = Global.getFactory().createMarket(
                id, stationName,
                3
        );
        market.setSize(3);
        market.setSurveyLevel(MarketAPI.SurveyLevel.FULL);
        market.setPrimaryEntity(anchor);
        market.setFactionId("player");
        market.setPlayerOwned(true);
        // These two memory entries mark a market as one of these stations and record which kind it
        // is.
        market.getMemoryWithoutUpdate().set(MEM_STATION_MARKET, true);
        market.getMemoryWithoutUpdate().set(MEM_STATION_KIND, kind);

        // 是否在建造队列中加入 mining 行业
        boolean hasMiningIndustry = isMining;
        // Every kind gets population_3, matching the size of 3 set above.
        market.addCondition("population_3");
        if (isMining) {
            // 采矿站：矿石按锚定位置的等级分配
            int tier = asihn_MiningStation.resourceIndex(anchor.getStarSystem());
            market.addCondition(asihn_ResourceTiers.ORE[tier]);
            market.addCondition(asihn_ResourceTiers.RARE_ORE[tier]);
        } else if (isColonize) {
            // 殖民站：按原废弃站的来源类型分配资源条件
            String sourceKind = asihn_AbandonedStation.sourceKind(anchor);
            // The recorded source kind decides the resources; any other source gets no resource
            // condition and no mining queue.
            if (KIND_MINING.equals(sourceKind)) {
                int tier = asihn_MiningStation.resourceIndex(anchor.getStarSystem());
                market.addCondition(asihn_ResourceTiers.ORE[tier]);
                market.addCondition(asihn_ResourceTiers.RARE_ORE[tier]);
                hasMiningIndustry = true;
            } else if (KIND_SIPHON.equals(sourceKind)) {
                int origVolLevel = volatilesIndex(anchor.getOrbitFocus());
                // A focus at volatiles index 2 gives index 1, while a focus at index 0 or with
                // none (-1) both give index 0.
                int tier = Math.max(origVolLevel - 1, 0);   // 比轨道中心低一级
                market.addCondition(asihn_ResourceTiers.VOLATILES[tier]);
                hasMiningIndustry = true;
            }
            // 无大气（被压制）+ 空间站环境
            market.addCondition("no_atmosphere");
            // no_atmosphere is added and then suppressed, so the condition is on the market but
            // suppressed.
            market.suppressCondition("no_atmosphere");
            market.addCondition("asihn_station_environment");
        } else if (isPlanet) {
            // 行星站：与殖民站相同的环境条件
            market.addCondition("no_atmosphere");
            market.suppressCondition("no_atmosphere");
            market.addCondition("asihn_station_environment");
        } else {
            // 虹吸站：按目标的 volatiles 等级映射一档
            String volCondition = volatilesConditionFor(target);
            // Siphon and free-floating targets always get exactly one volatiles condition from
            // volatilesConditionFor.
            market.addCondition(volCondition);
            // 星云目标额外加 poor_light
            if (target != null && target.nebula) {
                market.addCondition("poor_light");
            }
        }

        // 紧凑环境 debuff（设置中可关）
        if (asihn_Settings.crampedQuartersEnabled()) {
            market.addCondition(CONDITION_CRAMPED);
        }

        // 行业：population + 建造队列中的 spaceport
        market.addIndustry("population");
        // Spaceport is queued rather than added, so it is built over time, and mining, when
        // wanted, is queued after it.
        market.getConstructionQueue().addToEnd("spaceport", 0);

        if (hasMiningIndustry) {
            market.getConstructionQueue().addToEnd("mining", 0);
        }

        // 挂接到 anchor
        anchor.setMarket(market);
        Global.getSector().getEconomy().addMarket(market, true);

        // 仓储
        market.addSubmarket("storage");
        // 殖民站和行星站的仓储直接免费开放
        if (isColonize || isPlanet) {
            // Storage on colonized and planet stations is marked as already paid to unlock; a
            // failure only logs a warning.
            try {
                if (market.getSubmarket("storage") != null
                        && market.getSubmarket("storage").getPlugin() instanceof StoragePlugin) {
                    ((StoragePlugin) market.getSubmarket("storage").getPlugin())
                            .setPlayerPaidToUnlock(true);
                }
            } catch (Throwable ex) {
                Global.getLogger(asihn_SiphonStation.class).warn(
                        "设置仓储免费开放失败（不影响站点）", ex);
            }
        }
        // 本地资源市场
        market.addSubmarket("local_resources");

        // Every market created adds its own pair of transient scripts, the second bound to this
        // market.
        Global.getSector().addTransientScript(new asihn_PlayerFactionSetupScript());
        Global.getSector().addTransientScript(new asihn_NewStationInteractionScript(market));

        return market;
    }

    /** 检查该 anchor 上是否已经有 tag=asihn_siphon 的 station entity */
    private static boolean hasStationAlready(SectorEntityToken anchor) {
        // Scans every entity in the anchor's system for TAG with a matching orbit focus; anchors
        // outside a system never count as occupied.
        if (anchor == null || anchor.getStarSystem() == null) return false;
        for (SectorEntityToken e : anchor.getStarSystem().getAllEntities()) {
            if (e == null) continue;
            if (e.hasTag(TAG)) {
                SectorEntityToken focus = e.getOrbitFocus();
                if (focus != null && focus.equals(anchor)) return true;
            }
        }
        return false;
    }

    /** 返回轨道半径小于预留范围、会挡住站点轨道的卫星；没有则返回 null */
    private static PlanetAPI getMoonBlockingStation(SectorEntityToken anchor) {
        StarSystemAPI sys = anchor.getStarSystem();
        if (sys == null) return null;
        for (PlanetAPI p : sys.getPlanets()) {
            if (p.getOrbitFocus() == null) continue;
            if (p.isStar()) continue;
            // Only non-star planets orbiting this anchor are considered, and the first one inside
            // the margin is returned in list order.
            if (!p.getOrbitFocus().equals(anchor)) continue;
            if (p.getCircularOrbitRadius() < anchor.getRadius() + BLOCKING_MOON_MARGIN) {
                return p;
            }
        }
        return null;
    }

    /** 统计绕该天体运行的非恒星行星（卫星）数量 */
    private static int getMoonCount(SectorEntityToken anchor) {
        StarSystemAPI sys = anchor.getStarSystem();
        if (sys == null) return 0;
        // Counts every non-star planet orbiting the anchor, whatever its orbit radius.
        int count = 0;
        for (PlanetAPI p : sys.getPlanets()) {
            if (p.isStar()) continue;
            if (p.getOrbitFocus() == null) continue;
            if (!p.getOrbitFocus().equals(anchor)) continue;
            count++;
        }
        return count;
    }

    /** 为新站点分配 volatiles 条件（气态行星目标比行星自身低一级） */
    public static String volatilesConditionFor(Target target) {
        // Null targets and nebula terrain get trace, free-floating spots get abundant, and gas
        // giants get one tier below their own volatiles.
        if (target == null) return "volatiles_trace";
        if (target.freeFloating) {
            // 星云区漂浮站：给 abundant
            return "volatiles_abundant";
        }
        if (target.nebula) {
            // 普通星云地形：给 trace
            return "volatiles_trace";
        }
        // 气态行星：查找它自身带的 volatiles 条件等级并降一级
        int origIdx = volatilesIndex(target.host);
        // A giant at index 3 yields index 2, and one with no volatiles condition (-1) is clamped
        // to index 0.
        int targetIdx = Math.max(origIdx - 1, 0);
        return asihn_ResourceTiers.VOLATILES[targetIdx];
    }

    public static int volatilesIndex(SectorEntityToken host) {
        if (host == null) return -1;
        // Searches from the top tier down, checking planet conditions and then market conditions,
        // so the richest tier found on either wins.
        for (int i = asihn_ResourceTiers.VOLATILES.length - 1; i >= 0; i--) {
            String cond = asihn_ResourceTiers.VOLATILES[i];
            if (host instanceof PlanetAPI && ((PlanetAPI) host).hasCondition(cond)) return i;
            MarketAPI m = host.getMarket();
            if (m != null && m.hasCondition(cond)) return i;
        }
        return -1; // -1 表示没有 volatiles 条件
    }

    /**
     * Gives other classes checkCosts with the same contract: null when affordable, otherwise the
     * first shortfall message.
     */
    public static String checkCostsPublic(CampaignFleetAPI pf, String kind) {
        return checkCosts(pf, kind);
    }
    /**
     * Expects the fleet to have passed checkCosts for the same kind; it subtracts credits and
     * removes each material without checking stock itself.
     */
    public static void chargeCosts(CargoAPI cargo, String kind) {
        StationCost c = costFor(kind);
        cargo.getCredits().subtract(c.credits);
        cargo.removeItems(CargoAPI.CargoItemType.RESOURCES, COST_METALS, c.metals);
        cargo.removeItems(CargoAPI.CargoItemType.RESOURCES, COST_RARE_METALS, c.rareMetals);
        cargo.removeItems(CargoAPI.CargoItemType.RESOURCES, COST_CREW, c.crew);
        cargo.removeItems(CargoAPI.CargoItemType.RESOURCES, COST_MACHINERY, c.machinery);
    }

    private static float qty(CargoAPI cargo, String item) {
        // Reads the quantity as a float from the resource item type, the same type chargeCosts
        // removes from.
        return cargo.getQuantity(CargoAPI.CargoItemType.RESOURCES, item);
    }

    /**
     * Gives the direction from to toward from in degrees, normalised to 0..360; dx 0 and dy -100
     * gives -90, which becomes 270, and missing tokens or locations give 0.
     */
    private static float angleFrom(SectorEntityToken from, SectorEntityToken to) {
        if (from == null || to == null || from.getLocation() == null || to.getLocation() == null) return 0f;
        float dx = from.getLocation().x - to.getLocation().x;
        float dy = from.getLocation().y - to.getLocation().y;
        float a = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (a < 0) a += 360f;
        return a;
    }
}
