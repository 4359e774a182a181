/*
 * Test of the solar array with TASC enabled at start (job 16): TASC's suppression list joins the
 * array's own and its reflector industry is placed. Own class, as TASC detection is cached per JVM.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import data.scripts.asihnTestGame;

import org.junit.Test;

import static org.junit.Assert.*;

/** 启用 TASC 时的光照阵列。 */
public class TerraformTascTest {

    @Test
    public void tascListJoinsTheSolarArrayAndItsReflectorIsPlaced() {
        asihnTestGame.start("--tasc");
        asihnTestGame.run("give credits 9000000");
        asihnTestGame.run("colonize ash_ember");
        asihnTestGame.run("build ash_ember asihn_orbital_thermal");
        asihnTestGame.run("wait 33");
        MarketAPI m = Global.getSector().getEconomy().getMarket("ash_ember_market");
        assertTrue(m.isConditionSuppressed("very_hot"));
        assertTrue(m.hasIndustry("stellar_reflector_array"));
        assertTrue(asihnTestGame.run("ctip ash_ember solar_array").contains("已并入 TASC 的压制清单"));
    }
}
