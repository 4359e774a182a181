/*
 * Job 17 with LunaLib on: a changed setting acts where it is used (clamped into its range); unset and
 * unparsable values fall back.
 */
package data.scripts;

import static data.scripts.asihnTestGame.run;
import static org.junit.Assert.*;

import data.scripts.terraforming.TerraformProjectDef;

import org.junit.Test;

/** 模组设置（LunaLib 开启）。 */
public class asihn_SettingsTest {

    /** 每星系采矿站上限 0 → 1：第二座被拒；运营费超上限 → 每月按上限扣。 */
    @Test public void changedSettingsActWhereUsed() throws Exception {
        // The mining cap is set to 0 and the monthly upkeep to 150000000, both outside their
        // ranges; the two asserts below show them acting as 1 and 100000000.
        asihnTestGame.startWithSettings(new String[0], "asihn_miningMaxPerSystem", "0",
                "asihn_megaUpkeepEnabled", "true", "asihn_megaUpkeepCredits", "150000000");
        // Credits of 200000000 cover the port yard's price and still leave enough for the monthly
        // charge, and the single alpha core pays for the yard.
        for (String s : new String[]{"credits 200000000", "metals 9000", "rare_metals 2000", "heavy_machinery 3000",
                "crew 400", "alpha_core 1"}) run("give " + s);
        run("intel 3");
        run("press asihn_mega_build::port_yard::asihn_elysium_stable_0");
        // A day passes so the dialog that opens after a build appears, and esc then closes it
        // before time runs on.
        run("wait 1");
        run("esc");
        // Thirty-five days cross at least one month boundary whatever the start date; with one
        // megastructure, the 150000000 setting is charged as 100000000.
        assertTrue(run("wait 35").contains("已扣除 100000000 信用点"));
        run("go 小行星带");
        run("intel 2");
        // The first mining station at the fleet's position is accepted because the 0 cap was
        // raised to 1.
        run("press asihn_station_build::mining:@asihn_fleet_position");
        assertTrue(run("intel 2").contains("本星系的采矿站已达上限（1）"));
    }

    /** 整数读不到按浮点取整、布尔读不到用默认、未设置用回退值（仍受上限夹取）、工期 ≤0 不采用。 */
    @Test public void unsetAndUnparsableValuesFallBack() throws Exception {
        // "2.6" is not an integer and "yes" is not a boolean, a project time of 0 is not accepted,
        // and 7 is a usable time.
        asihnTestGame.startWithSettings(new String[0], "asihn_resourceCapExtra", "2.6", "asihn_crampedQuarters", "yes",
                "asihn_days_asihn_derad", "0", "asihn_days_asihn_atmo", "7");
        // 2.6 read as a float rounds to 3.
        assertEquals(3, asihn_Settings.resourceCapExtra());
        assertTrue(asihn_Settings.crampedQuartersEnabled());
        // No setting exists for the id "none", so the call returns its last argument, 9.
        assertEquals(9, asihn_Settings.stationCost("none", "credits", 50, 9));
        TerraformProjectDef def = new TerraformProjectDef();
        def.id = "asihn_derad";
        def.days = 45f;
        // The setting for asihn_derad is 0, so the definition's own 45 days stay.
        assertEquals(45f, asihn_Settings.projectDays(def), 0f);
        def.id = "asihn_atmo";
        // The setting of 7 for asihn_atmo replaces the definition's 45 days.
        assertEquals(7f, asihn_Settings.projectDays(def), 0f);
    }
}
