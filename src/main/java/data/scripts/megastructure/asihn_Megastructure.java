/*
 * Drives the whole build of a megastructure from a single call, from cost check to finished entity
 * and market. Specs from asihn_MegastructureLoader supply every cost and shape, and asihn_Settings
 * may override the costs. getBlockingReason checks the player fleet's star system, the chosen
 * stable point and the cargo, returning the first problem as dialog text. build then spawns a
 * custom entity either on a stable point or circling the star, for market specs wraps it in a
 * player market, and only then takes the materials. Entity and market effects go to
 * asihn_MegastructureEffects, and a sector-wide counter records the build.
 */
package data.scripts.megastructure;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.impl.campaign.ids.Industries;
import com.fs.starfarer.api.impl.campaign.ids.Submarkets;
import com.fs.starfarer.api.impl.campaign.ids.Tags;
import com.fs.starfarer.api.impl.campaign.submarkets.StoragePlugin;
import com.fs.starfarer.api.util.Misc;

import data.scripts.asihn_Settings;
import data.scripts.megastructure.conditions.asihn_MegaConstruction;
import data.scripts.stations.asihn_NewStationInteractionScript;
import data.scripts.stations.asihn_PlayerFactionSetupScript;

import java.util.ArrayList;
import java.util.List;

/**
 * 巨构建造核心。
 *
 * <p>负责建造成本、资格判定、实体生成与巨构市场创建；巨构规格由 {@link asihn_MegastructureLoader} 提供，
 * 各巨构的效果由 {@link asihn_MegastructureEffects} 落地。
 *
 * <p>由建造对话经 {@link #build} 调用：扣材料、生成实体、落地后续效果在这里一次完成。
 */
public class asihn_Megastructure {

    /** market.getMemoryWithoutUpdate() 上的标记：该市场是一座巨构市场。 */
    public static final String MEM_MEGA_MARKET = "$asihn_mega_market";
    /** 记录实体/市场所属的巨构种类（规格 id）。 */
    public static final String MEM_MEGA_KIND = "$asihn_mega_kind";
    /**
     * Entity memory flag; stable points that carry it are skipped by freeStablePoints and refused
     * by getBlockingReason.
     */
    public static final String MEM_STABLE_USED = "$asihn_mega_stable_used";
    /**
     * Entity memory key holding a reference to a stable point; any other entity holding that same
     * token here marks the point as occupied.
     */
    public static final String MEM_ORIGINAL_STABLE = "$originalStableLocation";
    /** 已建造巨构的总数（Sector memory）。 */
    public static final String MEM_BUILT_COUNT = "$asihn_mega_built_count";
    /** 巨构规模条件 id。 */
    public static final String CONDITION_MEGA = "asihn_mega_construction";

    /** 环绕恒星生成时，轨道半径相对恒星半径的倍率。 */
    private static final float SHUNT_ORBIT_MULT = 1.15f;
    /** 在恒星半径倍率之外额外增加的轨道距离（单位）。 */
    private static final float SHUNT_ORBIT_MIN_EXTRA = 40f;

    /**
     * Private constructor; the class is only a holder for static helpers.
     */
    private asihn_Megastructure() {}

    // ============================ 数据查询 ============================

    /** 按 id 取巨构规格（未知为 null）。 */
    public static asihn_MegastructureSpec spec(String id) {
        // Every other lookup here goes through this, so an id the loader does not know makes them
        // fall back to zero costs, the raw id as name, or a refusal.
        return asihn_MegastructureLoader.get(id);
    }

    /**
     * Resource bill for one build: credits, three commodities, and an AI core count with an
     * optional alternative core. Only the primary or the alternative core is ever paid, never
     * both.
     */
    public static final class Cost {
        public final int credits;
        public final int metals;
        public final int rareMetals;
        public final int machinery;
        public final String coreId;
        public final int coreCount;
        public final String altCoreId;
        public final int altCoreCount;

        Cost(int credits, int metals, int rareMetals, int machinery, String coreId, int coreCount, String altCoreId, int altCoreCount) {
            this.credits = credits;
            this.metals = metals;
            this.rareMetals = rareMetals;
            this.machinery = machinery;
            this.coreId = coreId;
            this.coreCount = coreCount;
            this.altCoreId = altCoreId;
            this.altCoreCount = altCoreCount;
        }
    }

    /**
     * Spec values before any settings override. An unknown id yields an all-zero bill whose core
     * count of 0 makes the core check pass.
     */
    public static Cost defaultCostFor(String id) {
        asihn_MegastructureSpec spec = spec(id);
        // Alt core is only set when the spec asks for omega cores; otherwise altCoreId stays null
        // and altCoreCount 0, which turns the alternative core off in checkCosts and charge.
        if (spec == null) return new Cost(0, 0, 0, 0, "alpha_core", 0, null, 0);
        return new Cost(
                spec.credits,
                spec.metals,
                spec.rare,
                spec.machinery,
                "alpha_core",
                spec.alpha,
                spec.omega > 0 ? "omega_core" : null,
                spec.omega
        );
    }

    /** 统一入口：优先使用设置中的覆盖值，没有配置时使用规格默认值。 */
    public static Cost costFor(String id) {
        // Each field is looked up separately in settings with the spec value as fallback, so an
        // override can change one resource and leave the rest alone.
        Cost d = defaultCostFor(id);
        // The omega override is read only when the spec declares an omega core, so a setting alone
        // can never add an alternative core.
        return new Cost(
                asihn_Settings.megaCost(id, "credits", d.credits, 100000000),
                asihn_Settings.megaCost(id, "metals", d.metals, 1000000),
                asihn_Settings.megaCost(id, "rare", d.rareMetals, 1000000),
                asihn_Settings.megaCost(id, "machinery", d.machinery, 1000000),
                d.coreId,
                asihn_Settings.megaCost(id, "alpha", d.coreCount, 100),
                d.altCoreId,
                d.altCoreId == null ? 0 : asihn_Settings.megaCost(id, "omega", d.altCoreCount, 100)
        );
    }

    public static String displayName(String id) {
        asihn_MegastructureSpec s = spec(id);
        return s == null ? id : s.name;
    }

    /** 该巨构是否需要占用稳定点（否则环绕恒星生成）。 */
    public static boolean needsStablePoint(String id) {
        asihn_MegastructureSpec s = spec(id);
        return s != null && s.needsStablePoint();
    }

    // ============================ 通用规模 ============================

    /** 巨构市场的基础规模。 */
    public static int megaSize() {
        return asihn_MegaConstruction.defaultSize();
    }

    /** 固定市场规模（交由巨构规模条件处理）。 */
    public static void pinSize(MarketAPI market) {
        asihn_MegaConstruction.pinSize(market);
    }

    /** 已建造巨构总数（Sector memory 计数；缺失时回退到遍历巨构市场）。 */
    public static int builtCount() {
        // The sector memory counter wins whenever it holds a number.
        try {
            Object v = Global.getSector().getMemoryWithoutUpdate().get(MEM_BUILT_COUNT);
            if (v instanceof Number) return ((Number) v).intValue();
        } catch (Throwable ignored) {}
        // The fallback counts only markets flagged MEM_MEGA_MARKET, so entities from specs without
        // a market do not add to it.
        int n = 0;
        try {
            for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy()) {
                if (m != null && m.getMemoryWithoutUpdate() != null
                        && m.getMemoryWithoutUpdate().getBoolean(MEM_MEGA_MARKET)) n++;
            }
        } catch (Throwable ignored) {}
        return n;
    }

    // ============================ 稳定点 ============================

    /** 星系内尚未被占用的稳定点。 */
    public static List<SectorEntityToken> freeStablePoints(StarSystemAPI sys) {
        // Always returns a list, possibly empty, never null; a failure partway through keeps the
        // points found so far.
        List<SectorEntityToken> out = new ArrayList<SectorEntityToken>();
        if (sys == null) return out;
        try {
            List<SectorEntityToken> ents = sys.getEntitiesWithTag(Tags.STABLE_LOCATION);
            if (ents == null) return out;
            for (SectorEntityToken e : ents) {
                if (e == null) continue;
                // Two separate occupancy tests: this memory flag, then a scan for any entity
                // pointing back at this point.
                if (e.getMemoryWithoutUpdate() != null && e.getMemoryWithoutUpdate().getBoolean(MEM_STABLE_USED)) continue;
                if (isOccupiedByVanilla(sys, e)) continue;
                out.add(e);
            }
        } catch (Throwable t) {
            Global.getLogger(asihn_Megastructure.class).warn("枚举稳定点失败", t);
        }
        return out;
    }

    /**
     * Scans every entity in the system for one whose MEM_ORIGINAL_STABLE refers to this exact
     * token. spawn records that key, so a point already built on counts as occupied.
     */
    private static boolean isOccupiedByVanilla(StarSystemAPI sys, SectorEntityToken stable) {
        try {
            for (SectorEntityToken e : sys.getAllEntities()) {
                if (e == null || e == stable) continue;
                if (e.getMemoryWithoutUpdate() == null) continue;
                // Compares by reference, not equals, so only this token instance matches.
                if (e.getMemoryWithoutUpdate().get(MEM_ORIGINAL_STABLE) == stable) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    // ============================ 资格判定 ============================

    /**
     * 建造巨构的资格门槛。满足返回 null，否则返回阻塞原因（供对话展示）。
     */
    public static String getBlockingReason(String id, SectorEntityToken stable) {
        // Checks run in a fixed order and the first failure is returned, so a system problem is
        // reported before a cost shortfall.
        asihn_MegastructureSpec spec = spec(id);
        if (spec == null) return "未知的巨构：" + id;
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (pf == null) return "没有舰队";
        StarSystemAPI sys = pf.getStarSystem();
        if (sys == null) return "必须在星系内建造";
        if (sys.hasTag("system_abyssal")) return "深渊星系无法建造";
        // Stable-point specs need a free tagged point; every other spec only needs the system to
        // have a star to circle.
        if (spec.needsStablePoint()) {
            if (stable == null) return "必须选择一个空余的稳定点";
            if (!stable.hasTag(Tags.STABLE_LOCATION)) return "目标不是稳定点";
            if (stable.getMemoryWithoutUpdate() != null && stable.getMemoryWithoutUpdate().getBoolean(MEM_STABLE_USED))
                return "该稳定点已被占用";
            if (isOccupiedByVanilla(sys, stable)) return "该稳定点已被其他设施占用";
        } else {
            if (sys.getStar() == null) return "该星系没有恒星，无法环绕建造";
        }
        // Cargo is checked last and only once the location checks pass; null from here means the
        // build may go ahead.
        return checkCosts(pf.getCargo(), id);
    }

    // ============================ 资源 ============================

    private static String checkCosts(CargoAPI cargo, String id) {
        // Costs come from costFor, so the check and charge read the same bill.
        if (cargo == null) return "无法读取货舱";
        Cost c = costFor(id);
        if (cargo.getCredits().get() < c.credits) return "信用点不足（需要 " + c.credits + "）";
        if (qty(cargo, "metals") < c.metals) return "金属不足（需要 " + c.metals + "）";
        if (qty(cargo, "rare_metals") < c.rareMetals) return "稀有金属不足（需要 " + c.rareMetals + "）";
        if (qty(cargo, "heavy_machinery") < c.machinery) return "重型机械不足（需要 " + c.machinery + "）";
        // The primary core passes when none are needed or enough are held. The alternative passes
        // only when it exists, its count is positive and enough are held.
        boolean coreOk = c.coreCount <= 0 || qty(cargo, c.coreId) >= c.coreCount;
        boolean altOk = c.altCoreId != null && c.altCoreCount > 0 && qty(cargo, c.altCoreId) >= c.altCoreCount;
        // Either core path is enough. Example: 2 alpha or 1 omega needed, cargo holds 1 alpha and
        // 1 omega, so coreOk is false, altOk is true, and the check passes.
        if (!coreOk && !altOk) {
            if (c.altCoreId != null && c.altCoreCount > 0)
                return coreName(c.coreId) + " 或 " + coreName(c.altCoreId)
                        + " 不足（需要 " + c.coreCount + " 个 " + coreName(c.coreId)
                        + "，或 " + c.altCoreCount + " 个 " + coreName(c.altCoreId) + "）";
            return coreName(c.coreId) + "不足（需要 " + c.coreCount + "）";
        }
        return null;
    }

    /** 资源 id → 游戏内显示名。 */
    private static String coreName(String id) {
        try {
            return Global.getSettings().getCommoditySpec(id).getName();
        } catch (Throwable ignored) {
            return id;
        }
    }

    /**
     * Quantity of a resource commodity in cargo, truncated to int; a null id counts as zero held.
     */
    private static int qty(CargoAPI cargo, String cid) {
        if (cargo == null || cid == null) return 0;
        return (int) cargo.getQuantity(CargoAPI.CargoItemType.RESOURCES, cid);
    }

    // ============================ 建造 ============================

    /**
     * 实际建造：生成实体、（市场类）建市场、扣材料、应用实体效果、计数自增。
     *
     * @param stable 需稳定点的巨构用所选稳定点；其他忽略传 null
     * @return 是否成功
     */
    public static boolean build(String id, SectorEntityToken stable) {
        // Each early return here happens before any material is taken.
        asihn_MegastructureSpec spec = spec(id);
        if (spec == null) return false;
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (pf == null) return false;
        CargoAPI cargo = pf.getCargo();
        if (cargo == null) return false;
        StarSystemAPI sys = pf.getStarSystem();
        if (sys == null) return false;

        SectorEntityToken ent;
        if (spec.needsStablePoint())
            ent = spawnAtStable(sys, pf, stable, spec);
        else
            ent = spawnAroundStar(sys, pf, spec);
        // A null entity from either spawn path ends the build before any material is taken.
        if (ent == null) return false;

        // Read before the market is created, so the fallback market scan does not count this build.
        int n = builtCount();
        // market 类：建市场；建不成时撤下实体、放回稳定点，不扣材料
        if (spec.market && createMegaMarket(ent, spec) == null) {
            if (spec.needsStablePoint()) sys.addEntity(stable);
            sys.removeEntity(ent);
            return false;
        }

        // No eligibility or cost check of its own; charge removes whatever the bill says, so
        // getBlockingReason must have returned null first.
        charge(cargo, id);

        // 实体层面的效果
        asihn_MegastructureEffects.applyEntityEffects(spec, ent);

        // 计数自增
        try {
            // Adds one to builtCount's value from before this build. When the counter is missing,
            // that value comes from the market scan, and the counter starts from there.
            Global.getSector().getMemoryWithoutUpdate().set(MEM_BUILT_COUNT, n + 1);
        } catch (Throwable ignored) {}

        Global.getSoundPlayer().playUISound("ui_build_industry", 1f, 1f);
        Global.getLogger(asihn_Megastructure.class).info(
                "已建造巨构：" + spec.name + "（" + spec.id + "，" + sys.getName() + "）");
        return true;
    }

    /**
     * Takes the bill from cargo, repeating checkCosts' core rule so the same core path that passed
     * is the one paid.
     */
    private static void charge(CargoAPI cargo, String id) {
        Cost c = costFor(id);
        if (c.credits > 0) cargo.getCredits().subtract(c.credits);
        remove(cargo, "metals", c.metals);
        remove(cargo, "rare_metals", c.rareMetals);
        remove(cargo, "heavy_machinery", c.machinery);
        // Primary cores are taken whenever enough are held, even if the alternative is also held.
        // With 1 alpha against 2 needed and an omega alternative, the omega is taken instead.
        boolean coreOk = c.coreCount <= 0 || qty(cargo, c.coreId) >= c.coreCount;
        if (!coreOk && c.altCoreId != null && c.altCoreCount > 0)
            remove(cargo, c.altCoreId, c.altCoreCount);
        else
            remove(cargo, c.coreId, c.coreCount);
    }

    /**
     * Non-positive amounts and null ids are skipped, so an absent alternative core or a zero cost
     * never touches cargo.
     */
    private static void remove(CargoAPI cargo, String cid, int n) {
        if (n > 0 && cid != null) cargo.removeItems(CargoAPI.CargoItemType.RESOURCES, cid, n);
    }

    // ============================ 实体生成 ============================

    /** 环绕恒星生成。 */
    private static SectorEntityToken spawnAroundStar(StarSystemAPI sys, CampaignFleetAPI pf, asihn_MegastructureSpec spec) {
        // Any exception is logged and turned into null, which build treats as a failed spawn.
        try {
            SectorEntityToken star = sys.getStar();
            if (star == null) return null;
            // Orbit radius in world units: a star of radius 500 gives 500 × 1.15 + 40 = 615.
            float orbitR = star.getRadius() * SHUNT_ORBIT_MULT + SHUNT_ORBIT_MIN_EXTRA;
            SectorEntityToken ent = spawn(sys, pf, spec, null);
            if (ent == null) return null;
            // Random start angle with a fixed period of 240, pointing down at the star.
            ent.setCircularOrbitPointingDown(star, (float) (Math.random() * 360f), orbitR, 240f);
            return ent;
        } catch (Throwable t) {
            Global.getLogger(asihn_Megastructure.class).warn("生成巨构失败（环绕恒星）：" + spec.id, t);
            return null;
        }
    }

    /** 占用稳定点生成；轨道继承被替换的稳定点，随后移除该稳定点。 */
    private static SectorEntityToken spawnAtStable(StarSystemAPI sys, CampaignFleetAPI pf,
                                                   SectorEntityToken stable, asihn_MegastructureSpec spec) {
        if (stable == null) return null;
        try {
            // Orbit values are read before spawn and before the stable point is removed, so the
            // new entity can take over its exact orbit.
            SectorEntityToken primary = stable.getOrbitFocus();
            float oa = stable.getCircularOrbitAngle();
            float or = stable.getCircularOrbitRadius();
            float op = stable.getCircularOrbitPeriod();
            // Fallback period when the stable point reports none: radius 2000 gives max(30, 250) =
            // 250; radius 100 gives the floor of 30.
            if (op <= 0f) op = Math.max(30f, or / 8f);
            SectorEntityToken ent = spawn(sys, pf, spec, stable);
            if (ent == null) return null;
            // A point with no focus, or a radius of 1 or less, is treated as fixed and only its
            // position is copied.
            if (primary != null && or > 1f) {
                if (asihn_MegastructureSpec.ORBIT_SPIN.equals(spec.orbit)) {
                    // spin 型不锁定朝向焦点
                    ent.setCircularOrbit(primary, oa, or, op);
                } else {
                    ent.setCircularOrbitPointingDown(primary, oa, or, op);
                }
            } else if (stable.getLocation() != null) {
                ent.setLocation(stable.getLocation().x, stable.getLocation().y);
            }
            // Removed only after the new entity has taken its orbit or position, so the reads
            // above still see the point.
            if (stable.getContainingLocation() != null) stable.getContainingLocation().removeEntity(stable);
            return ent;
        } catch (Throwable t) {
            Global.getLogger(asihn_Megastructure.class).warn("生成巨构失败（稳定点）：" + spec.id, t);
            return null;
        }
    }

    /**
     * Creates the custom entity of the spec's declared type, owned by the player fleet's faction
     * or "player" when that is missing. It tags the entity with the spec id and, on stable builds,
     * the replaced point.
     */
    private static SectorEntityToken spawn(StarSystemAPI sys, CampaignFleetAPI pf, asihn_MegastructureSpec spec, SectorEntityToken stable) {
        String type = spec.entity;
        if (type == null || type.isEmpty()) {
            // 未声明 entity 时无法生成实体
            Global.getLogger(asihn_Megastructure.class).warn("巨构 " + spec.id + " 没有声明 entity，无法建造");
            return null;
        }
        // Misc.genUID gives each megastructure entity its own id, so repeated builds of one kind
        // do not clash.
        SectorEntityToken ent = sys.addCustomEntity(Misc.genUID(), null, type,
                pf.getFaction() != null ? pf.getFaction().getId() : "player");
        ent.getMemoryWithoutUpdate().set(MEM_MEGA_KIND, spec.id);
        if (stable != null) ent.getMemoryWithoutUpdate().set(MEM_ORIGINAL_STABLE, stable);
        return ent;
    }

    // ============================ 市场创建 ============================

    /**
     * 建造巨构市场：实体落地成玩家市场，规模由 spec.marketSize(megaSize()) 决定，
     * 挂居住 + 太空港、通用巨构规模条件（asihn_mega_construction）以及该巨构声明的条件与产业。
     */
    private static MarketAPI createMegaMarket(SectorEntityToken ent, asihn_MegastructureSpec spec) {
        try {
            // One size feeds both createMarket and setSize; spec.marketSize receives the shared
            // base from megaSize.
            int size = spec.marketSize(megaSize());

            // Market id built from the current time in milliseconds.
            String marketId = "asihn_mega_market_" + System.currentTimeMillis();
            MarketAPI market = Global.getFactory().createMarket(marketId, ent.getFullName(), size);
            market.setSize(size);
            market.setSurveyLevel(MarketAPI.SurveyLevel.FULL);
            market.setPrimaryEntity(ent);
            market.setFactionId("player");
            market.setPlayerOwned(true);

            market.getMemoryWithoutUpdate().set(MEM_MEGA_MARKET, true);
            market.getMemoryWithoutUpdate().set(MEM_MEGA_KIND, spec.id);

            // 巨构规模条件
            market.addCondition(CONDITION_MEGA);
            // 固定产业：居住 + 太空港
            market.addIndustry(Industries.POPULATION);
            market.addIndustry(Industries.SPACEPORT);

            // 该巨构声明的条件与产业（跳过已添加的）
            for (String cid : spec.conditions) {
                // Skips the size condition and the two fixed industries already added above, so a
                // spec that lists them does not add them twice.
                if (CONDITION_MEGA.equals(cid)) continue;
                market.addCondition(cid);
            }
            for (String iid : spec.industries) {
                if (Industries.POPULATION.equals(iid) || Industries.SPACEPORT.equals(iid)) continue;
                market.addIndustry(iid);
            }

            // The market is linked to its entity before it joins the economy, then submarkets are
            // added.
            ent.setMarket(market);
            Global.getSector().getEconomy().addMarket(market, true);

            market.addSubmarket(Submarkets.SUBMARKET_STORAGE);
            // Runs right after the storage submarket is added, since unlockStorage returns early
            // when no storage submarket exists.
            unlockStorage(market);

            market.addSubmarket(Submarkets.LOCAL_RESOURCES);

            // Both scripts are transient, so they are added to the sector but not saved with it.
            Global.getSector().addTransientScript(new asihn_PlayerFactionSetupScript());
            Global.getSector().addTransientScript(new asihn_NewStationInteractionScript(market));

            // 市场层面的效果
            asihn_MegastructureEffects.applyOnBuild(spec, market);

            Global.getLogger(asihn_Megastructure.class).info(
                    "已创建巨构市场：" + market.getName() + "（规模 " + size + "，产业 " + spec.industries + "）");
            return market;
        } catch (Throwable t) {
            Global.getLogger(asihn_Megastructure.class).warn("创建巨构市场失败", t);
            return null;
        }
    }

    /**
     * 将巨构市场的仓储设为已付费解锁，玩家可免费使用。
     */
    public static void unlockStorage(MarketAPI market) {
        // Every failure here is logged and swallowed, so a storage problem never stops market
        // creation.
        try {
            if (market == null) return;
            SubmarketAPI subMarket = market.getSubmarket(Submarkets.SUBMARKET_STORAGE);
            if (subMarket == null) return;
            SubmarketPlugin plugin = subMarket.getPlugin();
            // Only a StoragePlugin can be marked as paid; any other plugin is left unchanged.
            if (plugin instanceof StoragePlugin) ((StoragePlugin) plugin).setPlayerPaidToUnlock(true);
        } catch (Throwable t) {
            Global.getLogger(asihn_Megastructure.class).warn("设置巨构仓储免费开放失败（不影响市场）", t);
        }
    }

}
