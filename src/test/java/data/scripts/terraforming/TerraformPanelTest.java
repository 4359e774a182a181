/*
 * Tests of the terraforming panel (job 14) and the availability rules it shows, driven through the
 * stand-in game's shell on colonies founded in a new game.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;

import data.scripts.asihnTestGame;
import data.scripts.terraforming.ui.TerraformIntel;

import org.junit.Test;

import static org.junit.Assert.*;

/** 地貌改造面板与可用性判定。 */
public class TerraformPanelTest {

    static String run(String c) { return asihnTestGame.run(c); }

    static MarketAPI colony(String planet) {
        run("colonize " + planet);
        return Global.getSector().getEntityById(planet).getMarket();
    }

    /**
     * Asserts that each part is in s; a failure message names the missing part and prints the
     * whole text.
     */
    static void has(String s, String... parts) { for (String p : parts) assertTrue(p + " 不在:\n" + s, s.contains(p)); }

    /**
     * Gives null when nothing blocks the project, and otherwise the reason text the panel shows.
     */
    static String reason(MarketAPI m, String id) { return TerraformAvailabilityChecker.getBlockingReason(m, id); }

    @Test
    public void panelListsColonyProjectsAndStartsOne() {
        asihnTestGame.start();
        run("give credits 9000000");
        MarketAPI m = colony("asihn_elysium_rock");
        // Before any facility is built, the panel lists the projects with their facility needs,
        // ore going from abundant to rich, volatiles missing, and a before and after view whose
        // target is asihn_semi_terran.
        String s = run("intel TerraformIntel");
        has(s, "[button asihn_elysium_rock_market] Elysium II", "行星类型：贫瘠世界", "== 基础改造 ==", "磁场重建",
                "需要建筑（以下其一）：磁核重启装置 / 磁层护盾", "矿石增储（丰富矿藏 → 富饶矿藏）",
                "同星系其他殖民地需要建筑：地壳破碎装置", "挥发物增储\n  该殖民地没有此类矿藏",
                "[planet view Elysium II, barren", "== 改造后 ==\n[planet view Elysium II, asihn_semi_terran");
        // There is no start button yet, because the magnetic core that magnetize needs is not
        // built.
        assertFalse(s.contains("[button asihn_proj::"));
        run("build asihn_elysium_rock asihn_magnetic_core");
        run("wait 31");
        // Once the core has finished in the 31-day wait, the project shows its 60-day duration and
        // a start button; pressing it starts it at 0 of 60 days.
        has(run("intel TerraformIntel"), "磁场重建\n  工期 60 天\n[button asihn_proj::asihn_magnetize] 发起");
        has(run("press asihn_proj::asihn_magnetize"), "磁场重建\n  进行中  0%（0 / 60 天）");
        assertTrue(TerraformStateManager.isActive(m, "asihn_magnetize"));
        has(run("intel"), "进行中的改造：1");
    }

    @Test
    public void reasonsFollowRadiationTemperatureNebulaAndSameSystemRules() {
        asihnTestGame.start();
        MarketAPI rock = colony("asihn_elysium_rock"), ember = colony("ash_ember"), frost = colony("greyveil_frost");
        MarketAPI giant = colony("asihn_elysium_giant");
        // Marking the first three steps done on each colony brings the later rules into play:
        // derad needs radiation, the cold rock needs the core heater and hot ember the mantle
        // cooler, and frost's reason starts with the nebula rule.
        for (MarketAPI m : new MarketAPI[]{rock, ember, frost}) {
            m.getMemoryWithoutUpdate().set("$asihn_magnetized", true);
            m.getMemoryWithoutUpdate().set("$asihn_atmo_done", true);
            m.getMemoryWithoutUpdate().set("$asihn_temp_extreme_done", true);
        }
        assertNull(reason(rock, "asihn_derad"));
        assertEquals("该殖民地没有辐射", reason(ember, "asihn_derad"));
        assertEquals("需要建筑：地核加热钻", reason(rock, "asihn_temp_extreme"));
        assertEquals("需要建筑：地幔冷却装置", reason(ember, "asihn_temp_extreme"));
        assertTrue(reason(frost, "asihn_temp_extreme").startsWith("星云星系里"));
        // 本殖民地自己的水体发射器不算；同星系另一殖民地的才算
        rock.addIndustry("asihn_water_launcher");
        assertEquals("同星系其他殖民地需要建筑：水体发射器", reason(rock, "asihn_water"));
        giant.addIndustry("asihn_water_launcher");
        assertNull(reason(rock, "asihn_water"));
        // The terran type change still waits until habitable is completed.
        assertEquals("缺少前置：宜居化 完成", reason(rock, "asihn_type_terran"));
        // 资源项目：有地壳破碎装置后还需行星站
        giant.addIndustry("asihn_crust_fracturer");
        assertEquals("需要该行星轨道上有空间站（行星站）", reason(rock, "asihn_res_ore"));
    }

    @Test
    public void panelHidesCappedAndStationColoniesAndRefusesLockedStarts() {
        asihnTestGame.start();
        MarketAPI rock = colony("asihn_elysium_rock");
        // With ultrarich ore already at the top tier, ore increase drops out of the list and is
        // counted in the line of 12 unlisted projects.
        rock.removeCondition("ore_abundant");
        rock.addCondition("ore_ultrarich");
        String s = run("intel TerraformIntel");
        assertFalse(s.contains("\n矿石增储"));
        has(s, "（另有 12 个项目未列出");
        run("go asihn_elysium_abandoned");
        for (String g : "credits metals rare_metals crew heavy_machinery".split(" ")) run("give " + g + " 900000");
        run("intel asihn_StationIntel");
        // The abandoned station becomes a station colony, and the panel leaves it out.
        run("press asihn_station_build::colonize:asihn_elysium_abandoned");
        assertFalse(run("intel TerraformIntel").contains("废弃采矿站"));
        // Calling the confirm handler directly, with the magnetic core unbuilt, starts no project.
        TerraformIntel.getInstance().buttonPressConfirmed("asihn_proj::asihn_magnetize", new IntelUIAPI());
        assertTrue(TerraformStateManager.getActiveProjects(rock).isEmpty());
    }
}
