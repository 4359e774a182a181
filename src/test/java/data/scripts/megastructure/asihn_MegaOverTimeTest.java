/*
 * Tests of built megastructures as days pass and of their industries (jobs 5 and 6): pinned sizes, AI-core
 * training in the training pool, the monthly upkeep setting, the coronal link, the port yard's size-driven
 * supply and demand with its improvement and nanoforge slot, and the asihn_mega_construction condition.
 */
package data.scripts.megastructure;

import static data.scripts.megastructure.asihn_MegaBuildTest.*;
import static org.junit.Assert.*;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import data.scripts.asihnTestGame;
import data.scripts.megastructure.conditions.asihn_MegaConstruction;

import org.junit.After;
import org.junit.Test;

/** 巨构随时间的变化与巨构设施的测试。 */
public class asihn_MegaOverTimeTest {

    /**
     * Clears the mod-directory property set by startWithSettings in the upkeep test.
     */
    @After
    public void tearDown() { System.clearProperty("asihn.modDir"); }

    /** 造好枢纽站（稳定点 0）与船坞（稳定点 1），关掉建成后弹出的对话。 */
    static void buildBoth() {
        giveMaterials();
        asihnTestGame.run("give alpha_core 2");
        press("station", S0);
        press("port_yard", S1);
        // Half a day lets the post-build dialog appear; esc is pressed at most five times,
        // stopping early once no dialog shows.
        asihnTestGame.run("wait 0.5");
        for (int i = 0; i < 5 && Global.getSector().getCampaignUI().isShowingDialog(); i++) asihnTestGame.run("esc");
    }

    /**
     * Throws a NullPointerException if no entity of that kind is in the fleet's location.
     */
    static MarketAPI market(String kind) { return built(kind).getMarket(); }

    static Industry pool() { return market("station").getIndustry("asihn_ai_training"); }

    /** 枢纽站训练池的 ai_training 效果（可在测试中调整几率与周期）。 */
    static asihn_MegastructureSpec.Effect training() {
        // Tests write value and rollDays directly on the returned object; with value 100 every
        // roll succeeds, as the 30-day steps below show.
        return asihn_MegastructureLoader.get("station").effect("ai_training");
    }

    @Test
    public void sizesStayPinnedCoresTrainUpkeepOffByDefault() {
        asihnTestGame.start();
        buildBoth();
        float credits = cargo().getCredits().get();
        training().value = 100f;
        asihnTestGame.run("give gamma_core 1");
        asihnTestGame.run("core " + market("station").getId() + " asihn_ai_training gamma_core");
        // The attempt to change the yard's size to 7 has no effect; the yard stays at 5.
        asihnTestGame.run("size " + market("port_yard").getId() + " 7");
        // Rolls come every 30 days: still gamma after 29 days, beta at day 30, and alpha at day
        // 60.
        asihnTestGame.run("wait 29");
        assertEquals("gamma_core", pool().getAICoreId());
        asihnTestGame.run("wait 1");
        assertEquals("beta_core", pool().getAICoreId());
        asihnTestGame.run("wait 30");
        assertEquals("alpha_core", pool().getAICoreId());
        // Forty more days bring no change past alpha.
        asihnTestGame.run("wait 40");
        assertEquals("alpha_core", pool().getAICoreId());
        assertEquals(10, market("station").getSize());
        assertEquals(5, market("port_yard").getSize());
        // With upkeep off by default, no credits are taken over the 100 days.
        assertEquals(credits, cargo().getCredits().get(), 0.5f);
    }

    @Test
    public void trainingCountsOnlyTrainableDaysAndImproveAddsToRoll() {
        asihnTestGame.start();
        buildBoth();
        training().value = 100f;
        // Twenty days pass with no core in the pool; they must not count toward a roll.
        asihnTestGame.run("wait 20");
        asihnTestGame.run("give gamma_core 1");
        asihnTestGame.run("core " + market("station").getId() + " asihn_ai_training gamma_core");
        // Twenty days with the core still show gamma and 30 show beta, so the 20 empty days were
        // not counted.
        asihnTestGame.run("wait 20");
        assertEquals("gamma_core", pool().getAICoreId());
        asihnTestGame.run("wait 10");
        assertEquals("beta_core", pool().getAICoreId());
        // 几率 0：未改造永不成功；改造后 +10，每天一判
        training().value = 0f;
        training().rollDays = 1f;
        asihnTestGame.run("wait 60");
        assertEquals("beta_core", pool().getAICoreId());
        // The improvement adds 10 to the chance, so 250 daily rolls fail in total with probability
        // 0.9^250, about 3.6e-12.
        asihnTestGame.run("improve " + market("station").getId() + " asihn_ai_training");
        asihnTestGame.run("wait 250");
        assertEquals("alpha_core", pool().getAICoreId());
    }

    @Test
    public void upkeepTakenMonthlyPerMegastructureWhenOn() throws Exception {
        // An upkeep of 300000 per megastructure is switched on.
        asihnTestGame.startWithSettings(new String[0], "asihn_megaUpkeepEnabled", "true", "asihn_megaUpkeepCredits", "300000");
        buildBoth();
        float credits = cargo().getCredits().get();
        int month = Global.getSector().getClock().getMonth();
        String out = "";
        while (Global.getSector().getClock().getMonth() == month) out += asihnTestGame.run("wait 1");
        out += asihnTestGame.run("wait 1");
        // 2 megastructures × 300000 = 600000.
        assertTrue(out, out.contains("巨构月运营费：已扣除 600000 信用点（2 座巨构）"));
        assertEquals(credits - 600000f, cargo().getCredits().get(), 0.5f);
        // Twenty more days in the new month take nothing further.
        asihnTestGame.run("wait 20");
        assertEquals(credits - 600000f, cargo().getCredits().get(), 0.5f);
    }

    @Test
    public void megaConditionAndCoronalLinkSetStabilityAndIndustrySlots() {
        asihnTestGame.start();
        buildBoth();
        MarketAPI st = market("station"), yard = market("port_yard");
        assertEquals(8f, yard.getStability().getModifiedValue(), 0.01f);
        // The yard's max_industries modifier is −2 and the station's is −1.
        assertEquals(-2f, yard.getStats().getDynamic().getValue("max_industries"), 0.01f);
        assertEquals(-1f, st.getStats().getDynamic().getValue("max_industries"), 0.01f);
        assertEquals(10, st.getIndustry("asihn_coronal_link").getDemand("rare_metals").getModifiedInt());
        assertEquals(10, pool().getDemand("volatiles").getModifiedInt());
        assertEquals(2000f, pool().getUpkeep().getModifiedValue(), 0.5f);
        // The coronal link offers no improvement.
        assertFalse(st.getIndustry("asihn_coronal_link").canImprove());
    }

    @Test
    public void portYardFollowsSizeImproveAndTakesOneNanoforge() {
        asihnTestGame.start();
        buildBoth();
        MarketAPI m = market("port_yard");
        Industry y = m.getIndustry("asihn_mega_port_yard");
        // At size 5, metals demand is 5, rare metals 3, and each of the four outputs is 5.
        assertEquals(5, y.getDemand("metals").getModifiedInt());
        assertEquals(3, y.getDemand("rare_metals").getModifiedInt());
        for (String c : new String[] {"heavy_machinery", "supplies", "hand_weapons", "ships"})
            assertEquals(c, 5, y.getSupply(c).getModifiedInt());
        // At size 8, metals demand is 8 and ship supply 9.
        asihn_MegaConstruction.setSize(m, 8);
        assertEquals(8, y.getDemand("metals").getModifiedInt());
        assertEquals(9, y.getSupply("ships").getModifiedInt());
        asihnTestGame.run("improve " + m.getId() + " asihn_mega_port_yard");
        // The improvement raises ship supply by one, from 9 to 10.
        assertEquals(10, y.getSupply("ships").getModifiedInt());
        asihn_MegaConstruction.setSize(m, 2);
        // At size 2, rare metals demand bottoms out at 0 and ship supply is 2.
        assertEquals(0, y.getDemand("rare_metals").getModifiedInt());
        assertEquals(2, y.getSupply("ships").getModifiedInt());
        assertEquals(0.75f, m.getStats().getDynamic().getValue("production_quality_mod"), 0.001f);
        asihnTestGame.run("give item corrupted_nanoforge");
        asihnTestGame.run("give item pristine_nanoforge");
        asihnTestGame.run("give item synchrotron");
        String base = "install " + m.getId() + " asihn_mega_port_yard ";
        // The synchrotron is refused and the corrupted nanoforge fitted; the pristine one is then
        // refused, so the first nanoforge stays installed.
        assertTrue(asihnTestGame.run(base + "synchrotron").contains("cannot use"));
        assertTrue(asihnTestGame.run(base + "corrupted_nanoforge").contains("Installed"));
        assertTrue(asihnTestGame.run(base + "pristine_nanoforge").contains("cannot use"));
        assertEquals("corrupted_nanoforge", y.getSpecialItem().getId());
    }
}
