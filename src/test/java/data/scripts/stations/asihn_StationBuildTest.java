/*
 * Tests of the station panel, station builds and what follows a build (jobs 9, 10 and 12), driven
 * through the stand-in game's shell in the Elysium system of a new game.
 */
package data.scripts.stations;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.ConstructionQueue;
import com.fs.starfarer.api.impl.campaign.submarkets.StoragePlugin;
import com.fs.starfarer.api.util.Misc;

import data.scripts.asihnTestGame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/** 空间站面板、建造与建成之后。 */
public class asihn_StationBuildTest {

    static String run(String c) { return asihnTestGame.run(c); }

    /**
     * Opens the station panel and returns its text, including its button lines.
     */
    static String intel() { return run("intel asihn_StationIntel"); }

    /** 按下面板上 id 含 re 的第一个按钮。 */
    static String press(String re) {
        // re is spliced into the pattern unescaped and matches any part of a button id, e.g.
        // "mining" picks "asihn_station_build::mining:@asihn_fleet_position"; the first match
        // wins.
        Matcher m = Pattern.compile("\\[button (\\S*" + re + "\\S*)\\]").matcher(intel());
        assertTrue("没有按钮 " + re, m.find());
        return run("press " + m.group(1));
    }

    /** 新开一局，货舱备足建造材料。 */
    static void startStocked() {
        asihnTestGame.start();
        // Gives 900000 of each so that no shortage blocks any build in these tests.
        for (String g : "credits metals rare_metals crew heavy_machinery".split(" ")) run("give " + g + " 900000");
    }

    static CargoAPI cargo() { return Global.getSector().getPlayerFleet().getCargo(); }

    static SectorEntityToken newest(String tag) {
        List<SectorEntityToken> es = Global.getSector().getPlayerFleet().getContainingLocation().getEntitiesWithTag(tag);
        // Takes the last tagged entity in the list as the newest; throws if none is tagged.
        return es.get(es.size() - 1);
    }

    /** 站点市场：规模 3、玩家所有、有仓储；条件恰为 conds，建造队列为 queue。 */
    static MarketAPI check(SectorEntityToken e, String queue, String... conds) {
        MarketAPI m = e.getMarket();
        assertEquals(3, m.getSize());
        assertTrue(m.isPlayerOwned());
        assertNotNull(m.getSubmarket("storage"));
        for (String c : conds) assertTrue(c, m.hasCondition(c));
        // Matching the count as well makes the condition list exact rather than a superset.
        assertEquals(conds.length, m.getConditions().size());
        List<String> q = new ArrayList<>();
        for (ConstructionQueue.ConstructionQueueItem i : m.getConstructionQueue().getItems()) q.add(i.id);
        // The queue is compared as comma-joined ids in order, e.g. "spaceport,mining".
        assertEquals(queue, String.join(",", q));
        return m;
    }

    @Test
    public void panelListsTargetsWithCostsAndReasons() {
        asihnTestGame.start();
        String s = intel();
        for (String t : new String[]{"虹吸站：Elysium I", "虹吸站：nebula_cloud", "采矿站：Elysium", "殖民废弃空间站：废弃采矿站",
                "造价：信用点 50000、金属 300、稀有金属 100、船员 500、重型机械 200", "造价：信用点 50000、金属 500、稀有金属 50",
                "造价：信用点 25000、金属 150", "需不超过 250）", "舰队必须停在小行星带或小行星场里", "需不超过 400）"})
            assertTrue(t, s.contains(t));
        // The starting cargo affords nothing, so no button is offered.
        assertFalse(s.contains("[button"));
        run("go asihn_elysium_giant");
        // Shortages are reported one at a time: after 300 metals are added, the rare metals
        // shortage shows.
        assertTrue(intel().contains("金属不足（需要 300）"));
        run("give metals 300");
        assertTrue(intel().contains("稀有金属不足（需要 100）"));
    }

    @Test
    public void miningCapJumpPointAndFactionRefuse() {
        startStocked();
        run("go 小行星带");
        // The fourth mining station is refused at the per-system cap of 3.
        for (int i = 0; i < 3; i++) press("mining");
        assertTrue(intel().contains("本星系的采矿站已达上限（3）"));
        SectorEntityToken pf = Global.getSector().getPlayerFleet();
        JumpPointAPI jp = Global.getFactory().createJumpPoint("t_jp", "近处跳跃点");
        pf.getContainingLocation().addEntity(jp);
        // A jump point 250 units away is under the required 300.
        jp.setFixedLocation(pf.getLocation().x + 250f, pf.getLocation().y);
        assertTrue(intel().contains("离跳跃点太近（需至少 300）"));
        run("go asihn_elysium_giant");
        // Once the giant's market belongs to another faction, it is refused as a target.
        Global.getSector().getEntityById("asihn_elysium_giant").getMarket().setFactionId("pirates");
        assertTrue(intel().contains("目标属于其他势力"));
    }

    @Test
    public void eachKindBuildsFromItsButton() {
        startStocked();
        run("go asihn_elysium_giant");
        float credits = cargo().getCredits().get(), metals = cargo().getCommodityQuantity("metals");
        press("siphon:asihn_elysium_giant");
        // A siphon costs 50000 credits and 300 metals.
        assertEquals(50000f, credits - cargo().getCredits().get(), 1f);
        assertEquals(300f, metals - cargo().getCommodityQuantity("metals"), 0.1f);
        SectorEntityToken e = newest("asihn_siphon");
        assertEquals("asihn_elysium_giant", e.getOrbitFocus().getId());
        assertEquals(350f, e.getCircularOrbitRadius(), 0.1f);
        MarketAPI m = check(e, "spaceport", "population_3", "volatiles_abundant", "asihn_cramped_quarters");
        assertTrue(m.getMemoryWithoutUpdate().getBoolean("$asihn_station_market"));
        // A second siphon on the same target is refused.
        assertTrue(intel().contains("该目标上已经有一座虹吸站"));

        run("go 星云");
        press("siphon");
        // The nebula target yields trace volatiles and poor light instead of abundant volatiles.
        check(newest("asihn_siphon"), "spaceport", "population_3", "volatiles_trace", "poor_light", "asihn_cramped_quarters");

        run("go 小行星带");
        press("mining");
        e = newest("asihn_mining");
        // The mining station is placed at the fleet's own position.
        assertEquals(0f, Misc.getDistance(Global.getSector().getPlayerFleet(), e), 0.1f);
        check(e, "spaceport,mining", "population_3", "ore_moderate", "rare_ore_moderate", "asihn_cramped_quarters");
        // Counts the two siphons and the mining station.
        assertTrue(intel().contains("已有空间站：3"));
    }

    @Test
    public void freeFloatingInNebulaSystem() {
        startStocked();
        run("go 灰幕");
        // In the nebula system the siphon floats free at the fleet's position, with no orbit
        // focus.
        press("siphon:@asihn_fleet_position");
        SectorEntityToken e = newest("asihn_siphon");
        assertNull(e.getOrbitFocus());
        check(e, "spaceport", "population_3", "volatiles_abundant", "poor_light", "asihn_cramped_quarters");
    }

    @Test
    public void colonizeTakesOverAbandonedStationAndItsGoods() {
        startStocked();
        run("go asihn_elysium_abandoned");
        float metals = cargo().getCommodityQuantity("metals"), supplies = cargo().getCommodityQuantity("supplies");
        press("colonize:asihn_elysium_abandoned");
        SectorEntityToken st = Global.getSector().getEntityById("asihn_elysium_abandoned");
        MarketAPI m = check(st, "spaceport,mining", "population_3", "ore_moderate", "rare_ore_moderate",
                "no_atmosphere", "asihn_station_environment", "asihn_cramped_quarters");
        assertTrue(m.isConditionSuppressed("no_atmosphere"));
        // The suppressed no_atmosphere condition leaves the hazard at 1.25.
        assertEquals(1.25f, m.getHazardValue(), 0.001f);
        assertTrue(((StoragePlugin) m.getSubmarket("storage").getPlugin()).isPlayerPaidToUnlock());
        // The station's goods include 200 metals, while colonizing costs 150, so the net gain is
        // 50.
        assertEquals(200f - 150f, cargo().getCommodityQuantity("metals") - metals, 0.1f);
        assertEquals(100f, cargo().getCommodityQuantity("supplies") - supplies, 0.1f);
        assertFalse(intel().contains("殖民废弃空间站"));
    }

    @Test
    public void abandonedStationAroundGasGiantGivesVolatiles() {
        startStocked();
        SectorEntityToken giant = Global.getSector().getEntityById("asihn_elysium_giant");
        // An abandoned station is added around the gas giant, with a market carrying the
        // abandoned_station condition.
        SectorEntityToken st = giant.getStarSystem().addCustomEntity("t_old", "旧站", "station_side00", "neutral");
        st.setCircularOrbitPointingDown(giant, 0f, 400f, 30f);
        st.setLocation(giant.getLocation().x + 400f, giant.getLocation().y);
        MarketAPI old = Global.getFactory().createMarket("t_old_m", "旧站", 1);
        old.setFactionId("neutral");
        old.addCondition("abandoned_station");
        st.setMarket(old);
        run("go t_old");
        press("colonize:t_old");
        // Around a gas giant the takeover gives abundant volatiles instead of the ore conditions.
        check(st, "spaceport,mining", "population_3", "volatiles_abundant",
                "no_atmosphere", "asihn_station_environment", "asihn_cramped_quarters");
    }

    @Test
    public void planetStationsUpToCapUnlessMoonBlocks() {
        startStocked();
        run("colonize asihn_elysium_rock");
        run("go asihn_elysium_rock");
        PlanetAPI rock = (PlanetAPI) Global.getSector().getEntityById("asihn_elysium_rock");
        PlanetAPI moon = rock.getStarSystem().addPlanet("t_moon", rock, "小卫星", "barren", 0f, 20f, 250f, 30f);
        // A moon orbiting at 250 blocks the planned orbit and is reported by name until removed.
        assertTrue(intel().contains("小卫星 太靠近预定轨道"));
        rock.getStarSystem().removeEntity(moon);
        for (int i = 0; i < 3; i++) press("planet:asihn_elysium_rock");
        // A planet takes at most 3 orbital stations.
        assertTrue(intel().contains("该行星的轨道站已达上限（3）"));
        SectorEntityToken e = newest("asihn_planet");
        assertEquals("Elysium II Orbital Station 3", e.getName());
        assertSame(rock, e.getOrbitFocus());
        // Stations orbit 150 units above the planet's surface radius.
        assertEquals(rock.getRadius() + 150f, e.getCircularOrbitRadius(), 0.1f);
        check(e, "spaceport", "population_3", "no_atmosphere", "asihn_station_environment", "asihn_cramped_quarters");
    }

    @Test
    public void afterBuildSetupPromptOnceThenStationDialog() {
        startStocked();
        run("go asihn_elysium_giant");
        press("siphon:asihn_elysium_giant");
        String s = run("talk asihn_elysium_giant");
        // The first build brings up the faction setup dialog; the station dialog opens only after
        // it is closed.
        assertTrue(s.contains("player faction setup dialog shown"));
        assertFalse(s.contains("dialog opens: Elysium I Siphon Station"));
        assertTrue(run("esc").contains("dialog opens: Elysium I Siphon Station"));
        run("esc");
        run("go 星云");
        press("siphon");
        s = run("wait 0.1");
        // The second build opens its station dialog directly, with no setup prompt.
        assertFalse(s.contains("setup dialog"));
        assertTrue(s.contains("dialog opens: nebula_cloud Siphon Station"));
    }
}
