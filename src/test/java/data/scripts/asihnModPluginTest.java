/*
 * Jobs 1 and 2: a new game's Elysium system offers every feature a place; loading again keeps one of each
 * script, intel panel and campaign plugin, syncs cramped quarters to the setting and re-applies megastructure
 * entity effects from the current definitions, skipping kinds no longer defined.
 */
package data.scripts;

import static data.scripts.asihnTestGame.run;
import static org.junit.Assert.*;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** 新游戏与读档。 */
public class asihnModPluginTest {

    /**
     * Each item goes to the shell as its own "give" command, in argument order; a call with no
     * items sends nothing.
     */
    private static void give(String... items) { for (String s : items) run("give " + s); }

    /** 新游戏：Elysium 中各功能都有可用的目标。 */
    @Test public void newGameGivesElysiumATargetForEachFeature() {
        asihnTestGame.start();
        StarSystemAPI sys = Global.getSector().getStarSystem("Elysium");
        // Elysium.generate adds two jump points, one inner and one at the fringe, so this only
        // needs the list to be non-empty.
        assertFalse(sys.getJumpPoints().isEmpty());
        MarketAPI rock = Global.getSector().getEntityById("asihn_elysium_rock").getMarket();
        // These are the same five conditions as Elysium.ROCK_CONDITIONS; the condition id is the
        // failure message, so a failure names the condition that is missing.
        for (String c : new String[]{"ore_abundant", "rare_ore_moderate", "irradiated", "no_atmosphere", "cold"})
            assertTrue(c, rock.hasCondition(c));
        SectorEntityToken abandoned = Global.getSector().getEntityById("asihn_elysium_abandoned");
        // Elysium.addAbandonedStation puts metals, heavy machinery and supplies into the storage
        // submarket, so its cargo cannot be empty.
        assertFalse(abandoned.getMarket().getSubmarket("storage").getCargo().isEmpty());
        give("credits 30000000", "metals 30000", "rare_metals 9000", "heavy_machinery 9000", "crew 2000", "alpha_core 3");
        String stations = run("intel 2");
        // The panel text is the failure message, so a failure prints the whole station list; the
        // nebula target appears by its terrain id "nebula_cloud", while the giant and the station
        // appear by name.
        assertTrue(stations, stations.contains("虹吸站：Elysium I") && stations.contains("虹吸站：nebula_cloud")
                && stations.contains("殖民废弃空间站：废弃采矿站"));
        String megas = run("intel 3");
        // "shunt::]" is the shunt entry with an empty target; the two station targets are the ids
        // asihn_elysium_stable_0 and asihn_elysium_stable_1 that the loop in Elysium.generate
        // creates.
        assertTrue(megas, megas.contains("shunt::]") && megas.contains("station::asihn_elysium_stable_0")
                && megas.contains("station::asihn_elysium_stable_1"));
        // The mining entry is checked only after the player moves into the belt, which is where
        // Elysium's comment says mining stations must be.
        run("go 小行星带");
        assertTrue(run("intel 2").contains("asihn_station_build::mining:"));
    }

    /** 多次读档：三个脚本、三个 Intel 面板与对话插件各一份。 */
    @Test public void reloadsKeepOneOfEach() {
        asihnTestGame.start();
        // Three reloads follow the start, so a load that registered its scripts again would list
        // them several times below.
        for (int i = 0; i < 3; i++) run("reload");
        // This compares the exact string, so the order of the lines and the trailing newline must
        // also match.
        assertEquals("script ParallelConstruction\nscript TerraformProgressScript\nscript asihn_MegaEffectsScript\n"
                + "plugin asihn_ShuntCampaignPlugin\n", run("scripts"));
        String intel = run("intel");
        // Equal first and last positions mean each tag appears at most once; the size check below
        // then requires exactly three intel entries.
        for (String c : new String[]{"[TerraformIntel]", "[asihn_StationIntel]", "[asihn_MegaIntel]"})
            assertEquals(c, intel.indexOf(c), intel.lastIndexOf(c));
        assertEquals(3, Global.getSector().getIntelManager().getIntel().size());
    }

    /** 「拥挤居住区」开关在读档时同步到已建站点，只改不一致的站点，不碰普通市场。 */
    @Test public void crampedQuartersFollowsTheSettingOnLoad() throws Exception {
        // This runs on a temporary copy of the mod folder with no changed values, and asihn.modDir
        // points to that copy, so setSettings below can edit its LunaSettings.csv.
        asihnTestGame.startWithSettings(new String[0]);
        Path dir = Paths.get(System.getProperty("asihn.modDir"));
        give("metals 500", "rare_metals 200", "crew 600", "heavy_machinery 300");
        run("go asihn_elysium_giant");
        run("intel 2");
        run("press asihn_station_build::siphon:asihn_elysium_giant");
        // The built station is found by its $asihn_station_market memory flag; get() throws if no
        // market has that flag.
        MarketAPI station = Global.getSector().getEconomy().getMarketsCopy().stream()
                .filter(m -> m.getMemoryWithoutUpdate().getBoolean("$asihn_station_market")).findFirst().get();
        assertTrue(station.hasCondition("asihn_cramped_quarters"));
        asihnTestGame.setSettings(dir, "asihn_crampedQuarters", "false");
        // "1" is the siphon station built above, the only station whose condition differs from the
        // new setting.
        assertTrue(run("reload").contains("调整了 1 座站"));
        assertFalse(station.hasCondition("asihn_cramped_quarters"));
        // A second reload with the same setting finds nothing out of step, so no cramped-quarters
        // message is printed.
        assertFalse(run("reload").contains("拥挤居住区"));
        asihnTestGame.setSettings(dir, "asihn_crampedQuarters", "true");
        run("reload");
        assertTrue(station.hasCondition("asihn_cramped_quarters"));
        // greyveil_port_market is an ordinary market, so it must stay without the condition even
        // after the setting is turned back on.
        assertFalse(Global.getSector().getEconomy().getMarket("greyveil_port_market").hasCondition("asihn_cramped_quarters"));
    }

    /** 读档时按当前定义重挂实体效果；定义已不存在的巨构跳过，不计入日志的数目。 */
    @Test public void migrationSkipsUndefinedKindsAndCountsTheRest() throws Exception {
        asihnTestGame.startWithSettings(new String[0]);
        give("credits 20000000", "metals 30000", "rare_metals 7000", "heavy_machinery 8000", "alpha_core 3");
        run("intel 3");
        // This builds the shunt, whose target part is empty, and then the port yard on stable
        // point 0, so the next reload checks two megastructures.
        run("press asihn_mega_build::shunt::");
        run("press asihn_mega_build::port_yard::asihn_elysium_stable_0");
        assertTrue(run("reload").contains("检查了 2 座"));
        Path json = Paths.get(System.getProperty("asihn.modDir"), "data/config/asihn_megastructures.json");
        // Renaming the id "shunt" to "shunt_v2" leaves the built shunt with no definition, and the
        // yard's display name becomes 船坞二型.
        Files.writeString(json, Files.readString(json, StandardCharsets.UTF_8).replace("\"shunt\"", "\"shunt_v2\"")
                .replace("巨型轨道船坞\"", "船坞二型\""), StandardCharsets.UTF_8);
        assertTrue(run("reload").contains("检查了 1 座"));
        String ents = run("ents");
        // The yard entity takes its new name from the definition, while the skipped shunt keeps
        // its old name 超空间分流器.
        assertTrue(ents, ents.contains("| 船坞二型 | custom asihn_mega_yard") && ents.contains("| 超空间分流器 | custom asihn_shunt"));
    }
}
