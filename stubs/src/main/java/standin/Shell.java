// Stand-in for the game's campaign screen: a text command shell over the stand-in game (standin.Game).
// It starts a new game with the mod, prints the campaign UI's messages and the log, and reads one command
// a line. Tests use start(...) and exec(line), which return what was printed.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.PlanetSpecAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.InstallableIndustryItemPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionAPI;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.impl.campaign.econ.impl.ConstructionQueue;
import com.fs.starfarer.api.impl.campaign.submarkets.StoragePlugin;
import com.fs.starfarer.api.impl.campaign.terrain.AsteroidBeltTerrainPlugin;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class Shell {
    /** Size of the intel screen's large-description area. */
    private static final float INTEL_W = 1000f, INTEL_H = 700f;
    private static final String HELP = String.join("\n",
            "sys                        star systems (* = the fleet's)",
            "ents [system]              entities of the fleet's (or a named) system: id, name, type, orbit, tags, market, distance",
            "go <entity|system>         move the fleet next to an entity, or into a system",
            "cargo                      the fleet's credits and cargo",
            "give credits <n> | give <commodity> <n> | give weapon <id> [n] | give item <id> [data] [n]",
            "wait <days>                let time pass (stops when a dialog opens)",
            "reload                     save and load again (transient scripts dropped, onGameLoad(false))",
            "scripts                    the sector's scripts, transient scripts and campaign plugins",
            "intel                      intel list;  intel <n|class>: large description with button ids",
            "press [n] <buttonId>       press a button of intel n (default: the last shown)",
            "talk <entity>              interact with an entity",
            "dialog | opt <n|data> | esc | sel [n|data] <value> | tip <n|data>   the open dialog",
            "market <market|entity>     show a market",
            "colonize <planet> [size]   found a player colony (default size 3)",
            "build <market> <industry>  build or queue an industry",
            "improve <market> <industry> | core <market> <industry> <coreId> | install <market> <industry> <itemId> [data]",
            "size <market> <n>          set a market's size",
            "ctip <market> <condition> | itip <market> <industry>   condition / industry tooltip",
            "help | quit");

    private static IntelInfoPlugin lastIntel;
    private static boolean quit;

    private Shell() {}

    /** Interactive start: java standin.Shell [--no-lunalib] [--tasc], then one command a line. */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        try {
            System.out.print(start(args));
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(2);
        }
        System.out.println("Type help for the commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.print("> ");
        for (String line; !quit && (line = in.readLine()) != null; ) {
            if (System.console() == null) System.out.println(line);  // piped input: show the command
            System.out.print(exec(line));
            if (!quit) System.out.print("> ");
        }
    }

    /** Starts a new game with the mod (no stdin); returns what was printed. */
    public static String start(String... args) {
        Set<String> mods = new LinkedHashSet<>(List.of("lunalib"));
        for (String a : args) {
            if (a.equals("--no-lunalib")) mods.remove("lunalib");
            else if (a.equals("--tasc")) mods.add("Terraforming & Station Construction");
            else throw new IllegalArgumentException("unknown argument " + a + " (use --no-lunalib, --tasc)");
        }
        configureLog();
        quit = false;
        lastIntel = null;
        return capture(() -> {
            Game.start(null, mods);
            Game.loadMod();
            System.out.println("New game started (mods: " + mods + "). Fleet in " + location().getName() + ".");
        });
    }

    /** Runs one command line; returns what it printed. */
    public static String exec(String line) {
        return capture(() -> run(line.trim()));
    }

    private interface Action { void run() throws Exception; }

    private static String capture(Action a) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            a.run();
        } catch (IllegalArgumentException | IllegalStateException e) {
            System.out.println("error: " + e.getMessage());
        } catch (Throwable t) {
            System.out.println("error: " + t + (t.getStackTrace().length > 0 ? " at " + t.getStackTrace()[0] : ""));
        } finally {
            System.out.flush();
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** log4j to the current stdout, one short line an event. */
    private static void configureLog() {
        // (the layout constructor would open a writer on System.out that switching to follow then closes)
        ConsoleAppender a = new ConsoleAppender();
        a.setLayout(new Layout() {
            public String format(LoggingEvent e) {
                String c = e.getLoggerName();
                return e.getLevel() + " " + c.substring(c.lastIndexOf('.') + 1) + ": " + e.getRenderedMessage()
                        + (e.getThrowableInformation() == null ? "" : " (" + e.getThrowableInformation().getThrowable() + ")")
                        + LINE_SEP;
            }
            public boolean ignoresThrowable() { return false; }
            public void activateOptions() {}
        });
        a.setFollow(true);
        a.setEncoding("UTF-8");
        a.activateOptions();
        Logger.getRootLogger().removeAllAppenders();
        Logger.getRootLogger().addAppender(a);
    }

    // ------------------------------------------------------------------------------------------ commands

    private static void run(String line) throws Exception {
        if (line.isEmpty()) return;
        String[] w = line.split("\\s+");
        String cmd = w[0].toLowerCase();
        if (Global.getSector() == null && !cmd.equals("help") && !cmd.equals("quit")) throw new IllegalStateException("no game started");
        CampaignUIAPI ui = cmd.equals("help") || cmd.equals("quit") ? null : Global.getSector().getCampaignUI();
        InteractionDialogAPI before = ui == null ? null : ui.getCurrentInteractionDialog();
        boolean dialogCmd = false;
        switch (cmd) {
            case "help" -> System.out.println(HELP);
            case "quit", "exit" -> { quit = true; System.out.println("bye"); }
            case "sys" -> systems();
            case "ents" -> entities(w.length > 1 ? system(rest(w, 1)) : location());
            case "go" -> go(rest(w, 1));
            case "cargo" -> cargo();
            case "give" -> give(w);
            case "wait" -> waitDays(Float.parseFloat(arg(w, 1, "wait <days>")));
            case "reload" -> { Game.reload(); System.out.println("Reloaded."); }
            case "scripts" -> {
                for (Object o : Global.getSector().getScripts()) System.out.println("script " + o.getClass().getSimpleName());
                for (Object o : Global.getSector().getTransientScripts()) System.out.println("transient " + o.getClass().getSimpleName());
                for (Object o : Global.getSector().getRegisteredPlugins()) System.out.println("plugin " + o.getClass().getSimpleName());
            }
            case "intel" -> { if (w.length > 1) showIntel(intel(w[1])); else listIntel(); }
            case "press" -> press(w);
            case "talk" -> {
                SectorEntityToken e = entity(rest(w, 1));
                if (!ui.showInteractionDialog(e)) throw new IllegalStateException("a dialog is already open");
                frame();
                dialogCmd = true;
            }
            case "dialog" -> { dialog(); dialogCmd = true; }
            case "opt" -> { dialog().choose(option(arg(w, 1, "opt <n|data>"))); frame(); dialogCmd = true; }
            case "esc" -> {
                if (!dialog().escape()) throw new IllegalStateException("no escape option");
                frame();
                dialogCmd = true;
            }
            case "sel" -> { select(w); frame(); dialogCmd = true; }
            case "tip" -> optionTooltip(option(arg(w, 1, "tip <n|data>")));
            case "market" -> showMarket(market(rest(w, 1)));
            case "colonize" -> colonize(w);
            case "build" -> build(market(arg(w, 1, "build <market> <industry>")), arg(w, 2, "build <market> <industry>"));
            case "improve" -> improve(industry(w, "improve <market> <industry>"));
            case "core" -> installCore(industry(w, "core <market> <industry> <coreId>"), arg(w, 3, "core <market> <industry> <coreId>"));
            case "install" -> installItem(industry(w, "install <market> <industry> <itemId> [data]"),
                    new SpecialItemData(arg(w, 3, "install <market> <industry> <itemId> [data]"), w.length > 4 ? w[4] : null));
            case "size" -> setSize(market(arg(w, 1, "size <market> <n>")), Integer.parseInt(arg(w, 2, "size <market> <n>")));
            case "ctip" -> conditionTooltip(market(arg(w, 1, "ctip <market> <condition>")), arg(w, 2, "ctip <market> <condition>"));
            case "itip" -> industryTooltip(industry(w, "itip <market> <industry>"));
            default -> throw new IllegalArgumentException("unknown command " + cmd + " (help lists them)");
        }
        InteractionDialogAPI after = ui == null ? null : ui.getCurrentInteractionDialog();
        if (after != null && (dialogCmd || after != before)) print(after.describe());
    }

    private static String arg(String[] w, int i, String usage) {
        if (i >= w.length) throw new IllegalArgumentException("usage: " + usage);
        return w[i];
    }

    private static String rest(String[] w, int from) {
        if (from >= w.length) throw new IllegalArgumentException("missing argument (help lists the commands)");
        return String.join(" ", Arrays.copyOfRange(w, from, w.length));
    }

    private static void print(List<String> lines) { for (String s : lines) System.out.println(s); }

    /** One frame while the game is paused (as behind an open dialog): scripts that run while paused, then the dialog. */
    private static void frame() {
        SectorAPI s = Global.getSector();
        boolean paused = s.isPaused();
        s.setPaused(true);
        try {
            s.advance(Game.FRAME_SECONDS);
            s.getCampaignUI().advance(Game.FRAME_SECONDS);
        } finally {
            s.setPaused(paused);
        }
    }

    // ------------------------------------------------------------------------------------------ places

    private static CampaignFleetAPI fleet() { return Global.getSector().getPlayerFleet(); }

    private static LocationAPI location() { return fleet().getContainingLocation(); }

    private static StarSystemAPI system(String name) {
        StarSystemAPI s = Global.getSector().getStarSystem(name);
        if (s == null) throw new IllegalArgumentException("no star system " + name);
        return s;
    }

    /** By id, else by name (the fleet's location first). */
    private static SectorEntityToken entity(String key) {
        SectorEntityToken e = Global.getSector().getEntityById(key);
        if (e != null) return e;
        List<LocationAPI> locs = new ArrayList<>(List.of(location()));
        locs.addAll(Global.getSector().getAllLocations());
        for (LocationAPI l : locs) for (SectorEntityToken t : l.getAllEntities()) if (key.equalsIgnoreCase(t.getName())) return t;
        throw new IllegalArgumentException("no entity " + key);
    }

    private static void systems() {
        for (StarSystemAPI s : Global.getSector().getStarSystems()) {
            System.out.println((s == location() ? "* " : "  ") + s.getName() + " [" + s.getId() + "] "
                    + s.getAllEntities().size() + " entities" + (s.isNebula() ? ", nebula" : ""));
        }
        if (location().isHyperspace()) System.out.println("* (the fleet is in hyperspace)");
    }

    private static void entities(LocationAPI loc) {
        System.out.println(loc.getName() + ":");
        for (SectorEntityToken e : loc.getAllEntities()) {
            if (e == fleet()) continue;
            MarketAPI m = e.getMarket();
            System.out.println("  " + e.getId() + " | " + e.getName() + " | " + type(e) + orbit(e)
                    + " | tags " + (e.getTags().isEmpty() ? "-" : String.join(",", e.getTags()))
                    + " | market " + (m == null ? "-" : m.getName() + " [" + m.getId() + "] " + m.getFactionId() + " size " + m.getSize()
                        + (inEconomy(m) ? "" : " (conditions only)"))
                    + " | " + (e.getContainingLocation() == location() ? Math.round(Misc.getDistance(fleet(), e)) + " away" : "elsewhere"));
        }
    }

    /** " | orbits <focus> r .. period ..d, pointing down|free facing", or "" when fixed. */
    private static String orbit(SectorEntityToken e) {
        if (e.getOrbitFocus() == null) return "";
        boolean down = Math.abs((e.getCircularOrbitAngle() + 180f) % 360f - e.getFacing()) < 0.01f;
        return " | orbits " + e.getOrbitFocus().getName() + " r " + Math.round(e.getCircularOrbitRadius()) + " period "
                + Math.round(e.getCircularOrbitPeriod()) + "d, " + (down ? "pointing down" : "free facing");
    }

    private static String type(SectorEntityToken e) {
        if (e instanceof PlanetAPI p) return (p.isStar() ? "star " : "planet ") + p.getTypeId();
        if (e instanceof CampaignTerrainAPI t) return "terrain " + t.getType();
        if (e instanceof JumpPointAPI) return "jump point";
        if (e instanceof CampaignFleetAPI) return "fleet";
        return e.getCustomEntityType() != null ? "custom " + e.getCustomEntityType() : "entity";
    }

    static boolean inEconomy(MarketAPI m) { return Global.getSector().getEconomy().getMarketsCopy().contains(m); }

    private static void go(String target) {
        SectorEntityToken e = Global.getSector().getEntityById(target);
        StarSystemAPI s = e == null ? Global.getSector().getStarSystem(target) : null;
        if (s != null) {
            List<SectorEntityToken> jps = s.getJumpPoints();
            SectorEntityToken anchor = !jps.isEmpty() ? jps.get(0) : s.getStar();
            // The fleet is set down at once, with no travel time and no hyperspace trip between
            // systems, unlike moving the fleet in the game.
            if (anchor != null) Game.moveFleetTo(anchor, anchor.getRadius() + 200f);
            else { s.addEntity(fleet()); fleet().setFixedLocation(0f, 0f); }
            System.out.println("The fleet is in " + s.getName() + (anchor == null ? "" : ", next to " + anchor.getName()) + ".");
            return;
        }
        if (e == null) e = entity(target);
        // 小行星带：停到环带上，而不是环心
        if (e instanceof CampaignTerrainAPI t && t.getPlugin() instanceof AsteroidBeltTerrainPlugin b) Game.moveFleetTo(e, b.getBandRadius());
        else Game.moveFleetTo(e, e.getRadius() + 50f);
        System.out.println("The fleet is next to " + e.getName() + " in " + e.getContainingLocation().getName() + ".");
    }

    // ------------------------------------------------------------------------------------------ cargo and time

    /** Credits, then each stack by type with its name; mothballed ships. */
    public static String cargoText(CargoAPI c) {
        List<String> parts = new ArrayList<>();
        for (CargoAPI.CargoItemType t : CargoAPI.CargoItemType.values()) {
            for (Map.Entry<Object, Float> e : c.getItems(t).entrySet()) {
                String id = String.valueOf(e.getKey()), name = id;
                if (t == CargoAPI.CargoItemType.RESOURCES && Global.getSettings().getCommoditySpec(id) != null)
                    name = Global.getSettings().getCommoditySpec(id).getName() + " [" + id + "]";
                if (t == CargoAPI.CargoItemType.WEAPONS && Global.getSettings().getWeaponSpec(id) != null)
                    name = Global.getSettings().getWeaponSpec(id).getWeaponName() + " [weapon " + id + "]";
                if (t == CargoAPI.CargoItemType.SPECIAL) name = "[item " + id + "]";
                parts.add(name + " x" + Math.round(e.getValue()));
            }
        }
        if (c.getMothballedShips() != null && c.getMothballedShips().getNumMembers() > 0)
            parts.add("mothballed ships: " + c.getMothballedShips().getMembersListCopy());
        return parts.isEmpty() ? "(empty)" : String.join(", ", parts);
    }

    private static void cargo() {
        CargoAPI c = fleet().getCargo();
        System.out.println("Credits " + Math.round(c.getCredits().get()) + ", cargo " + Math.round(c.getSpaceUsed())
                + " / " + Math.round(c.getMaxCapacity()));
        System.out.println(cargoText(c));
        System.out.println("Ships: " + fleet().getFleetData().getMembersListCopy() + ", " + fleet().getFleetPoints() + " fleet points");
    }

    private static void give(String[] w) {
        String usage = "give credits <n> | give <commodity> <n> | give weapon <id> [n] | give item <id> [data] [n]";
        String what = arg(w, 1, usage);
        CargoAPI c = fleet().getCargo();
        switch (what) {
            case "credits" -> {
                c.getCredits().add(Float.parseFloat(arg(w, 2, usage)));
                System.out.println("Credits now " + Math.round(c.getCredits().get()) + ".");
            }
            case "weapon" -> {
                if (Global.getSettings().getWeaponSpec(arg(w, 2, usage)) == null) throw new IllegalArgumentException("no weapon " + w[2]);
                c.addWeapons(w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
                System.out.println("Weapons " + w[2] + " now " + c.getNumWeapons(w[2]) + ".");
            }
            case "item" -> {
                boolean countLast = w.length > 3 && w[w.length - 1].matches("\\d+");
                SpecialItemData item = new SpecialItemData(arg(w, 2, usage), w.length > (countLast ? 4 : 3) ? w[3] : null);
                c.addSpecial(item, countLast ? Integer.parseInt(w[w.length - 1]) : 1);
                System.out.println("Items " + item + " now " + Math.round(c.getQuantity(CargoAPI.CargoItemType.SPECIAL, item)) + ".");
            }
            default -> {
                if (Global.getSettings().getCommoditySpec(what) == null) throw new IllegalArgumentException("no commodity " + what);
                c.addCommodity(what, Float.parseFloat(arg(w, 2, usage)));
                System.out.println(Global.getSettings().getCommoditySpec(what).getName() + " now " + Math.round(c.getCommodityQuantity(what)) + ".");
            }
        }
    }

    private static void waitDays(float days) {
        SectorAPI s = Global.getSector();
        if (s.getCampaignUI().isShowingDialog()) throw new IllegalStateException("a dialog is open: leave it first");
        float left = days * Game.SECONDS_PER_DAY;
        while (left > 1e-4f && !s.getCampaignUI().isShowingDialog()) {
            float f = Math.min(Game.FRAME_SECONDS, left);
            s.advance(f);
            left -= f;
        }
        if (left > 1e-4f) System.out.println("(a dialog opened: time stops)");
        System.out.println("Date: cycle " + s.getClock().getCycle() + ", month " + s.getClock().getMonth() + ", day " + s.getClock().getDay()
                + " (" + String.format("%.1f", s.getClock().getElapsedDays()) + " days elapsed)");
    }

    // ------------------------------------------------------------------------------------------ intel

    private static IntelInfoPlugin intel(String key) {
        List<IntelInfoPlugin> all = Global.getSector().getIntelManager().getIntel();
        if (key.matches("\\d+")) {
            int i = Integer.parseInt(key) - 1;
            if (i < 0 || i >= all.size()) throw new IllegalArgumentException("no intel " + key);
            return all.get(i);
        }
        for (IntelInfoPlugin p : all) if (p.getClass().getSimpleName().equalsIgnoreCase(key)) return p;
        throw new IllegalArgumentException("no intel " + key);
    }

    private static void listIntel() {
        int i = 1;
        for (IntelInfoPlugin p : Global.getSector().getIntelManager().getIntel()) {
            System.out.println((i++) + ". " + p.getSmallDescriptionTitle() + " [" + p.getClass().getSimpleName() + "] tags "
                    + p.getIntelTags(null));
            TooltipMakerAPI t = new TooltipMakerAPI();
            p.createIntelInfo(t, IntelInfoPlugin.ListInfoMode.INTEL);
            for (String s : t.getLines()) System.out.println("     " + s);
        }
    }

    private static CustomPanelAPI describeIntel(IntelInfoPlugin p) {
        CustomPanelAPI panel = new CustomPanelAPI(INTEL_W, INTEL_H, null);
        if (p.hasLargeDescription()) p.createLargeDescription(panel, INTEL_W, INTEL_H);
        return panel;
    }

    private static void showIntel(IntelInfoPlugin p) {
        lastIntel = p;
        System.out.println("== intel: " + p.getSmallDescriptionTitle() + " [" + p.getClass().getSimpleName() + "] ==");
        if (!p.hasLargeDescription()) System.out.println("(no large description)");
        else System.out.println(describeIntel(p).getText());
    }

    private static void press(String[] w) {
        IntelInfoPlugin p = lastIntel;
        int from = 1;
        if (w.length > 2 && w[1].matches("\\d+")) { p = intel(w[1]); from = 2; }
        if (p == null) throw new IllegalStateException("show an intel first (intel <n>)");
        String id = rest(w, from);
        List<ButtonAPI> buttons = new ArrayList<>();
        describeIntel(p).buttons(buttons);
        ButtonAPI b = null;
        for (ButtonAPI x : buttons) if (String.valueOf(x.getCustomData()).equals(id)) b = x;
        if (b == null) throw new IllegalArgumentException("no button " + id + " in " + p.getSmallDescriptionTitle());
        if (!b.isEnabled()) throw new IllegalStateException("button is disabled: " + b.getText());
        System.out.println("(pressed " + b.getText() + ")");
        IntelUIAPI ui = new IntelUIAPI();
        // The press goes straight to the confirmed handler: the confirmation prompt the game shows
        // first, for buttons where doesButtonHaveConfirmDialog returns true, never appears here.
        p.buttonPressConfirmed(b.getCustomData(), ui);
        if (ui.wasRecreated()) showIntel(p);
    }

    // ------------------------------------------------------------------------------------------ dialog

    private static InteractionDialogAPI dialog() {
        InteractionDialogAPI d = Global.getSector().getCampaignUI().getCurrentInteractionDialog();
        if (d == null) throw new IllegalStateException("no dialog is open (talk <entity>)");
        return d;
    }

    /** By 1-based number, else by data or text. */
    private static OptionPanelAPI.Option option(String key) {
        List<OptionPanelAPI.Option> opts = dialog().getOptionPanel().getOptions();
        if (key.matches("\\d+")) {
            int i = Integer.parseInt(key) - 1;
            if (i >= 0 && i < opts.size()) return opts.get(i);
        }
        for (OptionPanelAPI.Option o : opts) if (key.equals(String.valueOf(o.data)) || key.equals(o.text)) return o;
        throw new IllegalArgumentException("no option " + key);
    }

    private static void select(String[] w) {
        List<OptionPanelAPI.Selector> sels = dialog().getOptionPanel().getSelectors();
        if (sels.isEmpty()) throw new IllegalStateException("the dialog has no selector");
        OptionPanelAPI.Selector s = sels.get(0);
        if (w.length > 2) {
            s = w[1].matches("\\d+") && Integer.parseInt(w[1]) <= sels.size() ? sels.get(Integer.parseInt(w[1]) - 1)
                    : dialog().getOptionPanel().selector(w[1]);
            if (s == null) throw new IllegalArgumentException("no selector " + w[1]);
        }
        dialog().getOptionPanel().setSelectorValue(s.data, Float.parseFloat(arg(w, w.length > 2 ? 2 : 1, "sel [n|data] <value>")));
        System.out.println("(" + s.text + " set to " + Math.round(s.value) + ")");
    }

    private static void optionTooltip(OptionPanelAPI.Option o) {
        System.out.println("tooltip of " + o.text + ":");
        if (o.tooltips.isEmpty()) System.out.println("  (none)");
        for (OptionPanelAPI.OptionTooltipCreator c : o.tooltips) {
            TooltipMakerAPI t = new TooltipMakerAPI();
            c.createTooltip(t, false);
            for (String s : t.getLines()) System.out.println("  " + s);
        }
    }

    // ------------------------------------------------------------------------------------------ markets

    /** By market id, else the market of an entity (id or name). */
    private static MarketAPI market(String key) {
        MarketAPI m = Global.getSector().getEconomy().getMarket(key);
        if (m == null) m = entity(key).getMarket();
        if (m == null) throw new IllegalArgumentException(key + " has no market");
        return m;
    }

    private static Industry industry(String[] w, String usage) {
        MarketAPI m = market(arg(w, 1, usage));
        Industry ind = m.getIndustry(arg(w, 2, usage));
        if (ind == null) throw new IllegalArgumentException(m.getName() + " has no industry " + w[2]);
        return ind;
    }

    private static String rgb(Color c) { return c == null ? "-" : String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue()); }

    private static void showMarket(MarketAPI m) {
        System.out.println("== " + m.getName() + " [" + m.getId() + "] ==" + (inEconomy(m) ? "" : " (planet conditions only, no colony)"));
        System.out.println("size " + m.getSize() + ", faction " + (m.getFaction() == null ? m.getFactionId() : m.getFaction().getDisplayName())
                + (m.isPlayerOwned() ? " (player owned)" : "") + ", stability " + Math.round(m.getStability().getModifiedValue())
                + ", immigration weight " + m.getIncoming().getWeightValue() + ", hazard " + Math.round(m.getHazardValue() * 100f) + "%");
        PlanetAPI p = m.getPlanetEntity();
        if (p != null) {
            PlanetSpecAPI s = p.getSpec();
            System.out.println("planet " + p.getName() + ": type " + p.getTypeId() + " (" + p.getTypeNameWithWorld() + ")");
            System.out.println("  look: texture " + s.getTexture() + ", colour " + rgb(s.getPlanetColor()) + ", atmosphere " + rgb(s.getAtmosphereColor())
                    + " x" + s.getAtmosphereThickness() + ", clouds " + s.getCloudTexture() + " " + rgb(s.getCloudColor())
                    + ", glow " + s.getGlowTexture() + " " + rgb(s.getGlowColor()) + ", icon " + rgb(s.getIconColor())
                    + ", rotation " + s.getRotation() + ", spec changes applied " + p.getSpecChangeCount());
        } else if (m.getPrimaryEntity() != null) {
            System.out.println("entity " + m.getPrimaryEntity().getName() + " (" + type(m.getPrimaryEntity()) + ")");
        }
        System.out.println("conditions:");
        for (MarketConditionAPI c : m.getConditions())
            System.out.println("  " + c.getId() + " (" + c.getName() + ")" + (c.isSuppressed() ? " [suppressed]" : ""));
        System.out.println("industries:");
        for (Industry ind : m.getIndustries()) {
            System.out.println("  " + ind.getId() + " (" + ind.getCurrentName() + ") "
                    + (ind.isBuilding() ? "building " + Math.round(ind.getBuildOrUpgradeProgress() * 100f) + "%" : "")
                    + (ind.isFunctional() ? "functional" : "") + (ind.isImproved() ? ", improved" : "")
                    + (ind.getAICoreId() == null ? "" : ", AI core " + ind.getAICoreId())
                    + (ind.getSpecialItem() == null ? "" : ", item " + ind.getSpecialItem())
                    + flows(" supply", ind.getAllSupply()) + flows(" demand", ind.getAllDemand()));
        }
        List<String> queue = new ArrayList<>();
        for (ConstructionQueue.ConstructionQueueItem q : m.getConstructionQueue().getItems()) queue.add(q.id);
        System.out.println("queue: " + (queue.isEmpty() ? "-" : String.join(", ", queue)));
        for (SubmarketAPI s : m.getSubmarketsCopy())
            System.out.println("submarket " + s.getSpecId() + " (" + s.getName() + ")"
                    + (s.getPlugin() instanceof StoragePlugin sp && sp.isPlayerPaidToUnlock() ? " unlocked" : "") + ": " + cargoText(s.getCargo()));
        List<String> stats = new ArrayList<>();
        for (Map.Entry<String, StatBonus> e : m.getStats().getDynamic().getAllMods().entrySet())
            if (!e.getValue().getFlatBonuses().isEmpty()) stats.add(e.getKey() + " " + e.getValue().getFlatBonus());
        System.out.println("stats (flat): " + (stats.isEmpty() ? "-" : String.join(", ", stats)));
        System.out.println("memory:");
        MemoryAPI mem = m.getMemoryWithoutUpdate();
        for (String k : new TreeSet<>(mem.getKeys())) System.out.println("  " + k + " = " + mem.get(k));
    }

    /** ", supply a 3, b 1" for the non-zero entries. */
    private static String flows(String label, Map<String, MutableStat> all) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, MutableStat> e : all.entrySet())
            if (e.getValue().getModifiedInt() != 0) out.add(e.getKey() + " " + e.getValue().getModifiedInt());
        return out.isEmpty() ? "" : "," + label + " " + String.join(" ", out);
    }

    private static void colonize(String[] w) {
        SectorEntityToken e = entity(arg(w, 1, "colonize <planet> [size]"));
        if (!(e instanceof PlanetAPI) || ((PlanetAPI) e).isStar()) throw new IllegalArgumentException(e.getName() + " is not a planet");
        if (e.getMarket() != null && inEconomy(e.getMarket())) throw new IllegalStateException(e.getName() + " already has a colony");
        // The colony is made with no survey check, and no crew, supplies or heavy machinery are
        // taken from cargo; the game's colonize option requires all of these.
        MarketAPI m = Game.foundColony(e, w.length > 2 ? Integer.parseInt(w[2]) : 3);
        System.out.println("Colony founded: " + m.getName() + " [" + m.getId() + "]");
    }

    private static void build(MarketAPI m, String id) {
        if (Global.getSettings().getIndustrySpec(id) == null) throw new IllegalArgumentException("no industry " + id);
        if (m.hasIndustry(id) || m.getConstructionQueue().hasItem(id)) throw new IllegalStateException(m.getName() + " already has " + id);
        // Only availability is checked here; unlike the game's build screen, the limit on how many
        // industries the market may hold is not enforced.
        Industry probe = Global.getSettings().createIndustryPlugin(id);
        probe.init(id, m);
        if (!probe.isAvailableToBuild()) {
            System.out.println("Cannot build " + probe.getCurrentName() + ": " + probe.getUnavailableReason());
            return;
        }
        int cost = Math.round(probe.getSpec().getCost());
        CargoAPI c = fleet().getCargo();
        if (c.getCredits().get() < cost) throw new IllegalStateException("not enough credits (" + cost + " needed)");
        c.getCredits().subtract(cost);
        boolean busy = false;
        for (Industry i : m.getIndustries()) busy |= i.isBuilding();
        if (busy) {
            m.getConstructionQueue().addToEnd(id, cost);
            System.out.println("Queued " + probe.getCurrentName() + " (" + cost + " credits).");
        } else {
            m.addIndustry(id);
            m.getIndustry(id).startBuilding();
            System.out.println("Building " + probe.getCurrentName() + " (" + cost + " credits, " + Math.round(probe.getSpec().getBuildTime()) + " days).");
        }
    }

    private static void improve(Industry ind) {
        if (!ind.canImprove() || ind.isImproved()) throw new IllegalStateException(ind.getCurrentName() + " cannot be improved");
        // Improvement is granted without spending story points, which the game requires for it.
        ind.setImproved(true);
        System.out.println("Improved " + ind.getCurrentName() + ".");
    }

    /** The core comes from the fleet's cargo; a core already installed goes back there. */
    private static void installCore(Industry ind, String coreId) {
        if (!ind.canInstallAICores()) throw new IllegalStateException(ind.getCurrentName() + " takes no AI core");
        CargoAPI c = fleet().getCargo();
        if (c.getCommodityQuantity(coreId) < 1f) throw new IllegalStateException("no " + coreId + " in the fleet's cargo");
        c.removeCommodity(coreId, 1f);
        if (ind.getAICoreId() != null) c.addCommodity(ind.getAICoreId(), 1f);
        ind.setAICoreId(coreId);
        System.out.println("Installed " + coreId + " in " + ind.getCurrentName() + ".");
    }

    /** The first installable slot that takes the item, if the industry wants it; the item comes from the fleet's cargo. */
    private static void installItem(Industry ind, SpecialItemData item) {
        CargoAPI c = fleet().getCargo();
        if (c.getQuantity(CargoAPI.CargoItemType.SPECIAL, item) < 1f) throw new IllegalStateException("no item " + item + " in the fleet's cargo");
        for (InstallableIndustryItemPlugin slot : ind.getInstallableItems()) {
            if (!slot.isInstallableItem(item) || !ind.wantsToUseSpecialItem(item)) continue;
            c.removeItems(CargoAPI.CargoItemType.SPECIAL, item, 1f);
            SpecialItemData old = slot.getCurrentlyInstalledItemData();
            if (old != null) c.addSpecial(old, 1f);
            slot.setCurrentlyInstalledItemData(item);
            System.out.println("Installed " + item + " in " + ind.getCurrentName() + ".");
            return;
        }
        System.out.println(ind.getCurrentName() + " cannot use " + item + ".");
    }

    private static void setSize(MarketAPI m, int size) {
        if (m.hasCondition("population_" + m.getSize())) {
            m.removeCondition("population_" + m.getSize());
            m.addCondition("population_" + size);
        }
        m.setSize(size);
        System.out.println(m.getName() + " is now size " + m.getSize() + ".");
    }

    private static void conditionTooltip(MarketAPI m, String id) {
        MarketConditionAPI c = m.getCondition(id);
        if (c == null) throw new IllegalArgumentException(m.getName() + " has no condition " + id);
        TooltipMakerAPI t = new TooltipMakerAPI();
        c.getPlugin().createTooltip(t, false);
        System.out.println("== " + c.getName() + " ==" + (c.isSuppressed() ? " [suppressed]" : ""));
        print(t.getLines());
    }

    private static void industryTooltip(Industry ind) {
        TooltipMakerAPI t = new TooltipMakerAPI();
        ind.createTooltip(Industry.IndustryTooltipMode.NORMAL, t, false);
        System.out.println("== " + ind.getCurrentName() + " ==");
        print(t.getLines());
    }
}
