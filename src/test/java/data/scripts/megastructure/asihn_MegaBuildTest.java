/*
 * Tests of the megastructure panel and of building through it (jobs 3 and 4): the definitions with their
 * costs, shortages and build buttons, the cargo charged (alpha cores or the omega alternative), the entity
 * on the stable point's orbit or around the star, the market with its size, conditions, industries and
 * storage, and the built count; a build that fails takes nothing and leaves the stable point.
 */
package data.scripts.megastructure;

import static org.junit.Assert.*;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.submarkets.StoragePlugin;

import data.scripts.asihnTestGame;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** 巨构面板与建造的测试。 */
public class asihn_MegaBuildTest {

    /**
     * The two stable points of Elysium, shown on the panel buttons as #1 and #2; other test
     * classes import them statically.
     */
    static final String S0 = "asihn_elysium_stable_0", S1 = "asihn_elysium_stable_1";

    /**
     * Clears the mod-directory property that the failed-build test reads after startWithSettings,
     * so later tests in the same JVM don't see it.
     */
    @After
    public void tearDown() { System.clearProperty("asihn.modDir"); }

    /** 给足三种巨构各一座的材料（核心另给）。 */
    static void giveMaterials() {
        // The totals are the sums of the three prices: credits 10M + 5M + 4M = 19M, metals 20000 +
        // 10000 + 8000 = 38000, rare metals 5000 + 2000 + 1500 = 8500, heavy machinery 5000 + 3000
        // + 2500 = 10500.
        for (String c : new String[] {"give credits 19000000", "give metals 38000", "give rare_metals 8500",
                "give heavy_machinery 10500"}) asihnTestGame.run(c);
    }

    /** 打开面板并按下建造按钮，返回输出。 */
    static String press(String spec, String anchor) {
        // The panel is opened first so that its buttons exist when the press is sent.
        asihnTestGame.run("intel asihn_MegaIntel");
        // Button ids are "asihn_mega_build::kind::anchor"; the shunt is pressed with an empty
        // anchor.
        return asihnTestGame.run("press asihn_mega_build::" + spec + "::" + anchor);
    }

    static CargoAPI cargo() { return Global.getSector().getPlayerFleet().getCargo(); }

    /**
     * Cargo quantities are floats, so they are rounded for exact integer comparison.
     */
    static int qty(String id) { return Math.round(cargo().getCommodityQuantity(id)); }

    /** 当前星系里某种巨构的实体。 */
    static SectorEntityToken built(String kind) {
        // Searches only the fleet's current location, matching on the MEM_MEGA_KIND memory value,
        // and returns null when nothing matches, which the failed-build test relies on.
        for (SectorEntityToken e : Global.getSector().getPlayerFleet().getContainingLocation().getAllEntities())
            if (kind.equals(e.getMemoryWithoutUpdate().get(asihn_Megastructure.MEM_MEGA_KIND))) return e;
        return null;
    }

    @Test
    public void panelListsDefinitionsShortagesThenButtons() {
        asihnTestGame.start();
        String out = asihnTestGame.run("intel asihn_MegaIntel");
        assertTrue(out, out.contains("当前星系：Elysium"));
        for (String s : new String[] {"超空间分流器", "星冕枢纽站", "巨型轨道船坞",
                "造价：金属 20000、稀有金属 5000、重型机械 5000、信用点 10000000、2 × α 核心 或 1 × Ω 核心",
                "造价：金属 10000、稀有金属 2000、重型机械 3000、信用点 5000000、1 × α 核心",
                "信用点不足（需要 10000000）", "信用点不足（需要 5000000）", "信用点不足（需要 4000000）"})
            assertTrue(s, out.contains(s));
        // With only the starting cargo, every entry shows its shortage and none has a button.
        assertFalse(out.contains("[button"));
        // 材料补足后只差核心
        giveMaterials();
        out = asihnTestGame.run("intel asihn_MegaIntel");
        // Once the materials are in, only cores are missing: the shunt wants 2 alpha or 1 omega,
        // and the station wants 1 alpha.
        assertTrue(out, out.contains("α 核心 或 Ω 核心 不足（需要 2 个 α 核心，或 1 个 Ω 核心）"));
        assertTrue(out, out.contains("α 核心不足（需要 1）"));
        // One omega pays for the shunt and one alpha for either stable-point build, so every
        // button appears, one per stable point for the station and for the yard.
        asihnTestGame.run("give omega_core 1");
        asihnTestGame.run("give alpha_core 1");
        out = asihnTestGame.run("intel asihn_MegaIntel");
        for (String b : new String[] {"shunt::]", "station::" + S0 + "] 在稳定点 #1 建造", "station::" + S1 + "] 在稳定点 #2 建造",
                "port_yard::" + S0 + "]", "port_yard::" + S1 + "]"}) assertTrue(b, out.contains("[button asihn_mega_build::" + b));
        // 两个稳定点都用掉后不再有按钮，列表行计数
        asihnTestGame.run("give alpha_core 1");
        press("station", S0);
        out = press("port_yard", S1);
        // Splitting gives one piece more than the number of occurrences, so this counts two rows,
        // the station and the yard, that now report no free stable point.
        assertEquals(out, 2, out.split("本星系没有空余的稳定点。").length - 1);
        assertTrue(asihnTestGame.run("intel").contains("已建巨构：2"));
    }

    @Test
    public void stationTakesStablePointOrbitMarketAndCharge() {
        asihnTestGame.start();
        giveMaterials();
        asihnTestGame.run("give alpha_core 1");
        SectorEntityToken sp = Global.getSector().getEntityById(S0);
        // The orbit is recorded before the build because the stable point entity is removed by it.
        float r = sp.getCircularOrbitRadius(), p = sp.getCircularOrbitPeriod();
        SectorEntityToken focus = sp.getOrbitFocus();
        press("station", S0);
        // The 100000 starting credits are taken off: 19000000 given minus the 5000000 station
        // price leaves 14000000.
        assertEquals(14000000, Math.round(cargo().getCredits().get()) - 100000);
        assertEquals(28000, qty("metals"));
        assertEquals(6500, qty("rare_metals"));
        assertEquals(7500, qty("heavy_machinery"));
        assertEquals(0, qty("alpha_core"));
        SectorEntityToken e = built("station");
        assertNull(Global.getSector().getEntityById(S0));
        assertEquals("asihn_mega_station", e.getCustomEntityType());
        assertEquals("星冕枢纽站", e.getName());
        assertSame(focus, e.getOrbitFocus());
        assertEquals(r, e.getCircularOrbitRadius(), 0.01f);
        assertEquals(p, e.getCircularOrbitPeriod(), 0.01f);
        // The facing is the orbit angle turned half a circle, e.g. angle 300 gives (300+180)%360 =
        // 120.
        assertEquals((e.getCircularOrbitAngle() + 180f) % 360f, e.getFacing(), 0.01f);
        MarketAPI m = e.getMarket();
        assertTrue(Global.getSector().getEconomy().getMarketsCopy().contains(m));
        assertEquals(10, m.getSize());
        assertTrue(m.isPlayerOwned());
        assertTrue(m.hasCondition("asihn_mega_construction"));
        for (String i : new String[] {"population", "spaceport", "asihn_coronal_link", "asihn_ai_training"})
            assertTrue(i, m.hasIndustry(i));
        // Storage comes unlocked without the player paying for it.
        assertTrue(((StoragePlugin) m.getSubmarket("storage").getPlugin()).isPlayerPaidToUnlock());
        assertEquals(1, asihn_Megastructure.builtCount());
    }

    @Test
    public void yardSpinsOnItsPointAtItsOwnSize() {
        asihnTestGame.start();
        giveMaterials();
        asihnTestGame.run("give alpha_core 1");
        press("port_yard", S1);
        SectorEntityToken e = built("port_yard");
        assertNull(Global.getSector().getEntityById(S1));
        // Unlike the station and the shunt, the yard's facing differs from angle+180 by more than
        // 1 degree.
        assertNotEquals((e.getCircularOrbitAngle() + 180f) % 360f, e.getFacing(), 1f);
        assertEquals(5, e.getMarket().getSize());
        assertTrue(e.getMarket().hasIndustry("asihn_mega_port_yard"));
        // 另一个稳定点仍空着
        assertEquals(1, asihn_Megastructure.freeStablePoints(e.getStarSystem()).size());
    }

    @Test
    public void shuntCirclesStarPayingOmegaOnlyWhenAlphaShort() {
        asihnTestGame.start();
        giveMaterials();
        asihnTestGame.run("give alpha_core 1");
        asihnTestGame.run("give omega_core 1");
        // With only one alpha against the 2 required, the shunt takes the single omega and leaves
        // the alpha.
        press("shunt", "");
        assertEquals(1, qty("alpha_core"));
        assertEquals(0, qty("omega_core"));
        SectorEntityToken e = built("shunt"), star = e.getStarSystem().getStar();
        assertNull(e.getMarket());
        assertSame(star, e.getOrbitFocus());
        // The orbit radius comes from the star's size, e.g. a star of radius 600 gives 600 × 1.15
        // + 40 = 730.
        assertEquals(star.getRadius() * 1.15f + 40f, e.getCircularOrbitRadius(), 0.01f);
        assertEquals((e.getCircularOrbitAngle() + 180f) % 360f, e.getFacing(), 0.01f);
        // Building the shunt consumes no stable point; both tagged points remain.
        assertEquals(2, Global.getSector().getEntityById(S0).getContainingLocation()
                .getEntitiesWithTag("stable_location").size());
        // 两个 α 核心都在时付 α，Ω 留着
        giveMaterials();
        // The alpha left from the first build plus this one make 2, so alpha is paid and the new
        // omega stays.
        asihnTestGame.run("give alpha_core 1");
        asihnTestGame.run("give omega_core 1");
        press("shunt", "");
        assertEquals(0, qty("alpha_core"));
        assertEquals(1, qty("omega_core"));
        assertEquals(2, asihn_Megastructure.builtCount());
    }

    @Test
    public void failedBuildTakesNothingAndLeavesThePoint() throws Exception {
        asihnTestGame.startWithSettings(new String[0]);
        // The megastructure JSON inside the mod directory set up by startWithSettings is edited in
        // place.
        Path json = Paths.get(System.getProperty("asihn.modDir"), "data/config/asihn_megastructures.json");
        // The station's entity type is blanked and the yard gains the unknown condition "no_such",
        // so both builds fail.
        Files.writeString(json, Files.readString(json, StandardCharsets.UTF_8).replace("\"asihn_mega_station\"", "\"\"")
                .replace("[\"asihn_mega_port_yard\"]", "[\"asihn_mega_port_yard\"], \"conditions\": [\"no_such\"]"),
                StandardCharsets.UTF_8);
        // A reload picks up the edited JSON.
        asihnTestGame.run("reload");
        giveMaterials();
        asihnTestGame.run("give alpha_core 2");
        press("station", S0);
        press("port_yard", S1);
        // 19000000 given plus the 100000 starting credits, untouched by either failed build.
        assertEquals(19100000, Math.round(cargo().getCredits().get()));
        assertEquals(2, qty("alpha_core"));
        assertNull(built("station"));
        assertNull(built("port_yard"));
        // Both stable points are still free after the failures.
        assertEquals(2, asihn_Megastructure.freeStablePoints(Global.getSector().getEntityById(S1).getStarSystem()).size());
    }
}
