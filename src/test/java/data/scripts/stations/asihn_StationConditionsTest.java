/*
 * Tests of the station conditions (job 11): cramped quarters over time, expansion from the station
 * panel, and the condition following the LunaLib setting across a reload.
 */
package data.scripts.stations;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import data.scripts.asihnTestGame;

import org.junit.Test;

import java.nio.file.Paths;

import static data.scripts.stations.asihn_StationBuildTest.*;
import static org.junit.Assert.*;

/** 拥挤居住区与扩建。 */
public class asihn_StationConditionsTest {

    /** 在 Elysium I 旁建一座虹吸站并关掉建成后的对话，返回其市场。 */
    static MarketAPI siphonStation() {
        run("go asihn_elysium_giant");
        press("siphon:asihn_elysium_giant");
        // Waiting a tenth of a day lets the siphon finish and opens its post-build dialog, which
        // esc then closes; the market is taken from the entity that newest returns for the
        // asihn_siphon type.
        run("wait 0.1");
        run("esc");
        return newest("asihn_siphon").getMarket();
    }

    @Test
    public void crampedStationLosesImmigrationThenStabilityThenGoesToPirates() {
        startStocked();
        MarketAPI m = siphonStation();
        // At its starting size the cramped condition puts no weight on incoming immigration; each
        // size set through the shell lowers it by one more point, so size 4 gives -1 and size 5
        // gives -2.
        assertEquals(0f, m.getIncoming().getWeightValue(), 0.01f);
        run("size " + m.getId() + " 4");
        assertEquals(-1f, m.getIncoming().getWeightValue(), 0.01f);
        run("size " + m.getId() + " 5");
        assertEquals(-2f, m.getIncoming().getWeightValue(), 0.01f);
        // base is read at size 5, so the drops that follow are stability losses over time: one
        // point after 31 days and two after 61.
        float base = m.getStability().getModifiedValue();
        run("wait 31");
        assertEquals(base - 1f, m.getStability().getModifiedValue(), 0.01f);
        run("wait 30");
        assertEquals(base - 2f, m.getStability().getModifiedValue(), 0.01f);
        assertTrue(m.isPlayerOwned());
        // Waiting 30 days per point of base is expected to let the monthly losses use up all
        // stability, so the station passes to pirates and the cramped condition is taken off the
        // market.
        run("wait " + 30 * base);
        assertEquals("pirates", m.getFactionId());
        assertFalse(m.isPlayerOwned());
        assertFalse(m.hasCondition("asihn_cramped_quarters"));
    }

    @Test
    public void expandingLiftsCapAndClearsPenalty() {
        startStocked();
        MarketAPI m = siphonStation();
        float base = m.getStability().getModifiedValue();
        run("size " + m.getId() + " 4");
        // Sixty-two days at size 4 brings two monthly losses, the same 31 and 61 day marks that
        // the first test checks.
        run("wait 62");
        assertEquals(base - 2f, m.getStability().getModifiedValue(), 0.01f);
        float credits = cargo().getCredits().get();
        // The button id joins the action and the market id with a double colon; expanding costs
        // 50000 credits, with a tolerance of one, and brings stability straight back to base.
        press("expand::" + m.getId());
        assertEquals(50000f, credits - cargo().getCredits().get(), 1f);
        assertEquals(base, m.getStability().getModifiedValue(), 0.01f);
        // The tooltip now speaks of population size 5, so size 4 no longer brings a penalty, and
        // the next 60 days leave both stability and immigration unchanged.
        assertTrue(run("ctip " + m.getId() + " asihn_cramped_quarters").contains("人口规模达到 5 后"));
        run("wait 60");
        assertEquals(base, m.getStability().getModifiedValue(), 0.01f);
        assertEquals(0f, m.getIncoming().getWeightValue(), 0.01f);
        // With no metals in the cargo, the intel text shows the 300-metal requirement and leaves
        // out the expand button.
        cargo().removeCommodity("metals", cargo().getCommodityQuantity("metals"));
        String s = intel();
        assertTrue(s.contains("金属不足（需要 300）"));
        assertFalse(s.contains("[button asihn_station_expand"));
    }

    @Test
    public void settingOffAndReloadRemovesCrampedQuarters() throws Exception {
        try {
            // The game starts with no extra settings; the asihn.modDir property read below is
            // cleared in finally so it does not carry into later tests in the same JVM.
            asihnTestGame.startWithSettings(new String[0]);
            for (String g : "credits metals rare_metals crew heavy_machinery".split(" ")) run("give " + g + " 900000");
            MarketAPI m = siphonStation();
            assertTrue(m.hasCondition("asihn_cramped_quarters"));
            // Writing the setting alone leaves the condition on the market; only the reload that
            // follows applies the false value and takes the condition away.
            asihnTestGame.setSettings(Paths.get(System.getProperty("asihn.modDir")), "asihn_crampedQuarters", "false");
            run("reload");
            assertFalse(m.hasCondition("asihn_cramped_quarters"));
        } finally {
            System.clearProperty("asihn.modDir");
        }
    }
}
