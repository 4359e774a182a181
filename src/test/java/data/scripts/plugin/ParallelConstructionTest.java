/*
 * Job 13: queued industries start one interval apart, each market on its own timer, also while paused.
 */
package data.scripts.plugin;

import static data.scripts.asihnTestGame.run;
import static org.junit.Assert.*;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import data.scripts.asihnTestGame;

import org.junit.Test;

/** 并行建造。 */
public class ParallelConstructionTest {

    /**
     * Counts the items still waiting in the queue; an item that has started building has left it.
     */
    private static int queued(MarketAPI m) { return m.getConstructionQueue().getItems().size(); }

    /** 每隔一个间隔（0.3 天）起建队首一项；两个市场并行，暂停时也推进。 */
    @Test public void queuesStartInTurnAndMarketsRunSideBySide() {
        asihnTestGame.start();
        run("give credits 3000000");
        run("colonize asihn_elysium_rock");
        run("colonize asihn_elysium_giant");
        for (String id : new String[]{"mining", "farming", "aquaculture", "asihn_magnetic_core"}) run("build asihn_elysium_rock " + id);
        for (String id : new String[]{"mining", "farming"}) run("build asihn_elysium_giant " + id);
        MarketAPI rock = Global.getSector().getEconomy().getMarket("asihn_elysium_rock_market");
        MarketAPI giant = Global.getSector().getEconomy().getMarket("asihn_elysium_giant_market");
        // Of the rock's four orders one starts at once and three wait; the giant's second order
        // waits alone.
        assertEquals(3, queued(rock));
        // Pausing does not stop the queue timers.
        Global.getSector().setPaused(true);
        run("wait 0.2");
        assertEquals(3, queued(rock));
        assertEquals(1, queued(giant));
        // At 0.3 days each market starts its next item independently: the rock drops to 2 and the
        // giant to 0.
        run("wait 0.1");
        assertEquals(2, queued(rock));
        assertEquals(0, queued(giant));
        assertTrue(rock.getIndustry("farming").isBuilding() && giant.getIndustry("farming").isBuilding());
        // The rock's next start comes a further 0.3 days later, at 0.6, and its last at 0.9.
        run("wait 0.2");
        assertEquals(2, queued(rock));
        run("wait 0.1");
        assertEquals(1, queued(rock));
        run("wait 0.3");
        assertEquals(0, queued(rock));
        assertTrue(rock.getIndustry("asihn_magnetic_core").isBuilding());
    }
}
