/*
 * Tests of terraforming progress (job 15): days accrue on started projects, completion applies the
 * project's effects and flags it, resource projects repeat up to the cap the settings give, and a
 * colony's existing state is detected once.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import data.scripts.asihnTestGame;

import org.junit.Test;

import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.*;

/** 改造进度、完成效果、资源档位与初始侦测。 */
public class TerraformProgressTest {

    static String run(String c) { return asihnTestGame.run(c); }

    static void has(String s, String... parts) { for (String p : parts) assertTrue(p + " 不在:\n" + s, s.contains(p)); }

    /**
     * Gives credits, colonizes, and finds the market by the planet id with _market appended.
     */
    static MarketAPI rock() {
        run("give credits 90000000");
        run("colonize asihn_elysium_rock");
        return Global.getSector().getEconomy().getMarket("asihn_elysium_rock_market");
    }

    /**
     * Sets each key to true in the market memory, which marks earlier projects as done without
     * running them.
     */
    static void set(MarketAPI m, String... keys) { for (String k : keys) m.getMemoryWithoutUpdate().set(k, true); }

    @Test
    public void projectsAccrueCompleteApplyEffectsAndUnlockTheNext() {
        asihnTestGame.start();
        MarketAPI m = rock();
        PlanetAPI p = m.getPlanetEntity();
        // A glow texture is set here so the test can see derad clear it later.
        p.getSpec().setGlowTexture("glow.png");
        run("build asihn_elysium_rock asihn_magnetic_core");
        run("wait 31");
        run("intel TerraformIntel");
        run("press asihn_proj::asihn_magnetize");
        run("wait 59.5");
        // After 59.5 of the 60 days the elapsed count is 59.5, within 0.2; one more day completes
        // the project, sends a message, sets $asihn_magnetized, stops the project and sets the
        // spec's description id to the project id.
        assertEquals(59.5f, TerraformStateManager.getElapsedDays(m, "asihn_magnetize"), 0.2f);
        has(run("wait 1"), "[message] 改造项目完成：磁场重建（Elysium II）");
        assertTrue(m.getMemoryWithoutUpdate().getBoolean("$asihn_magnetized"));
        assertFalse(TerraformStateManager.isActive(m, "asihn_magnetize"));
        assertEquals("asihn_magnetize", p.getSpec().getDescriptionId());
        has(run("intel TerraformIntel"), "[button asihn_proj::asihn_derad]");
        run("press asihn_proj::asihn_derad");
        // Derad finishes within 46 days, which removes irradiated and clears the glow texture.
        run("wait 46");
        assertFalse(m.hasCondition("irradiated"));
        assertNull(p.getSpec().getGlowTexture());
        assertEquals(TerraformAvailabilityChecker.Status.COMPLETED, TerraformAvailabilityChecker.getStatus(m, "asihn_derad"));
        // 宜居化加条件并改类型；之后的类型改造在对比里预览目标类型
        set(m, "$asihn_atmo_done", "$asihn_temp_extreme_done", "$asihn_water_done");
        run("build asihn_elysium_rock asihn_biomass_seeder");
        run("wait 31");
        run("intel TerraformIntel");
        run("press asihn_proj::asihn_habitable");
        // Habitable finishes within 121 days: it adds the habitable condition and changes the type
        // to asihn_semi_terran.
        run("wait 121");
        assertTrue(m.hasCondition("habitable"));
        assertEquals("asihn_semi_terran", p.getTypeId());
        // Pressing the water type project previews water, and the 91-day wait changes the type.
        has(run("press asihn_proj::asihn_type_water"), "== 改造后 ==\n[planet view Elysium II, water");
        run("wait 91");
        assertEquals("water", p.getTypeId());
        has(run("intel TerraformIntel"), "行星类型：海洋世界", "[planet view Elysium II, water");
    }

    @Test
    public void resourceProjectRaisesOneTierPerRunUpToTheSettingsCap() throws Exception {
        // The settings give one extra resource tier and cut the ore project to 5 days, which the
        // panel shows against the usual 60.
        asihnTestGame.startWithSettings(new String[0], "asihn_resourceCapExtra", "1", "asihn_days_asihn_res_ore", "5");
        Path dir = Paths.get(System.getProperty("asihn.modDir"));
        MarketAPI m = rock();
        for (String g : "metals rare_metals crew heavy_machinery".split(" ")) run("give " + g + " 900000");
        run("go asihn_elysium_rock");
        run("intel asihn_StationIntel");
        run("press asihn_station_build::planet:asihn_elysium_rock");
        // The planet station market is found by its tag, skipping markets that have no primary
        // entity.
        MarketAPI station = null;
        for (MarketAPI x : Global.getSector().getEconomy().getMarketsCopy())
            if (x.getPrimaryEntity() != null && x.getPrimaryEntity().hasTag("asihn_planet")) station = x;
        run("build " + station.getId() + " asihn_crust_fracturer");
        // One day's wait shows the station's dialog, which esc closes; the 30 days after that
        // finish the crust fracturer.
        run("wait 1");
        run("esc");
        run("wait 30");
        has(run("intel TerraformIntel"), "矿石增储（丰富矿藏 → 富饶矿藏）\n  工期 5 天（原 60 天）");
        run("press asihn_proj::asihn_res_ore");
        // One run raises ore by one tier, from abundant to rich; with an extra of 1, ore is no
        // longer offered and rare ore is offered instead.
        has(run("wait 5.5"), "[message] 改造项目完成：矿石增储（Elysium II）");
        assertTrue(m.hasCondition("ore_rich"));
        assertFalse(m.hasCondition("ore_abundant"));
        String s = run("intel TerraformIntel");
        assertFalse(s.contains("asihn_proj::asihn_res_ore"));
        has(s, "[button asihn_proj::asihn_res_rare_ore]");
        // The settings are read again each time the panel opens: turning the cap off hides rare
        // ore, and turning it back on with an extra of 4 offers ore again, from rich to ultrarich.
        asihnTestGame.setSettings(dir, "asihn_resourceCapEnabled", "false");
        assertFalse(run("intel TerraformIntel").contains("asihn_res_rare_ore"));
        asihnTestGame.setSettings(dir, "asihn_resourceCapEnabled", "true", "asihn_resourceCapExtra", "4");
        has(run("intel TerraformIntel"), "矿石增储（富饶矿藏 → 极富矿藏）");
    }

    @Test
    public void initialDetectionMarksAHabitableColonysChainOnce() {
        asihnTestGame.start();
        MarketAPI m = rock();
        // On a habitable colony the first day's check marks the whole chain done, records barren
        // as the original type and switches the planet to asihn_semi_terran.
        m.addCondition("habitable");
        run("wait 1");
        MemoryAPI mem = m.getMemoryWithoutUpdate();
        for (String k : new String[]{"$asihn_magnetized", "$asihn_derad_done", "$asihn_atmo_done",
                "$asihn_temp_extreme_done", "$asihn_water_done", "$asihn_habitable_done"})
            assertTrue(k, mem.getBoolean(k));
        assertEquals("barren", mem.get("$asihn_original_type"));
        assertEquals("asihn_semi_terran", m.getPlanetEntity().getTypeId());
        // Detection runs only once, so a flag unset afterwards stays unset after another day.
        mem.unset("$asihn_water_done");
        run("wait 1");
        assertFalse(mem.getBoolean("$asihn_water_done"));
        // Even without that flag, the panel offers the terran type project.
        has(run("intel TerraformIntel"), "[button asihn_proj::asihn_type_terran]");
    }
}
