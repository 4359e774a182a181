/*
 * Job 17 with LunaLib disabled at start: every setting is its default whatever LunaSettings.csv says.
 */
package data.scripts;

import static org.junit.Assert.*;

import org.junit.Test;

/** 模组设置（未启用 LunaLib）：一律默认值。 */
public class asihn_SettingsLunaOffTest {

    @Test public void everySettingIsItsDefault() throws Exception {
        // With "--no-lunalib" the five values written to the CSV must all be ignored; each
        // assertion below checks a default instead.
        asihnTestGame.startWithSettings(new String[]{"--no-lunalib"}, "asihn_miningMaxPerSystem", "5",
                "asihn_megaUpkeepEnabled", "true", "asihn_crampedQuarters", "false", "asihn_station_mining_credits", "777",
                "asihn_days_asihn_derad", "7");
        asihnTestGame.run("go 小行星带");
        // The 50000 credits shows that the 777 written for asihn_station_mining_credits was not
        // used.
        assertTrue(asihnTestGame.run("intel 2").contains("== 采矿站：Elysium ==\n造价：信用点 50000、"));
        assertEquals(3, asihn_Settings.miningMaxPerSystem());
        assertFalse(asihn_Settings.megaUpkeepEnabled());
        assertTrue(asihn_Settings.crampedQuartersEnabled());
        data.scripts.terraforming.TerraformProjectDef def = new data.scripts.terraforming.TerraformProjectDef();
        def.id = "asihn_derad";
        // The 7 set for asihn_days_asihn_derad is ignored, so projectDays returns the definition's
        // own 45.
        def.days = 45f;
        assertEquals(45f, asihn_Settings.projectDays(def), 0f);
    }
}
