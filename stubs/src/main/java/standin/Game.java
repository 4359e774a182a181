/* Stand-in game engine (no UI): builds a fresh sector from the mod folder and stubs/game_data.json, loads the
 * mod's plugin, runs frames and simulates a reload. Frame convention: CampaignClockAPI.SECONDS_PER_DAY (10)
 * frame seconds make one day; advanceDays runs frames of FRAME_SECONDS. */
package standin;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.FactoryAPI;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.ModManagerAPI;
import com.fs.starfarer.api.ModSpecAPI;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.SoundPlayerAPI;
import com.fs.starfarer.api.campaign.CampaignClockAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.submarkets.StoragePlugin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Game {
    public static final float SECONDS_PER_DAY = CampaignClockAPI.SECONDS_PER_DAY;
    public static final float FRAME_SECONDS = 1f;

    private static ModSpecAPI modSpec;
    private static BaseModPlugin modPlugin;
    private static StarSystemAPI homeSystem;

    private Game() {}

    /**
     * Fresh settings, factory and sector. modDir is the mod folder (null: system property asihn.modDir, else the
     * working directory); enabledModIds are the other enabled mods (e.g. "lunalib"). The sector gets the factions
     * of game_data.json, the player fleet and the sector's own nebula system "灰幕" with a jump point, an
     * independent colony and an uncolonized cold world 霜岩 with an inimical biosphere; the player fleet starts there.
     * A second star system "余烬" has an uncolonized very hot, high-gravity, decivilized world 焰岩.
     */
    public static SectorAPI start(File modDir, Set<String> enabledModIds) throws IOException {
        if (modDir == null) modDir = new File(System.getProperty("asihn.modDir", "."));
        modDir = modDir.getAbsoluteFile();
        JSONObject info = SettingsAPI.readJSON(new File(modDir, "mod_info.json"));
        modSpec = new ModSpecAPI(info.getString("id"), info.optString("name", info.getString("id")),
                info.optString("version", ""), modDir.getPath(), info.optString("modPlugin", null));
        ModManagerAPI mods = new ModManagerAPI();
        mods.addEnabledMod(modSpec);
        if (enabledModIds != null) for (String id : enabledModIds)
            if (!mods.isModEnabled(id)) mods.addEnabledMod(new ModSpecAPI(id, id, "", null, null));
        JSONObject game = SettingsAPI.readJSON(findGameData(modDir));

        Global.setSettings(new SettingsAPI(mods, modDir, game));
        Global.setFactory(new FactoryAPI());
        Global.setSoundPlayer(new SoundPlayerAPI());
        SectorAPI sector = new SectorAPI();
        Global.setSector(sector);
        modPlugin = null;

        JSONObject factions = game.getJSONObject("factions");
        for (String id : factions.keySet()) {
            JSONObject f = factions.getJSONObject(id);
            JSONArray c = f.getJSONArray("color");
            sector.addFaction(new FactionAPI(id, f.getString("name"), new Color(c.getInt(0), c.getInt(1), c.getInt(2))));
        }
        sector.getFaction("player").setRelationship("pirates", -100f);

        JSONObject pf = game.getJSONObject("playerFleet");
        CampaignFleetAPI fleet = Global.getFactory().createEmptyFleet("player", pf.getString("name"), false);
        for (int i = 0; i < pf.getJSONArray("ships").length(); i++)
            fleet.getFleetData().addFleetMember(Global.getFactory().createFleetMember(FleetMemberType.SHIP, pf.getJSONArray("ships").getString(i)));
        fleet.getCargo().getCredits().set((float) pf.getDouble("credits"));
        fleet.getCargo().setMaxCapacity((float) pf.getDouble("cargoCapacity"));
        JSONObject cargo = pf.getJSONObject("cargo");
        for (String id : cargo.keySet()) fleet.getCargo().addCommodity(id, (float) cargo.getDouble(id));
        sector.setPlayerFleet(fleet);

        // the sector's own small system: a nebula with a jump point and an independent colony
        homeSystem = sector.createStarSystem("灰幕");
        homeSystem.setNebula(true);
        homeSystem.getLocation().set(-8000f, 4000f);
        homeSystem.addTerrain("nebula", null);
        JumpPointAPI jp = Global.getFactory().createJumpPoint("greyveil_jump", "灰幕跳跃点");
        homeSystem.addEntity(jp);
        jp.setFixedLocation(-3000f, 0f);
        PlanetAPI planet = homeSystem.addPlanet("greyveil_port", null, "雾港", "barren", 0f, 120f, 0f, 0f);
        planet.setFixedLocation(2000f, 0f);
        planet.getMarket().addCondition("no_atmosphere");
        planet.getMarket().addCondition("poor_light");
        MarketAPI m = planet.getMarket();
        m.setPlanetConditionMarketOnly(false);
        m.setName("雾港");
        m.setFactionId("independent");
        planet.setFaction("independent");
        m.setSize(4);
        m.setSurveyLevel(MarketAPI.SurveyLevel.FULL);
        m.addCondition("population_4");
        m.addIndustry("population");
        m.addIndustry("spaceport");
        m.addSubmarket("open_market");
        m.addSubmarket("storage");
        sector.getEconomy().addMarket(m, false);
        // an uncolonized cold world with an inimical biosphere
        PlanetAPI frost = homeSystem.addPlanet("greyveil_frost", null, "霜岩", "frozen", 0f, 100f, 0f, 0f);
        frost.setFixedLocation(0f, 2500f);
        frost.getMarket().addCondition("cold");
        frost.getMarket().addCondition("inimical_biosphere");
        // a second, plain star system with an uncolonized very hot, high-gravity, decivilized world
        StarSystemAPI ash = sector.createStarSystem("余烬");
        ash.getLocation().set(6000f, -5000f);
        PlanetAPI ember = ash.addPlanet("ash_ember", ash.initStar("ash_star", "star_red", 400f, 200f), "焰岩", "lava", 0f, 140f, 2000f, 90f);
        ember.getMarket().addCondition("very_hot");
        ember.getMarket().addCondition("high_gravity");
        ember.getMarket().addCondition("decivilized");
        homeSystem.addEntity(fleet);
        fleet.setLocation(-2800f, 200f);
        return sector;
    }

    private static File findGameData(File modDir) throws IOException {
        String prop = System.getProperty("standin.gameData");
        for (File f : new File[]{prop == null ? null : new File(prop), new File(modDir, "stubs/game_data.json"), new File("stubs/game_data.json")})
            if (f != null && f.isFile()) return f;
        throw new IOException("stubs/game_data.json not found (mod folder " + modDir + ")");
    }

    /**
     * Instantiates mod_info.json's modPlugin, calls onNewGame() and onGameLoad(true), then moves the player fleet
     * into the first star system the mod created (next to its first jump point, else its star, else the centre).
     */
    public static BaseModPlugin loadMod() {
        SectorAPI sector = Global.getSector();
        List<StarSystemAPI> before = sector.getStarSystems();
        modPlugin = (BaseModPlugin) Global.getSettings().newPluginInstance(modSpec.getModPluginClassName());
        modPlugin.onNewGame();
        modPlugin.onGameLoad(true);
        for (StarSystemAPI s : sector.getStarSystems()) {
            if (before.contains(s)) continue;
            List<SectorEntityToken> jps = s.getJumpPoints();
            SectorEntityToken anchor = !jps.isEmpty() ? jps.get(0) : s.getStar();
            if (anchor != null) moveFleetTo(anchor, anchor.getRadius() + 200f);
            else { s.addEntity(sector.getPlayerFleet()); sector.getPlayerFleet().setLocation(0f, 0f); }
            break;
        }
        return modPlugin;
    }

    /** Runs frames of FRAME_SECONDS until the given number of days has passed. */
    public static void advanceDays(float days) {
        float left = days * SECONDS_PER_DAY;
        while (left > 1e-4f) {
            float f = Math.min(FRAME_SECONDS, left);
            Global.getSector().advance(f);
            left -= f;
        }
    }

    /** Simulates saving and loading: transient scripts are dropped, then the mod's onGameLoad(false) runs again. */
    public static void reload() {
        Global.getSector().clearTransientScripts();
        if (modPlugin != null) modPlugin.onGameLoad(false);
    }

    /** Puts the player fleet into the target's location, distance units to the right (+x) of its centre. */
    public static void moveFleetTo(SectorEntityToken target, float distance) {
        CampaignFleetAPI fleet = Global.getSector().getPlayerFleet();
        LocationAPI loc = target.getContainingLocation();
        if (loc != null && fleet.getContainingLocation() != loc) loc.addEntity(fleet);
        fleet.setFixedLocation(target.getLocation().x + distance, target.getLocation().y);
    }

    /**
     * Founds a player colony of the given size on the entity (using its condition market when it has one):
     * population condition and industry, spaceport, storage (already paid), joined to the economy.
     */
    public static MarketAPI foundColony(SectorEntityToken entity, int size) {
        MarketAPI m = entity.getMarket();
        if (m == null) {
            m = Global.getFactory().createMarket(entity.getId() + "_market", entity.getName(), size);
            m.setPrimaryEntity(entity);
            entity.setMarket(m);
        }
        m.setName(entity.getName());
        m.setPlanetConditionMarketOnly(false);
        m.setFactionId("player");
        m.setPlayerOwned(true);
        m.setSurveyLevel(MarketAPI.SurveyLevel.FULL);
        entity.setFaction("player");
        m.setSize(size);
        m.addCondition("population_" + size);
        m.addIndustry("population");
        m.addIndustry("spaceport");
        m.addSubmarket("storage");
        ((StoragePlugin) m.getSubmarket("storage").getPlugin()).setPlayerPaidToUnlock(true);
        Global.getSector().getEconomy().addMarket(m, true);
        return m;
    }

    public static BaseModPlugin getModPlugin() { return modPlugin; }
    public static StarSystemAPI getHomeSystem() { return homeSystem; }
    public static List<StarSystemAPI> getModSystems() {
        List<StarSystemAPI> out = new ArrayList<>(Global.getSector().getStarSystems());
        out.remove(homeSystem);
        return out;
    }
}
