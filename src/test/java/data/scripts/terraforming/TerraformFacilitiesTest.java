/*
 * Tests of the terraforming facilities and their conditions (job 16) without TASC: orbital mirrors
 * or shades with the solar array (a market's own array left alone), the core heat field, the
 * equatorial accelerator, dangerous husbandry and the station whitelist, built through the
 * stand-in game's shell.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import data.scripts.asihnTestGame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** 地貌改造设施及其条件（无 TASC）。 */
public class TerraformFacilitiesTest {

    /**
     * Each shell command goes through asihnTestGame.run, and the text it returns is what the
     * asserts search.
     */
    static String run(String c) { return asihnTestGame.run(c); }

    /**
     * Colonizes through the shell and then reads the market that is now attached to the planet
     * entity.
     */
    static MarketAPI colony(String planet) {
        run("colonize " + planet);
        return Global.getSector().getEntityById(planet).getMarket();
    }

    /** 绕该殖民地行星运行的轨道设施的实体类型。 */
    static List<String> orbitals(MarketAPI m) {
        // Collects the custom entity types in the order the system lists its entities; the
        // orbit-focus check leaves out tagged orbitals that circle other bodies in the same
        // system.
        List<String> out = new ArrayList<>();
        for (SectorEntityToken e : m.getStarSystem().getAllEntities())
            if (e.hasTag("asihn_orbital") && e.getOrbitFocus() == m.getPrimaryEntity()) out.add(e.getCustomEntityType());
        return out;
    }

    @Test
    public void orbitalThermalPlacesMirrorsAndSolarArrayUntilRemoved() {
        asihnTestGame.start();
        run("give credits 9000000");
        MarketAPI m = colony("asihn_elysium_rock");
        run("build asihn_elysium_rock asihn_orbital_thermal");
        // The facility needs the 31-day wait to finish, and the shell output reports completion
        // under the mirror array's name.
        assertTrue(run("wait 31").contains("建造完成：轨道镜阵列"));
        // On this cold barren world the facility places three mirrors, adds solar_array and
        // suppresses cold, and its demand is 3 supplies and 2 volatiles.
        assertEquals(List.of("asihn_orbital_mirror", "asihn_orbital_mirror", "asihn_orbital_mirror"), orbitals(m));
        assertTrue(m.hasCondition("solar_array"));
        assertTrue(m.isConditionSuppressed("cold"));
        assertTrue(run("market asihn_elysium_rock").contains("asihn_orbital_thermal (轨道镜阵列) functional, demand supplies 3 volatiles 2"));
        // Removing the industry directly, outside the shell, must also take away the mirrors and
        // the added array and lift the cold suppression.
        m.removeIndustry("asihn_orbital_thermal", null, false);
        assertTrue(orbitals(m).isEmpty());
        assertFalse(m.hasCondition("solar_array"));
        assertFalse(m.isConditionSuppressed("cold"));
        // 市场原有的光照阵列不随设施的建造与拆除而去
        MarketAPI ember = colony("ash_ember");
        ember.addCondition("solar_array");
        run("build ash_ember asihn_orbital_thermal");
        assertTrue(ember.hasCondition("solar_array"));
        ember.removeIndustry("asihn_orbital_thermal", null, false);
        assertTrue(ember.hasCondition("solar_array"));
    }

    @Test
    public void hotHighGravityWorldGetsShadesAcceleratorAndHusbandry() {
        asihnTestGame.start();
        run("give credits 9000000");
        colony("asihn_elysium_rock");
        // The rock is neither high gravity nor icy, cryovolcanic or ocean, so both builds are
        // refused and the output gives those reasons.
        assertTrue(run("build asihn_elysium_rock asihn_equatorial_accelerator").contains("该行星不是高重力世界"));
        assertTrue(run("build asihn_elysium_rock asihn_water_launcher").contains("只能建造在冰封、冰火山或海洋行星上"));
        MarketAPI m = colony("ash_ember");
        // All three facilities are queued on the hot high-gravity world, so one 31-day wait
        // finishes all of them.
        for (String i : "asihn_orbital_thermal asihn_equatorial_accelerator asihn_dangerous_husbandry".split(" "))
            run("build ash_ember " + i);
        run("wait 31");
        assertEquals(List.of("asihn_orbital_shade", "asihn_orbital_shade", "asihn_orbital_shade"), orbitals(m));
        assertEquals("遮阳板阵列", m.getIndustry("asihn_orbital_thermal").getCurrentName());
        // On a hot world the same facility places three shades under another name; the accelerator
        // suppresses high_gravity and leaves a 0.9 bonus multiplier on accessibility, and
        // husbandry suppresses decivilized and supplies 2 organs.
        assertFalse(m.isConditionSuppressed("very_hot"));  // 不在本体清单里（TASC 的才有）
        assertTrue(m.isConditionSuppressed("high_gravity"));
        assertEquals(0.9f, m.getAccessibilityMod().getBonusMult(), 0.001f);
        assertTrue(m.isConditionSuppressed("decivilized"));
        assertEquals(2, m.getIndustry("asihn_dangerous_husbandry").getSupply("organs").getModifiedInt());
    }

    @Test
    public void coreHeatFieldActsOnlyInANebulaAndHusbandryCoversInimicalBiosphere() {
        asihnTestGame.start();
        run("give credits 9000000");
        MarketAPI rock = colony("asihn_elysium_rock"), frost = colony("greyveil_frost");
        // Both colonies get a core heater; the rock still gains the heat field condition, but its
        // tooltip says it is not in a nebula system and its cold stays, while frost's cold is
        // suppressed.
        run("build asihn_elysium_rock asihn_core_heater");
        run("build greyveil_frost asihn_core_heater");
        run("build greyveil_frost asihn_dangerous_husbandry");
        run("wait 31");
        assertTrue(rock.hasCondition("asihn_core_heat_field"));
        assertFalse(rock.isConditionSuppressed("cold"));
        assertTrue(frost.isConditionSuppressed("cold"));
        // Husbandry on frost also suppresses inimical_biosphere.
        assertTrue(frost.isConditionSuppressed("inimical_biosphere"));
        assertTrue(run("ctip asihn_elysium_rock asihn_core_heat_field").contains("该殖民地不在星云星系里"));
    }

    @Test
    public void stationsTakeOnlyTheirWhitelistedFacility() {
        asihnTestGame.start();
        // Building a station takes these goods, and 900000 of each covers both stations.
        for (String g : "credits metals rare_metals crew heavy_machinery".split(" ")) run("give " + g + " 900000");
        colony("asihn_elysium_rock");
        // The mining station goes at the fleet's position in the asteroid belt, and the planet
        // station goes over the rock.
        run("go 小行星带");
        run("intel asihn_StationIntel");
        run("press asihn_station_build::mining:@asihn_fleet_position");
        run("go asihn_elysium_rock");
        run("intel asihn_StationIntel");
        run("press asihn_station_build::planet:asihn_elysium_rock");
        String mining = null, planet = null;
        // Each station market is found by the tag on its primary entity; if several markets carry
        // the same tag, the last one in the copy wins.
        for (MarketAPI x : Global.getSector().getEconomy().getMarketsCopy()) {
            if (x.getPrimaryEntity().hasTag("asihn_mining")) mining = x.getId();
            if (x.getPrimaryEntity().hasTag("asihn_planet")) planet = x.getId();
        }
        // Of the builds tried, the mining station takes only the water launcher and the planet
        // station only the crust fracturer; the rest are refused with this shared text.
        String refused = "基本不能在空间站上建造";
        assertTrue(run("build " + mining + " asihn_crust_fracturer").contains(refused));
        assertTrue(run("build " + mining + " asihn_water_launcher").contains("Building 水体发射器"));
        assertTrue(run("build " + planet + " asihn_water_launcher").contains(refused));
        assertTrue(run("build " + planet + " asihn_atmospheric").contains(refused));
        assertTrue(run("build " + planet + " asihn_crust_fracturer").contains("地壳破碎装置 ("));
        // A water launcher on a station shows the station variant of the industry image.
        assertEquals("graphics/industry/asihn_water_launcher_station.png",
                Global.getSector().getEconomy().getMarket(mining).getIndustry("asihn_water_launcher").getCurrentImage());
    }
}
