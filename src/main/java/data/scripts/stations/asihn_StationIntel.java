/*
 * An intel-screen panel for stations in the star system the player fleet is in. It lists the
 * siphon targets from asihn_SiphonStation.findTargets, one mining spot at the fleet's position, a
 * planet-station target for each planet the player holds and a colonize target for each abandoned
 * station, each with its kind, cost and either the blocking reason or a build button whose id
 * carries Target.getKey(). Player station markets in the system get an expand button that charges
 * the station kind's cost and lifts the cramped-quarters cap. A press finds its target or market
 * again, checks again against the present state, acts and redraws the panel.
 */
package data.scripts.stations;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.CutStyle;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.megastructure.asihn_MegaIntel;
import data.scripts.stations.asihn_SiphonStation.StationCost;
import data.scripts.stations.asihn_SiphonStation.Target;
import data.scripts.stations.conditions.asihn_CrampedQuarters;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 「空间站建造」面板：列出当前星系可建的虹吸站、采矿站、行星轨道站与可殖民的废弃站，
 * 并为本星系的玩家空间站提供扩建。
 */
public class asihn_StationIntel extends BaseIntelPlugin {

    /** 建造按钮 id：前缀 + Target.getKey()；扩建按钮 id：前缀 + 市场 id。 */
    private static final String BTN_BUILD = "asihn_station_build::";
    /**
     * Neither prefix is a prefix of the other, so the startsWith tests in buttonPressConfirmed can
     * tell a build press from an expand press.
     */
    private static final String BTN_EXPAND = "asihn_station_expand::";

    /**
     * Returns null when no sector is loaded or when no intel of this class has been added yet.
     */
    public static asihn_StationIntel getInstance() {
        if (Global.getSector() == null) return null;
        return (asihn_StationIntel) Global.getSector().getIntelManager().getFirstIntel(asihn_StationIntel.class);
    }

    /**
     * Reuses the instance already in the intel manager, so repeated calls keep a single panel;
     * only the first call creates and adds one.
     */
    public static asihn_StationIntel createIfNeeded() {
        asihn_StationIntel cur = getInstance();
        if (cur != null) return cur;
        cur = new asihn_StationIntel();
        Global.getSector().getIntelManager().addIntel(cur, false);
        Global.getLogger(asihn_StationIntel.class).info("已挂载「空间站建造」Intel（排序键 " + cur.getSortString() + "）");
        return cur;
    }

    @Override
    public String getIcon() { return "graphics/icons/intel/asihn_stations.png"; }

    @Override
    protected String getName() { return "空间站建造"; }

    @Override
    public String getSmallDescriptionTitle() { return "空间站建造"; }

    /** 排在「地貌改造」(asihn_1) 与「巨构建造」(asihn_3) 之间。 */
    @Override
    public String getSortString() { return "asihn_2_空间站建造"; }

    /**
     * Adds the "地貌改造" tag to the base class's tags, so the panel also shows under that tag's
     * filter.
     */
    @Override
    public Set<String> getIntelTags(SectorMapAPI map) {
        Set<String> tags = super.getIntelTags(map);
        tags.add("地貌改造");
        return tags;
    }

    /**
     * The list entry shows the title and the sector-wide station count, not the count for the
     * current system.
     */
    @Override
    public void createIntelInfo(TooltipMakerAPI info, IntelInfoPlugin.ListInfoMode mode) {
        info.addPara(getSmallDescriptionTitle(), getTitleColor(mode), 0f);
        info.addPara("已有空间站：%s", 3f, Misc.getGrayColor(), Misc.getHighlightColor(), "" + playerStationCount());
    }

    /**
     * All content is in the large description, and the intel is never removed.
     */
    @Override public boolean hasSmallDescription() { return false; }
    @Override public boolean hasLargeDescription() { return true; }
    @Override public boolean runWhilePaused() { return false; }
    @Override public boolean shouldRemoveIntel() { return false; }

    /** 玩家拥有的空间站市场总数。 */
    private static int playerStationCount() {
        int n = 0;
        for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy()) {
            if (m != null && m.isPlayerOwned()
                    && m.getMemoryWithoutUpdate().getBoolean(asihn_SiphonStation.MEM_STATION_MARKET)) n++;
        }
        return n;
    }

    /** 当前星系内的玩家空间站市场。 */
    private static List<MarketAPI> playerStationsIn(StarSystemAPI sys) {
        List<MarketAPI> out = new ArrayList<>();
        List<MarketAPI> ms = Misc.getMarketsInLocation(sys);
        if (ms == null) return out;
        for (MarketAPI m : ms) {
            if (m != null && m.isPlayerOwned()
                    && m.getMemoryWithoutUpdate().getBoolean(asihn_SiphonStation.MEM_STATION_MARKET)) out.add(m);
        }
        return out;
    }

    /** 当前星系的全部目标：虹吸 / 采矿（舰队位置）/ 行星站 / 废弃站殖民。 */
    public static List<Target> allTargets() {
        List<Target> out = asihn_SiphonStation.findTargets();
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        StarSystemAPI sys = (pf == null) ? null : pf.getStarSystem();
        if (sys == null) return out;
        out.add(new Target(null, false, sys.getName(), 0f, asihn_SiphonStation.KIND_MINING, 0f, 0f));
        for (PlanetAPI p : sys.getPlanets()) {
            if (!asihn_PlanetStation.isPlayerHeld(p)) continue;
            out.add(new Target(p, false, p.getName(), Misc.getDistance(p, pf), asihn_SiphonStation.KIND_PLANET,
                    asihn_PlanetStation.orbitRadiusFor(p), asihn_PlanetStation.orbitPeriodFor(p)));
        }
        for (SectorEntityToken e : sys.getAllEntities()) {
            MarketAPI m = (e == null) ? null : e.getMarket();
            if (m == null || !m.hasCondition("abandoned_station")) continue;
            out.add(new Target(e, false, e.getName(), Misc.getDistance(e, pf), asihn_SiphonStation.KIND_COLONIZE, 0f, 0f));
        }
        return out;
    }

    /**
     * Any kind other than mining, planet or colonize, including null, gets the siphon label.
     */
    private static String kindLabel(String kind) {
        if (asihn_SiphonStation.KIND_MINING.equals(kind)) return "采矿站";
        if (asihn_SiphonStation.KIND_PLANET.equals(kind)) return "行星轨道站";
        if (asihn_SiphonStation.KIND_COLONIZE.equals(kind)) return "殖民废弃空间站";
        return "虹吸站";
    }

    /**
     * A station market with no stored kind counts as a siphon station, so it is charged the siphon
     * cost when expanded.
     */
    private static String stationKind(MarketAPI m) {
        String k = m.getMemoryWithoutUpdate().getString(asihn_SiphonStation.MEM_STATION_KIND);
        return (k == null || k.isEmpty()) ? asihn_SiphonStation.KIND_SIPHON : k;
    }

    /**
     * Builds one scrolling tooltip. Everything runs inside a try, so a rendering error is logged
     * and replaced by an error line instead of breaking the intel screen.
     */
    @Override
    public void createLargeDescription(CustomPanelAPI panel, float width, float height) {
        try {
            TooltipMakerAPI info = panel.createUIElement(width, height, true);
            info.addSectionHeading("空间站建造", Alignment.MID, 10f);
            CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
            StarSystemAPI sys = (pf == null) ? null : pf.getStarSystem();
            // Outside a star system there are no targets or stations to list, so the panel shows
            // only the notice.
            if (sys == null) {
                info.addPara("舰队必须停在某个星系内才能建造空间站。", 10f, Misc.getNegativeHighlightColor());
                panel.addUIElement(info).inTL(0f, 0f);
                return;
            }
            info.addPara("当前星系：%s", 3f, Misc.getGrayColor(), Misc.getHighlightColor(), sys.getName());
            info.addPara("已有空间站：%s", 3f, Misc.getGrayColor(), Misc.getHighlightColor(), "" + playerStationCount());

            // Each target gets a heading and a cost line, then either its blocking reason or a
            // build button. The button id carries getKey, so a press can find the same target
            // again after allTargets is rebuilt.
            for (Target t : allTargets()) {
                info.addSectionHeading(kindLabel(t.kind) + "：" + t.name, Alignment.MID, 12f);
                addCostLine(info, t.kind);
                String block = asihn_SiphonStation.getBlockingReason(t);
                if (block != null) {
                    info.addPara(block, 5f, Misc.getNegativeHighlightColor());
                } else {
                    info.addButton("建造" + kindLabel(t.kind), BTN_BUILD + t.getKey(),
                        asihn_MegaIntel.uiBase(), asihn_MegaIntel.uiDark(), Alignment.MID, CutStyle.ALL, 260f, 24f, 4f);
                }
            }

            List<MarketAPI> stations = playerStationsIn(sys);
            // The expansion heading appears only when the system has at least one player station.
            if (!stations.isEmpty()) info.addSectionHeading("扩建空间站", Alignment.MID, 12f);
            for (MarketAPI m : stations) {
                String kind = stationKind(m);
                // Shows the current size against the cramped-quarters threshold, which grows with
                // each expansion.
                info.addPara("%s：规模 %s / 上限 %s（已扩建 %s 次）", 6f, Misc.getGrayColor(), Misc.getHighlightColor(),
                    m.getName(), "" + m.getSize(), "" + asihn_CrampedQuarters.getThreshold(m),
                    "" + asihn_CrampedQuarters.getExpansions(m));
                addCostLine(info, kind);
                // Expansion is gated only by whether the fleet can pay this kind's cost. The
                // market's size and threshold are not checked.
                String block = asihn_SiphonStation.checkCostsPublic(pf, kind);
                if (block != null) {
                    info.addPara(block, 5f, Misc.getNegativeHighlightColor());
                } else {
                    info.addButton("扩建 " + m.getName(), BTN_EXPAND + m.getId(),
                        asihn_MegaIntel.uiBase(), asihn_MegaIntel.uiDark(), Alignment.MID, CutStyle.ALL, 260f, 24f, 4f);
                }
            }
            panel.addUIElement(info).inTL(0f, 0f);
        } catch (Throwable t) {
            Global.getLogger(asihn_StationIntel.class).error("空间站面板渲染失败（已拦截）", t);
            // If the fallback also fails, the error is swallowed and the panel stays empty.
            try {
                TooltipMakerAPI info = panel.createUIElement(width, height, true);
                info.addPara("面板渲染出错：详见游戏日志", 10f, Misc.getNegativeHighlightColor());
                panel.addUIElement(info).inTL(0f, 0f);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Lists the five cost components that costFor gives for the kind.
     */
    private static void addCostLine(TooltipMakerAPI info, String kind) {
        StationCost c = asihn_SiphonStation.costFor(kind);
        info.addPara("造价：信用点 %s、金属 %s、稀有金属 %s、船员 %s、重型机械 %s",
            4f, Misc.getGrayColor(), Misc.getHighlightColor(),
            "" + c.credits, "" + c.metals, "" + c.rareMetals, "" + c.crew, "" + c.machinery);
    }

    @Override
    public void buttonPressConfirmed(Object buttonId, IntelUIAPI ui) {
        // String.valueOf turns a null id into "null", which matches neither prefix, so the press
        // is ignored.
        String bid = String.valueOf(buttonId);
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (pf == null) return;
        if (bid.startsWith(BTN_BUILD)) {
            // The targets are rebuilt from the fleet's present position. If the keyed target no
            // longer exists, for example because the fleet left the system, the loop finds nothing
            // and the press does nothing.
            String key = bid.substring(BTN_BUILD.length());
            for (Target t : allTargets()) {
                if (!key.equals(t.getKey())) continue;
                // 按下时按当前状态重新检查
                String block = asihn_SiphonStation.getBlockingReason(t);
                if (block != null) {
                    Global.getLogger(asihn_StationIntel.class).info("空间站建造被拒：" + t.name + " —— " + block);
                    return;
                }
                // The panel is redrawn only after a successful build, so the new station's state
                // and the changed targets show up.
                asihn_SiphonStation.build(t);
                ui.recreateIntelUI();
                return;
            }
        } else if (bid.startsWith(BTN_EXPAND)) {
            // Searches all markets, not only the current system's, but skips any that is no longer
            // player-owned.
            String marketId = bid.substring(BTN_EXPAND.length());
            for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy()) {
                if (!marketId.equals(m.getId()) || !m.isPlayerOwned()) continue;
                String kind = stationKind(m);
                // Costs are checked again at press time, because cargo or credits may have changed
                // since the panel was drawn.
                String block = asihn_SiphonStation.checkCostsPublic(pf, kind);
                if (block != null) {
                    Global.getLogger(asihn_StationIntel.class).info("空间站扩建被拒：" + m.getName() + " —— " + block);
                    return;
                }
                // Costs are charged before the expansion is counted. addExpansion raises the
                // threshold, and clearPenalty then drops the penalty for the old, lower cap.
                asihn_SiphonStation.chargeCosts(pf.getCargo(), kind);
                asihn_CrampedQuarters.addExpansion(m);
                asihn_CrampedQuarters.clearPenalty(m);
                Global.getLogger(asihn_StationIntel.class).info("空间站已扩建：" + m.getName()
                        + "（上限 " + asihn_CrampedQuarters.getThreshold(m) + "）");
                // The redraw shows the new threshold and expansion count, and re-checks whether a
                // further expansion can be paid.
                ui.recreateIntelUI();
                return;
            }
        }
    }
}
