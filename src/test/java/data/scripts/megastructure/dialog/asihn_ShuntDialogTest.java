/*
 * Tests of the Omega dialog at a built shunt (job 8): the whole conversation as the shell drives it, the
 * confirmation rules, the monthly fight cap, the loot roll, the enemy fleet's build and how the dialog opens.
 * Omega's lines are compared with the asihn_OmegaLines tables, since each line is picked at random.
 */
package data.scripts.megastructure.dialog;

import static org.junit.Assert.*;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.asihnTestGame;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Omega 对话（分流器）的测试。 */
public class asihn_ShuntDialogTest {

    /**
     * Clears the mod-directory property set by startWithSettings in the loot test.
     */
    @After
    public void tearDown() { System.clearProperty("asihn.modDir"); }

    /** 经巨构面板造一座分流器（给足造价后按建造按钮）。 */
    private static void buildShunt() {
        // Gives exactly the shunt price with two alpha cores and opens the panel so the build
        // button exists.
        for (String c : new String[] {"give credits 10000000", "give metals 20000", "give rare_metals 5000",
                "give heavy_machinery 5000", "give alpha_core 2", "intel asihn_MegaIntel"}) asihnTestGame.run(c);
        assertTrue(asihnTestGame.run("press asihn_mega_build::shunt::").contains("shunt"));
    }

    /** 舰队所在星系里的分流器。 */
    private static SectorEntityToken shunt() {
        for (SectorEntityToken e : Global.getSector().getPlayerFleet().getContainingLocation().getAllEntities())
            if ("shunt".equals(e.getMemoryWithoutUpdate().get("$asihn_mega_kind"))) return e;
        // Fails with an assertion instead of returning null, so a missing shunt is reported
        // directly.
        throw new AssertionError("no shunt");
    }

    /** 输出里有该台词表中的一句（%d 填入点数）。 */
    private static boolean said(String out, String[] table, int pts) {
        // Each table line is formatted with pts; String.format ignores the extra argument for
        // lines without %d.
        for (String l : table) if (out.contains(String.format(l, pts))) return true;
        return false;
    }

    /** 输出里带 {key} 的那一行。 */
    private static String line(String out, String key) {
        // Options are rendered with their id in braces; returns the first line holding the id, or
        // null if none does.
        for (String l : out.split("\n")) if (l.contains("{" + key + "}")) return l;
        return null;
    }

    /** 分流器所在星系里有没有 omega 舰队。 */
    private static boolean omegaFleetThere() {
        // True if any campaign fleet of the omega faction shares the shunt's location.
        for (SectorEntityToken e : shunt().getContainingLocation().getAllEntities())
            if (e instanceof CampaignFleetAPI && "omega".equals(e.getFaction().getId())) return true;
        return false;
    }

    /** 从打开对话到选点数、确认、看编成、开战、赢得战利品、舰队移除。 */
    @Test
    public void omegaDialogFromGreetingToLoot() {
        asihnTestGame.start();
        buildShunt();
        String out = asihnTestGame.run("talk " + shunt().getId());
        // The greeting is matched with 0 points and offers options to choose points and to leave.
        assertTrue(out, said(out, asihn_OmegaLines.GREETINGS, 0));
        assertNotNull(line(out, "asihn_shunt_points"));
        assertNotNull(line(out, "asihn_shunt_leave"));
        out = asihnTestGame.run("opt asihn_shunt_points");
        // The point selector starts at 400.
        assertTrue(out, said(out, asihn_OmegaLines.POINTS_ASK, 400));
        assertTrue(line(out, "asihn_shunt_selector").contains("= 400"));
        String fleet400 = line(out, "asihn_shunt_info_fleet");
        assertTrue(line(out, "asihn_shunt_info_pts").contains("400"));
        out = asihnTestGame.run("sel 10");
        assertTrue(line(out, "asihn_shunt_info_pts").contains("10 "));
        // Lowering the points to 10 changes both the points line and the fleet line.
        assertNotEquals(fleet400, line(out, "asihn_shunt_info_fleet"));
        out = asihnTestGame.run("opt asihn_shunt_start");
        // Starting without confirmation draws NOT_CONFIRMED and no battle.
        assertTrue(out, said(out, asihn_OmegaLines.NOT_CONFIRMED, 10));
        assertFalse(out.contains("[battle]"));
        out = asihnTestGame.run("opt asihn_shunt_confirm");
        // 10 is below the starting 400, so confirming draws TAUNT_LESS and the confirm option
        // shows 10.
        assertTrue(out, said(out, asihn_OmegaLines.TAUNT_LESS, 10));
        assertTrue(line(out, "asihn_shunt_confirm").contains("10"));
        String tip = asihnTestGame.run("tip asihn_shunt_info_fleet");
        // The tooltip names every hull in the 10-point preview.
        for (FleetMemberAPI m : asihn_OmegaFleets.previewMembers(10))
            assertTrue(tip, tip.contains(m.getHullSpec().getHullName()));
        out = asihnTestGame.run("opt asihn_shunt_start");
        // The shell wins this 10-point fight; loot is given, both the WIN and AFTER lines appear,
        // the points option returns, and the fleet is gone.
        assertTrue(out, out.contains("the player wins") && out.contains("[loot]"));
        assertTrue(out, said(out, asihn_OmegaLines.WIN, 10) && said(out, asihn_OmegaLines.AFTER, 10));
        assertNotNull(line(out, "asihn_shunt_points"));
        assertFalse(omegaFleetThere());
    }

    /** 确认后再挪选择器（哪怕挪回原值）就得重新确认；同值与更多各有其台词。 */
    @Test
    public void movingTheSelectorClearsTheConfirmation() {
        asihnTestGame.start();
        buildShunt();
        asihnTestGame.run("talk " + shunt().getId());
        asihnTestGame.run("opt asihn_shunt_points");
        String out = asihnTestGame.run("opt asihn_shunt_confirm");
        // Confirming the unchanged 400 draws POINTS_SAME.
        assertTrue(out, said(out, asihn_OmegaLines.POINTS_SAME, 400));
        // Moving to 500 and back to 400 still clears the confirmation.
        asihnTestGame.run("sel 500");
        out = asihnTestGame.run("sel 400");
        assertFalse(line(out, "asihn_shunt_confirm").contains("400"));
        out = asihnTestGame.run("opt asihn_shunt_start");
        assertTrue(out, said(out, asihn_OmegaLines.NOT_CONFIRMED, 0) && !out.contains("[battle]"));
        asihnTestGame.run("sel 900");
        out = asihnTestGame.run("opt asihn_shunt_confirm");
        // 900 is above 400, so confirming draws TAUNT_MORE.
        assertTrue(out, said(out, asihn_OmegaLines.TAUNT_MORE, 900));
    }

    /** 每月两战：输掉也计数，第二战后说 LIMIT，第三次开战被拒且不造舰队；下个月重新计数。 */
    @Test
    public void twoFightsAMonthWinOrLose() {
        asihnTestGame.start();
        buildShunt();
        String id = shunt().getId();
        asihnTestGame.run("talk " + id);
        for (int i = 0; i < 3; i++) {
            asihnTestGame.run("opt asihn_shunt_points");
            asihnTestGame.run("opt asihn_shunt_confirm");
            String out = asihnTestGame.run("opt asihn_shunt_start");
            // At the default 400 points the shell loses the first two fights, with no loot.
            if (i < 2) assertTrue(out, out.contains("the player loses") && said(out, asihn_OmegaLines.LOSE, 0)
                    && !out.contains("[loot]"));
            // LIMIT follows the second fight and the refused third one, whose start creates
            // neither a battle nor an omega fleet.
            if (i > 0) assertTrue(out, said(out, asihn_OmegaLines.LIMIT, 0));
            if (i == 2) assertFalse(out, out.contains("[battle]") || omegaFleetThere());
        }
        asihnTestGame.run("esc");
        // Thirty-one days cross into a new month, so the count resets and a battle starts again.
        asihnTestGame.run("wait 31");
        asihnTestGame.run("talk " + id);
        asihnTestGame.run("opt asihn_shunt_points");
        asihnTestGame.run("opt asihn_shunt_confirm");
        assertTrue(asihnTestGame.run("opt asihn_shunt_start").contains("[battle]"));
    }

    /** 战利品只从预览编成的非内置武器槽里掷出（概率拉满时正好是这些武器）。 */
    @Test
    public void lootIsRolledFromThePreviewsNonBuiltInSlots() throws Exception {
        asihnTestGame.startWithSettings(new String[0]);
        Path json = Paths.get(System.getProperty("asihn.modDir"), "data/config/settings.json");
        JSONObject s = new JSONObject(new String(Files.readAllBytes(json), StandardCharsets.UTF_8));
        // salvageWeaponProb is raised to 4 so every eligible weapon drops, which the exact
        // equality at the end needs.
        Files.write(json, s.put("salvageWeaponProb", 4).toString().getBytes(StandardCharsets.UTF_8));
        // A second start loads the game with the edited settings file in place.
        asihnTestGame.start();
        buildShunt();
        asihnTestGame.run("talk " + shunt().getId());
        asihnTestGame.run("opt asihn_shunt_points");
        asihnTestGame.run("sel 12");
        asihnTestGame.run("opt asihn_shunt_confirm");
        Map<String, Integer> want = new HashMap<>();
        boolean builtIn = false;
        for (FleetMemberAPI m : asihn_OmegaFleets.previewMembers(12)) {
            List<String> slots = m.getVariant().getNonBuiltInWeaponSlots();
            // The flag records whether some preview member has fitted slots outside the
            // non-built-in list, so the test can tell that built-ins are left out.
            builtIn |= slots.size() < m.getVariant().getFittedWeaponSlots().size();
            // Counts each non-built-in weapon id, e.g. two ships with one such weapon each give
            // that id a count of 2.
            for (String slot : slots) want.merge(m.getVariant().getWeaponId(slot), 1, Integer::sum);
        }
        assertTrue("the preview should carry a built-in weapon", builtIn);
        assertTrue(asihnTestGame.run("opt asihn_shunt_start").contains("the player wins"));
        Map<String, Integer> got = new HashMap<>();
        for (Map.Entry<Object, Float> e : Global.getSector().getPlayerFleet().getCargo()
                .getItems(com.fs.starfarer.api.campaign.CargoAPI.CargoItemType.WEAPONS).entrySet())
            got.put((String) e.getKey(), Math.round(e.getValue()));
        // Equal maps mean the loot is exactly the non-built-in weapons, with no built-in weapon
        // and nothing extra.
        assertEquals(want, got);
    }

    /** 敌舰队：omega 阵营、在分流器旁 220 处，成员与同点数的预览一致。 */
    @Test
    public void theEnemyFleetIsThePreviewNextToTheShunt() {
        asihnTestGame.start();
        buildShunt();
        CampaignFleetAPI f = asihn_OmegaFleets.build(shunt(), 35);
        assertEquals("omega", f.getFaction().getId());
        assertSame(shunt().getContainingLocation(), f.getContainingLocation());
        // The fleet is placed 220 units from the shunt.
        assertEquals(220f, Misc.getDistance(f, shunt()), 0.5f);
        StringBuilder a = new StringBuilder(), b = new StringBuilder();
        for (FleetMemberAPI m : f.getFleetData().getMembersListCopy()) a.append(m.getVariant().getHullVariantId()).append(',');
        for (FleetMemberAPI m : asihn_OmegaFleets.previewMembers(35)) b.append(m.getVariant().getHullVariantId()).append(',');
        // Variant ids are joined in member order, so the comparison checks both the ships and
        // their order.
        assertEquals(b.toString(), a.toString());
    }

    /** 只有分流器打开 Omega 对话；插件重载后仍只注册一份；第二座分流器换一套开场白。 */
    @Test
    public void theDialogOpensAtShuntsOnly() {
        asihnTestGame.start();
        buildShunt();
        asihnTestGame.run("reload");
        // Two reloads still leave a single registered shunt plugin.
        asihnTestGame.run("reload");
        int n = 0;
        for (CampaignPlugin p : Global.getSector().getRegisteredPlugins()) if (p instanceof asihn_ShuntCampaignPlugin) n++;
        assertEquals(1, n);
        // Talking to a plain planet does not open the shunt dialog.
        assertFalse(asihnTestGame.run("talk asihn_elysium_rock").contains("asihn_ShuntDialogPlugin"));
        asihnTestGame.run("esc");
        buildShunt();
        String out = asihnTestGame.run("talk " + shunt().getId());
        // Once a second shunt exists, the shunt found by shunt() greets with GREETINGS_SECOND.
        assertTrue(out, out.contains("asihn_ShuntDialogPlugin") && said(out, asihn_OmegaLines.GREETINGS_SECOND, 0));
    }
}
