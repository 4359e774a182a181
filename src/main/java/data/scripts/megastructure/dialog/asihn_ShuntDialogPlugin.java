/*
 * Runs the conversation at a shunt entity, where the player picks a point budget, confirms it, and
 * fights a practice battle against a fleet that asihn_OmegaFleets builds for that budget. init
 * shows the Omega portrait and greeting, and optionSelected moves between the greeting options and
 * the points stage. In the points stage, a per-frame poller copies selector drags into points and
 * clears the confirmation. startBattle requires a confirmed value and enforces a per-month fight
 * cap kept in sector memory. backFromEngagement grants loot on a win, expires the enemy fleet and
 * returns to the greeting, and nearly every UI step logs on failure instead of closing the dialog.
 */
package data.scripts.megastructure.dialog;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignClockAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CoreInteractionListener;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.ValueDisplayMode;
import com.fs.starfarer.api.util.Misc;

import data.scripts.megastructure.asihn_Megastructure;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class asihn_ShuntDialogPlugin implements InteractionDialogPlugin {

    private static final String SPEAKER = "Omega \u6838\u5fc3";
    private static final Object OPT_POINTS = "asihn_shunt_points";
    private static final Object OPT_LEAVE = "asihn_shunt_leave";
    private InteractionDialogAPI dialog;
    /**
     * Current battle budget, starting at 400. The selector poller overwrites it with the rounded
     * selector value, within the selector's 10 to 2000 range. It drives the labels, the fleet
     * preview, the loot roll and the enemy fleet that is built.
     */
    private int points = 400;
    private static final Object OPT_START = "asihn_shunt_start";
    private static final Object OPT_CONFIRM = "asihn_shunt_confirm";
    private static final Object OPT_SELECTOR = "asihn_shunt_selector";
    private static final Object OPT_INFO_PTS = "asihn_shunt_info_pts";
    private static final Object OPT_FLEET = "asihn_shunt_info_fleet";
    private static final int PREVIEW_FLEET_LINES = 5;
    /**
     * Set once the points options have been shown and never cleared here; advance uses it to pick
     * which option set to rebuild.
     */
    private boolean pointsStage;
    // options are rebuilt once on the first advance
    private boolean reShownOptions;
    /**
     * Entity the dialog was opened on; it is passed to asihn_OmegaFleets.build when the enemy
     * fleet is created.
     */
    private final SectorEntityToken shunt;
    /**
     * Returned by getMemoryMap; nothing in this class puts entries into it.
     */
    private final Map<String, MemoryAPI> memoryMap = new HashMap<String, MemoryAPI>();
    /**
     * True from the moment a battle is launched until backFromEngagement runs or the launch fails.
     * It blocks a second start and keeps advance from replacing the options.
     */
    private boolean busy;
    /**
     * Cleared on entering the points stage and on every selector change; startBattle refuses to
     * run while it is false.
     */
    private boolean confirmed;
    /**
     * Points value at entry to the points stage or at the last confirmation. The value -1 means
     * none yet, which makes the first confirm pick the neutral line.
     */
    private int baseline = -1;
    /**
     * Fleet of the battle in progress, kept so cleanupFleet can expire it once the battle is over.
     */
    private CampaignFleetAPI enemyFleet;
    private long lastPreviewMs;
    /**
     * The one live poller; startSelectorPoller does not add another while this one is not done.
     */
    private EveryFrameScript selectorPoller;

    /**
     * Fights allowed per in-game month. The count lives in sector memory under the two keys below,
     * so it is shared by every shunt dialog.
     */
    private static final int MAX_PER_MONTH = 2;
    private static final String MEM_FIGHT_MONTH = "$asihn_omega_fight_month";
    private static final String MEM_FIGHT_COUNT = "$asihn_omega_fight_count";

    public asihn_ShuntDialogPlugin(SectorEntityToken shunt) {
        this.shunt = shunt;

    }

    public void init(final InteractionDialogAPI dialog) {
        this.dialog = dialog;
        // show Omega portrait
        showOmegaPerson();
        try {
            say(SPEAKER, Color.CYAN);
            // More than one shunt in the sector selects the second greeting set.
            boolean second = shuntCount() >= 2;
            say(asihn_OmegaLines.pick(second ? asihn_OmegaLines.GREETINGS_SECOND
                    : asihn_OmegaLines.GREETINGS),
                    Color.WHITE);
        } catch (Throwable t) {
            Global.getLogger(asihn_ShuntDialogPlugin.class).warn("\u5bf9\u8bdd\u6587\u672c\u521d\u59cb\u5316\u5931\u8d25\uff08\u4e0d\u5f71\u54cd\u6e38\u620f\uff09", t);
        }
        // A separate try block, so a failure in the greeting text still leaves working options.
        try {
            greetingOptions();
        } catch (Throwable t) {
            // fall back to a leave-only option so the dialog stays usable
            Global.getLogger(asihn_ShuntDialogPlugin.class).warn("\u5bf9\u8bdd\u9009\u9879\u521d\u59cb\u5316\u5931\u8d25\uff0c\u9000\u5316\u4e3a\u53ea\u80fd\u79bb\u5f00", t);
            fallbackLeave();
        }
    }

    /** Prefers the sprite registered under "characters", "asihn_omega_core";
     * falls back to the portrait file path. */
    private static String omegaPortraitPath() {
        try {
            String p = Global.getSettings().getSpriteName("characters", "asihn_omega_core");
            // A null or empty sprite name, or a lookup that throws, falls through to the fixed
            // file path.
            if (p != null && !p.isEmpty()) return p;
        } catch (Throwable ignore) {
        }
        return "graphics/portraits/asihn_omega_core.png";
    }
    /**
     * Scans every entity of every star system and counts those whose $asihn_mega_kind memory value
     * reads "shunt" through String.valueOf, so non-string values that print that way also match.
     * Any exception yields 0, which selects the first greeting set.
     */
    private static int shuntCount() {
        int n = 0;
        try {
            for (StarSystemAPI sys : Global.getSector().getStarSystems()) {
                for (SectorEntityToken tok : sys.getAllEntities()) {
                    if (tok == null || tok.getMemoryWithoutUpdate() == null) continue;
                    Object k = tok.getMemoryWithoutUpdate().get(asihn_Megastructure.MEM_MEGA_KIND);
                    if (k != null && "shunt".equals(String.valueOf(k))) n++;
                }
            }
            return n;
        } catch (Throwable ignore) {
            return 0;
        }
    }

    /** Shows the Omega person in the visual panel. Logs instead of throwing. */
    private void showOmegaPerson() {
        try {
            final PersonAPI omega = Global.getFactory().createPerson();
            omega.setName(new FullName("Omega", "\u6838\u5fc3", FullName.Gender.ANY));
            omega.setPortraitSprite(omegaPortraitPath());
            // put Omega in the player's faction so it is not shown as hostile
            String fid = "player";
            try {
                if (Global.getSector().getPlayerFaction() != null) fid = Global.getSector().getPlayerFaction().getId();
            } catch (Throwable ignore) {}
            omega.setFaction(fid);
            try { omega.getRelToPlayer().setRel(100.0f); } catch (Throwable ignore) {}
            try {
                String pf = Global.getSector().getPlayerFaction() == null
                        ? null : Global.getSector().getPlayerFaction().getId();
                // Only acts when fid differs from the player faction id; when both come from the
                // same faction lookup, the relationship call is skipped.
                if (pf != null && !pf.equals(fid)) {
                    Global.getSector().getFaction(fid).setRelationship(pf, 100.0f);
                }
            } catch (Throwable ignore) {}
            // Called from init, from every option rebuild and after the loot screen closes,
            // because other panels replace what the visual panel shows.
            dialog.getVisualPanel().showPersonInfo(omega);
        } catch (Throwable t) {
            Global.getLogger(asihn_ShuntDialogPlugin.class).warn("\u663e\u793a Omega \u4eba\u7269\u5931\u8d25\uff08\u4e0d\u5f71\u54cd\u5bf9\u8bdd\uff09", t);
        }
    }

    /**
     * Last-resort option set holding a single leave entry that is also bound to Escape. Errors are
     * swallowed because this already runs inside an error path.
     */
    private void fallbackLeave() {
        try {
            OptionPanelAPI opts = dialog.getOptionPanel();
            opts.clearOptions();
            opts.addOption("\u79bb\u5f00", OPT_LEAVE);
            dialog.setOptionOnEscape("\u79bb\u5f00", OPT_LEAVE);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Greeting stage: an entry that opens the points stage and a return entry that, like Escape,
     * carries the leave data and dismisses the dialog. It does not reset pointsStage.
     */
    private void greetingOptions() {
        OptionPanelAPI opts = dialog.getOptionPanel();
        opts.clearOptions();
        opts.addOption("\u9009\u62e9\u6218\u6597\u70b9\u6570", OPT_POINTS);
        opts.addOption("\u8fd4\u56de", OPT_LEAVE);
        dialog.setOptionOnEscape("\u8fd4\u56de", OPT_LEAVE);
        showOmegaPerson();
    }

    /**
     * Shows the confirmed value while confirmed, otherwise the plain confirm prompt. The poller
     * calls this again whenever the value changes.
     */
    private String confirmLabel() {
        return confirmed ? "\u5df2\u786e\u8ba4\uff1a" + points + " \u70b9" : "\u786e\u8ba4\u70b9\u6570";
    }

    /** Points stage: selector, confirm / start / return options and two disabled info lines.
     * The enemy fleet line shows the ships as a tooltip on hover.
     * When askPoints is set, Omega asks for the points and the selector poller starts. */
    private void pointsOptions(boolean askPoints) {
        // clearOptions also removes the selector, so it is re-added on every rebuild and seeded
        // with points to keep its position.
        pointsStage = true;
        OptionPanelAPI opts = dialog.getOptionPanel();
        opts.clearOptions();
        opts.addSelector("\u6218\u6597\u70b9\u6570", OPT_SELECTOR, Misc.getBasePlayerColor(),
                250f, 50f, 10f, 2000f, ValueDisplayMode.VALUE,
                "\u62d6\u52a8\u8c03\u6574\u672c\u573a\u7ec3\u4e60\u7684\u70b9\u6570\uff0810\u20132000\uff09");
        opts.setSelectorValue(OPT_SELECTOR, points);
        opts.addOption(confirmLabel(), OPT_CONFIRM);
        opts.addOption("\u5f00\u59cb\u6218\u6597", OPT_START);
        opts.addOption("\u8fd4\u56de", OPT_LEAVE);
        dialog.setOptionOnEscape("\u8fd4\u56de", OPT_LEAVE);
        // The info lines are disabled options, so they show text but cannot be chosen; the poller
        // rewrites their text by data key.
        opts.addOption("\u5f53\u524d\u6218\u6597\u70b9\u6570\uff1a" + points, OPT_INFO_PTS);
        opts.setEnabled(OPT_INFO_PTS, false);
        opts.addOption(fleetLabel(), OPT_FLEET);
        opts.setEnabled(OPT_FLEET, false);
        // Mouse on to show more enemy fleet elements
        try {
            opts.addOptionTooltipAppender(OPT_FLEET, new OptionPanelAPI.OptionTooltipCreator() {
                public void createTooltip(TooltipMakerAPI tooltip, boolean hasTitle) {
                    buildFleetTooltip(tooltip);
                }
            });
        } catch (Throwable ignore) {
        }
        showOmegaPerson();
        // Only entry from the greeting asks for points and starts the poller. Rebuilds after a
        // confirm or a refused start keep using the poller already running, which still finds the
        // re-added selector.
        if (askPoints) {
            say(asihn_OmegaLines.pick(asihn_OmegaLines.POINTS_ASK, points), Color.WHITE);
            startSelectorPoller();
        }
    }

    /**
     * Sums the hull fleet points of the preview members for the current budget; a member with no
     * hull spec, or one that throws, adds 0. For example, hulls of 20, 30 and 50 points give a
     * 3-ship, 100-point label.
     */
    private String fleetLabel() {
        List<FleetMemberAPI> m = asihn_OmegaFleets.previewMembers(points);
        int pts = 0;
        for (FleetMemberAPI fm : m) {
            try { pts += fm.getHullSpec() == null ? 0 : fm.getHullSpec().getFleetPoints(); }
            catch (Throwable ignore) {}
        }
        return "\u654c\u65b9\u7f16\u6210\uff1a" + m.size() + " \u8258 / \u7ea6 " + pts + " \u70b9\uff08\u60ac\u505c\u770b\u5177\u4f53\u8230\u8239\uff09";
    }

    /** optionTooltipAppender callback: draws the enemy ships as a ship list plus the preview lines. */
    private void buildFleetTooltip(TooltipMakerAPI tip) {
        try {
            List<FleetMemberAPI> members = asihn_OmegaFleets.previewMembers(points);
            if (!members.isEmpty()) {
                // Up to eight ships per row. For example, 11 members give perRow 8 and rows
                // ceil(11/8) = 2, while 5 members give one row of 5.
                int perRow = Math.min(8, members.size());
                int rows = (int) Math.ceil(members.size() / (float) perRow);
                tip.addShipList(perRow, rows, 40f, Misc.getBasePlayerColor(), members, 0f);
            }
            List<String> rows = asihn_OmegaFleets.preview(points);
            // Starts at index 1, so the first preview line is left out of the tooltip.
            for (int i = 1; i < rows.size(); i++) {
                tip.addPara(rows.get(i), 3f);
            }
        } catch (Throwable t) {
            Global.getLogger(asihn_ShuntDialogPlugin.class).warn("\u7f16\u6210\u63d0\u793a\u751f\u6210\u5931\u8d25\uff08\u4e0d\u5f71\u54cd\u6d41\u7a0b\uff09", t);
        }
    }

    /** Shows Omega's name, faction and relation in a custom visual panel.
     * Failure does not interfere with the rest of the dialogue. */
    private void showOmegaPanel() {
        try {
            float w = 430f, h = 150f;
            asihn_FleetPreviewPanel plugin = new asihn_FleetPreviewPanel();
            CustomPanelAPI cp = dialog.getVisualPanel().showCustomPanel(w, h, plugin);
            if (cp == null) return;
            float iconW = w - 140f;
            TooltipMakerAPI tt = cp.createUIElement(iconW, h, false);
            if (tt == null) return; // safety net
            tt.addPara("Omega \u6838\u5fc3", Misc.getBrightPlayerColor(), 0f);
            tt.addPara("\u6d3e\u7cfb\uff1a%s", 6f, Misc.getBasePlayerColor(), "\u73a9\u5bb6");
            tt.addPara("\u597d\u611f\u5ea6\uff1a%s", 3f, Misc.getBasePlayerColor(), "100");
            cp.addUIElement(tt).inTL(0f, 0f);
        } catch (Throwable t) {
            Global.getLogger(asihn_ShuntDialogPlugin.class).warn("Omega \u89c6\u89c9\u9762\u677f\u5931\u8d25\uff08\u4e0d\u5f71\u54cd\u5bf9\u8bdd\uff09", t);
        }
    }

    /** Renders the enemy fleet for the selected points in a custom visual panel. */
    private void showFleetPreview() {
        try {
            float w = 430f, h = 150f;
            asihn_FleetPreviewPanel plugin = new asihn_FleetPreviewPanel();
            CustomPanelAPI cp = dialog.getVisualPanel().showCustomPanel(w, h, plugin);
            if (cp == null) return;
            // Building elements in the panel and adding them at the top left
            float iconW = w - 140f;
            TooltipMakerAPI tt = cp.createUIElement(iconW, h, false);
            if (tt == null) return; // safety net
            List<FleetMemberAPI> members = asihn_OmegaFleets.previewMembers(points);
            if (!members.isEmpty()) {
                int perRow = Math.min(8, members.size());
                int rows = (int) Math.ceil(members.size() / (float) perRow);
                tt.addShipList(perRow, rows, 40f, Misc.getBasePlayerColor(), members, 0f);
            }
            List<String> rows = asihn_OmegaFleets.preview(points);
            for (int i = 1; i < rows.size(); i++) {
                tt.addPara(rows.get(i), 3f);
            }
            cp.addUIElement(tt).inTL(0f, 0f);
        } catch (Throwable t) {
            Global.getLogger(asihn_ShuntDialogPlugin.class).warn("\u654c\u65b9\u7f16\u6210\u9884\u89c8\u5931\u8d25\uff08\u4e0d\u5f71\u54cd\u6d41\u7a0b\uff09", t);
        }
    }

    @Override
    public void optionSelected(String text, Object data) {
        try {
            // Leaving only dismisses the dialog; it does not touch busy or the enemy fleet.
            if (OPT_LEAVE.equals(data)) {
                dialog.dismiss();
                return;
            }
            if (OPT_POINTS.equals(data)) {
                confirmed = false;       // points must be confirmed again
                baseline = points;       // taunt baseline
                pointsOptions(true);
                return;
            }
            if (OPT_CONFIRM.equals(data)) {
                // Compare with the baseline to pick a more/less taunt
                boolean hasBase = baseline >= 0;
                boolean more = hasBase && points > baseline;
                boolean less = hasBase && points < baseline;
                // With no baseline, or an equal value, the neutral line is shown. With baseline
                // 400, a value of 600 picks the more taunt and 300 picks the less taunt.
                if (!hasBase || (!more && !less)) {
                    say(asihn_OmegaLines.pick(asihn_OmegaLines.POINTS_SAME, points), Color.WHITE);
                } else {
                    say(asihn_OmegaLines.pick(more ? asihn_OmegaLines.TAUNT_MORE
                            : asihn_OmegaLines.TAUNT_LESS, points), Color.YELLOW);
                }
                // The confirmed value becomes the baseline for the next comparison.
                baseline = points;
                confirmed = true;
                // Rebuilds the options so the confirm entry shows the confirmed label.
                pointsOptions(false);
                return;
            }
            // The disabled info entries never arrive here, and unknown data falls through with no
            // effect.
            if (OPT_START.equals(data)) {
                startBattle();
            }
        } catch (Throwable t) {
            Global.getLogger(asihn_ShuntDialogPlugin.class).warn("\u5206\u6d41\u5668\u5bf9\u8bdd\u5904\u7406\u5931\u8d25\uff08\u4e0d\u5f71\u54cd\u6e38\u620f\uff09", t);
        }
    }

    /** Starts the battle against the Omega fleet built for the confirmed points. */
    private void startBattle() {
        // Stops a second launch while a battle is pending.
        if (busy) return;
        // Required flow: set the points on the selector -> "confirm points" -> "start battle".
        // Unconfirmed points are not accepted.
        if (!confirmed) {
            say(asihn_OmegaLines.pick(asihn_OmegaLines.NOT_CONFIRMED), Color.YELLOW);
            pointsOptions(false);
            return;
        }
        // The monthly cap is checked before any fleet is built, so a refused start creates
        // nothing.
        if (fightsThisMonth() >= MAX_PER_MONTH) {
            say(asihn_OmegaLines.pick(asihn_OmegaLines.LIMIT), Color.YELLOW);
            pointsOptions(false);
            return;
        }
        busy = true;
        try {
            CampaignFleetAPI player = Global.getSector().getPlayerFleet();
            CampaignFleetAPI enemy = asihn_OmegaFleets.build(shunt, points);
            // A failed build or a missing player fleet stops here, before the fight is counted,
            // and clears busy so the player can retry.
            if (player == null || enemy == null) {
                say(asihn_OmegaLines.pick(asihn_OmegaLines.NO_FLEET), Color.RED);
                busy = false;
                return;
            }
            // The fight is counted before the battle launches, so it counts whatever the outcome.
            recordFight();
            this.enemyFleet = enemy;
            say(asihn_OmegaLines.pick(asihn_OmegaLines.BATTLE_START, points), Color.WHITE);
            // Both sides get ATTACK as their fleet goal.
            BattleCreationContext ctx = new BattleCreationContext(
                    player, FleetGoal.ATTACK, enemy, FleetGoal.ATTACK);
            dialog.startBattle(ctx);
        } catch (Throwable t) {
            // Cleared so the player can try again after a launch that threw.
            busy = false;
            Global.getLogger(asihn_ShuntDialogPlugin.class).warn("\u4ece\u5206\u6d41\u5668\u5bf9\u8bdd\u5f00\u6218\u5931\u8d25", t);
            say("\uff08\u5f00\u6218\u5931\u8d25\u55b5\u2026\u2026\u770b\u770b\u65e5\u5fd7\u5427\u8001\u5927\u3002\uff09", Color.RED);
        }
    }

    /** Called after the battle: grants loot on a win, removes the enemy fleet and returns to the greeting options. */
    @Override
    public void backFromEngagement(EngagementResultAPI battleResult) {
        // Cleared first, so a later start is possible even if a step below fails.
        busy = false;
        boolean won = false;
        try {
            // A null result, or a result that throws, counts as a loss.
            won = battleResult != null && battleResult.didPlayerWin();
        } catch (Throwable ignore) {}
        if (won) {
            grantLoot();
        }
        // Runs on both outcomes, so the temporary fleet is expired whether or not the player won.
        cleanupFleet();
        say(asihn_OmegaLines.pick(won ? asihn_OmegaLines.WIN : asihn_OmegaLines.LOSE),
                won ? Color.GREEN : Color.YELLOW);
        // The count already includes this fight, so after the second fight of a month the limit
        // line is shown.
        if (fightsThisMonth() >= MAX_PER_MONTH) {
            say(asihn_OmegaLines.pick(asihn_OmegaLines.LIMIT), Color.GRAY);
        } else {
            say(asihn_OmegaLines.pick(asihn_OmegaLines.AFTER), Color.WHITE);
        }
        // Back to the greeting; entering the points stage again clears the confirmation, so each
        // fight needs a fresh confirm.
        greetingOptions();
    }

    /** Selector drags raise no event, so the selector value is checked every frame and
     * the info lines (points, confirm label, fleet estimate) are updated right away.
     * Stops once the selector is gone; errors end it silently. */
    private void startSelectorPoller() {
        // Returns without adding a new script while the earlier poller is still running.
        if (selectorPoller != null && !selectorPoller.isDone()) return;
        final OptionPanelAPI opts = dialog.getOptionPanel();
        selectorPoller = new EveryFrameScript() {
            private boolean done;
            public boolean isDone() { return done; }
            // Keeps polling while the game is paused, so drags are still seen then.
            public boolean runWhilePaused() { return true; }
            public void advance(float amount) {
                try {
                    // A rebuild without the selector, such as greetingOptions, ends this poller
                    // for good; a later points stage starts a new one.
                    if (done || !opts.hasSelector(OPT_SELECTOR)) { done = true; return; }
                    // The selector value is a float, so 412.6 becomes 413.
                    int v = Math.round(opts.getSelectorValue(OPT_SELECTOR));
                    // An unchanged value does nothing. Any other move, even one back to the
                    // confirmed value, clears the confirmation.
                    if (v == points) return;
                    points = v;
                    confirmed = false;
                    opts.setOptionText("\u5f53\u524d\u6218\u6597\u70b9\u6570\uff1a" + points, OPT_INFO_PTS);
                    opts.setOptionText(confirmLabel(), OPT_CONFIRM);
                    opts.setOptionText(fleetLabel(), OPT_FLEET);
                } catch (Throwable ignore) {
                    done = true;
                }
            }
        };
        // Added as a transient script, so the poller is not kept in the saved game.
        Global.getSector().addTransientScript(selectorPoller);
    }

    /** Rolls each non-built-in weapon of the enemy preview fleet for salvage and shows the loot screen;
     * if that fails, the loot goes straight into the player's cargo. */
    private void grantLoot() {
        CampaignFleetAPI player = Global.getSector().getPlayerFleet();
        if (player == null) return;
        try {
            CargoAPI loot = Global.getFactory().createCargo(true);
            // Base chance from the salvageWeaponProb setting, 0.25 if unavailable; a quarter of it is used
            float base = 0.25f;
            try { base = Global.getSettings().getFloat("salvageWeaponProb"); } catch (Throwable ignore) {}
            // With the 0.25 fallback, each slot has a 0.0625 chance, so 16 weapon slots yield
            // about one weapon on average.
            final float prob = base * 0.25f;
            Random rng = new Random();
            // Loot is rolled from a new preview for the current points, not from the fleet that
            // was fought. Each slot rolls on its own, so the same weapon id can stack.
            for (FleetMemberAPI m : asihn_OmegaFleets.previewMembers(points)) {
                try {
                    ShipVariantAPI v = m.getVariant();
                    if (v == null) continue;
                    for (String slotId : v.getNonBuiltInWeaponSlots()) {
                        // nextFloat lies in [0, 1), so only a roll below prob adds the slot's
                        // weapon.
                        if (rng.nextFloat() >= prob) continue;
                        String w = v.getWeaponId(slotId);
                        if (w != null) loot.addWeapons(w, 1);
                    }
                } catch (Throwable ignore) {}
            }
            // Show the loot screen; the visual panel is restored when it is dismissed
            boolean looted = false;
            try {
                // The visual panel is hidden for the loot screen, and the dismiss callback shows
                // it again with the portrait.
                dialog.hideVisualPanel();
                dialog.getVisualPanel().showLoot("\u6218\u5229\u54c1", loot, false,
                        new CoreInteractionListener() {
                            public void coreUIDismissed() {
                                try {
                                    dialog.showVisualPanel();
                                    showOmegaPerson();
                                } catch (Throwable ignore) {}
                            }
                        });
                looted = true;
            } catch (Throwable ignore) {
            }
            // If showing the loot screen throws, the same cargo goes straight into the player's
            // cargo so the rolled weapons are not lost.
            if (!looted) {
                player.getCargo().addAll(loot);
                say("\uff08\u6218\u5229\u54c1\u5df2\u7ecf\u642c\u8fdb\u4f60\u7684\u8d27\u8231\u4e86\u55b5\u3002\uff09", Color.CYAN);
            }
        } catch (Throwable t) {
            Global.getLogger(asihn_ShuntDialogPlugin.class).warn("\u53d1\u653e\u6218\u5229\u54c1\u5931\u8d25\uff08\u4e0d\u5f71\u54cd\u5bf9\u8bdd\uff09", t);
        }
    }

    /** Picks a random weapon tagged "omega", or null if there is none. */
    private static String randomOmegaWeapon() {
        try {
            List<String> pool = new ArrayList<String>();
            for (WeaponSpecAPI w : Global.getSettings().getAllWeaponSpecs()) {
                if (w != null && w.hasTag("omega")) pool.add(w.getWeaponId());
            }
            if (pool.isEmpty()) return null;
            return pool.get(new Random().nextInt(pool.size()));
        } catch (Throwable t) {
            return null;
        }
    }

    // Removes the temporary enemy fleet
    private void cleanupFleet() {
        try {
            // Nothing to expire when no battle was launched.
            if (enemyFleet == null) return;
            Misc.fadeAndExpire(enemyFleet, 0.1f);
        } catch (Throwable t) {
            Global.getLogger(asihn_ShuntDialogPlugin.class).warn("\u6e05\u7406\u654c\u65b9\u8230\u961f\u5931\u8d25\uff08\u4e0d\u5f71\u54cd\u5bf9\u8bdd\uff09", t);
        } finally {
            // Cleared even if the fade throws, so the same fleet is never handled twice.
            enemyFleet = null;
        }
    }

    /**
     * No context object is exposed to the dialog.
     */
    @Override public Object getContext() { return null; }

    @Override public Map<String, MemoryAPI> getMemoryMap() { return memoryMap; }

    /**
     * Text output never throws to the caller; failures are dropped, so call sites need no guard.
     */
    private void say(String text, Color color) {
        try {
            dialog.getTextPanel().addPara(text, color);
        } catch (Throwable ignore) {
        }
    }

    /** Month index (cycle * 12 + month); Integer.MIN_VALUE if the clock is unavailable. */
    private static int monthKey() {
        try {
            CampaignClockAPI clock = Global.getSector().getClock();
            // For example, cycle 206 month 3 gives 206 * 12 + 3 = 2475. Months 1 to 12 keep keys
            // of different cycles apart: 206/12 gives 2484 and 207/1 gives 2485.
            return clock.getCycle() * 12 + clock.getMonth();
        } catch (Throwable t) {
            return Integer.MIN_VALUE;
        }
    }

    /** Number of fights recorded in the current month, kept in sector memory. */
    private static int fightsThisMonth() {
        try {
            MemoryAPI mem = Global.getSector().getMemoryWithoutUpdate();
            int mk = monthKey();
            if (mk == Integer.MIN_VALUE) return 0;
            // A count stored for another month reads as 0 without any write; the next recordFight
            // overwrites both keys.
            if (mem.getInt(MEM_FIGHT_MONTH) != mk) return 0;
            return mem.getInt(MEM_FIGHT_COUNT);
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Records one fight for the current month. */
    private static void recordFight() {
        try {
            MemoryAPI mem = Global.getSector().getMemoryWithoutUpdate();
            // Computed before the month key is written, so the first fight of a new month stores 1
            // rather than the old count plus 1.
            int count = fightsThisMonth() + 1;
            // If the clock is unavailable this stores Integer.MIN_VALUE; fightsThisMonth returns 0
            // in that case anyway.
            mem.set(MEM_FIGHT_MONTH, monthKey());
            mem.set(MEM_FIGHT_COUNT, count);
        } catch (Throwable t) {
            Global.getLogger(asihn_ShuntDialogPlugin.class).warn("\u8bb0\u5f55 Omega \u6218\u6597\u6b21\u6570\u5931\u8d25\uff08\u4e0d\u5f71\u54cd\u6218\u6597\uff09", t);
        }
    }

    /**
     * Hover events are not used; the fleet tooltip comes from the option tooltip appender instead.
     */
    public void optionMousedOver(String optionText, Object optionData) {
    }

    @Override
    public void advance(float amount) {
        // The body runs only on the first advance after init; every later frame returns at once.
        if (dialog == null || reShownOptions) return;
        reShownOptions = true;
        try {
            // If a battle is pending on that first frame, the flag is already set, so no rebuild
            // happens later.
            if (busy) return; // battle in progress: leave the options alone
            if (pointsStage) pointsOptions(false);
            else greetingOptions();
        } catch (Throwable t) {
            Global.getLogger(asihn_ShuntDialogPlugin.class)
                    .warn("\u91cd\u94fa\u5bf9\u8bdd\u9009\u9879\u5931\u8d25\uff08\u4e0d\u5f71\u54cd\u6e38\u620f\uff09", t);
        }
    }
}
