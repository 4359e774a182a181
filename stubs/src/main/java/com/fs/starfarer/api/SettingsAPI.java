/* Stand-in for the game's settings: game defaults from stubs/game_data.json with the mod's data over them
 * (data/config/settings.json, planets.json and custom_entities.json, data/campaign/market_conditions.csv and
 * industries.csv; planets.json has the same form as game_data.json's "planetTypes"),
 * plus the content specs (commodities, conditions, industries, hulls, variants, weapons, planet types). */
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.PlanetSpecAPI;
import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.characters.MarketConditionSpecAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.api.loading.IndustrySpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsAPI {
    private final ModManagerAPI modManager;
    private final File modDir;
    private final JSONObject settings = new JSONObject();
    private final JSONObject graphics = new JSONObject();
    private final Map<String, CommoditySpecAPI> commodities = new LinkedHashMap<>();
    private final Map<String, MarketConditionSpecAPI> conditions = new LinkedHashMap<>();
    private final Map<String, IndustrySpecAPI> industries = new LinkedHashMap<>();
    private final Map<String, WeaponSpecAPI> weapons = new LinkedHashMap<>();
    private final Map<String, ShipHullSpecAPI> hulls = new LinkedHashMap<>();
    private final Map<String, ShipVariantAPI> variants = new LinkedHashMap<>();
    private final Map<String, JSONObject> planetTypes = new LinkedHashMap<>();
    private final Map<String, JSONObject> customEntities = new LinkedHashMap<>();
    private final Map<String, String> submarketNames = new LinkedHashMap<>();

    public SettingsAPI(ModManagerAPI modManager, File modDir, JSONObject game) throws IOException {
        this.modManager = modManager;
        this.modDir = modDir;
        // the game's own content
        putAll(settings, game.optJSONObject("settings"));
        mergeGraphics(game.optJSONObject("graphics"));
        JSONObject com = game.optJSONObject("commodities");
        if (com != null) for (String k : com.keySet()) commodities.put(k, new CommoditySpecAPI(k, com.getString(k), 0f));
        JSONArray conds = game.optJSONArray("conditions");
        if (conds != null) for (int i = 0; i < conds.length(); i++) {
            JSONArray c = conds.getJSONArray(i);
            conditions.put(c.getString(0), new MarketConditionSpecAPI(c.getString(0), c.getString(1), (float) c.optDouble(2, 0), "", null));
        }
        JSONArray inds = game.optJSONArray("industries");
        if (inds != null) for (int i = 0; i < inds.length(); i++) {
            JSONArray c = inds.getJSONArray(i);
            industries.put(c.getString(0), new IndustrySpecAPI(c.getString(0), c.getString(1),
                    (float) c.getDouble(2), (float) c.getDouble(3), (float) c.getDouble(4), "", null));
        }
        JSONObject w = game.optJSONObject("weapons");
        if (w != null) for (String k : w.keySet()) {
            WeaponSpecAPI spec = new WeaponSpecAPI(k, w.getJSONObject(k).getString("name"));
            addTags(spec.getTags(), w.getJSONObject(k).optJSONArray("tags"));
            weapons.put(k, spec);
        }
        JSONObject h = game.optJSONObject("hulls");
        if (h != null) for (String k : h.keySet()) {
            JSONObject o = h.getJSONObject(k);
            ShipHullSpecAPI spec = new ShipHullSpecAPI(k, o.getString("name"),
                    ShipHullSpecAPI.HullSize.valueOf(o.getString("size")), o.getInt("fleetPoints"));
            addTags(spec.getTags(), o.optJSONArray("tags"));
            hulls.put(k, spec);
        }
        JSONObject v = game.optJSONObject("variants");
        if (v != null) for (String k : v.keySet()) {
            JSONObject o = v.getJSONObject(k);
            ShipVariantAPI var = new ShipVariantAPI(k, hulls.get(o.getString("hull")));
            JSONObject ws = o.optJSONObject("weapons"), bi = o.optJSONObject("builtIn");
            if (ws != null) for (String slot : ws.keySet()) var.addWeapon(slot, ws.getString(slot));
            if (bi != null) for (String slot : bi.keySet()) var.addBuiltInWeapon(slot, bi.getString(slot));
            variants.put(k, var);
        }
        putAll(planetTypes, game.optJSONObject("planetTypes"));
        putAll(customEntities, game.optJSONObject("customEntities"));
        JSONObject sub = game.optJSONObject("submarkets");
        if (sub != null) for (String k : sub.keySet()) submarketNames.put(k, sub.getString(k));

        // the mod's data over it
        File ms = new File(modDir, "data/config/settings.json");
        // Only this one folder's settings.json is laid over the defaults in this stub, whereas the
        // game merges the settings.json of every enabled mod.
        if (ms.isFile()) {
            JSONObject o = readJSON(ms);
            for (String k : o.keySet()) if ("graphics".equals(k)) mergeGraphics(o.getJSONObject(k)); else settings.put(k, o.get(k));
        }
        File pt = new File(modDir, "data/config/planets.json");
        if (pt.isFile()) putAll(planetTypes, readJSON(pt));
        File ce = new File(modDir, "data/config/custom_entities.json");
        if (ce.isFile()) putAll(customEntities, readJSON(ce));
        File mc = new File(modDir, "data/campaign/market_conditions.csv");
        if (mc.isFile()) for (Map<String, String> r : readCsv(mc)) {
            String hz = r.getOrDefault("hazard", "");
            conditions.put(r.get("id"), new MarketConditionSpecAPI(r.get("id"), r.getOrDefault("name", r.get("id")),
                    hz.isEmpty() ? 0f : Float.parseFloat(hz), r.getOrDefault("desc", ""), emptyToNull(r.get("plugin"))));
        }
        File ic = new File(modDir, "data/campaign/industries.csv");
        if (ic.isFile()) for (Map<String, String> r : readCsv(ic)) {
            industries.put(r.get("id"), new IndustrySpecAPI(r.get("id"), r.getOrDefault("name", r.get("id")),
                    num(r.get("buildCost")), num(r.get("buildTime")), num(r.get("upkeep")),
                    r.getOrDefault("desc", ""), emptyToNull(r.get("plugin"))));
        }
    }

    public ModManagerAPI getModManager() { return modManager; }

    // ---- settings values ----
    /** A game setting (game default, or the mod's settings.json value); throws for an unknown key. */
    public int getInt(String key) { return setting(key).getInt(key); }
    public float getFloat(String key) { return (float) setting(key).getDouble(key); }
    private JSONObject setting(String key) {
        if (!settings.has(key)) throw new RuntimeException("No setting: " + key);
        return settings;
    }

    /** Reads a JSON file from the folder of the given mod. */
    public JSONObject loadJSON(String path, String modId) throws IOException, JSONException {
        ModSpecAPI spec = modManager.getModSpec(modId);
        File dir = spec != null && spec.getPath() != null ? new File(spec.getPath()) : modDir;
        File f = new File(dir, path);
        if (!f.isFile()) throw new IOException("File not found: " + f);
        return readJSON(f);
    }

    /** Path of a sprite from the "graphics" block of settings.json, or null. */
    public String getSpriteName(String category, String key) {
        JSONObject c = graphics.optJSONObject(category);
        return c == null ? null : c.optString(key, null);
    }

    // ---- specs ----
    public CommoditySpecAPI getCommoditySpec(String id) { return commodities.get(id); }
    public List<CommoditySpecAPI> getAllCommoditySpecs() { return new ArrayList<>(commodities.values()); }
    public MarketConditionSpecAPI getMarketConditionSpec(String id) { return conditions.get(id); }
    public List<MarketConditionSpecAPI> getAllMarketConditionSpecs() { return new ArrayList<>(conditions.values()); }
    public IndustrySpecAPI getIndustrySpec(String id) { return industries.get(id); }
    public List<IndustrySpecAPI> getAllIndustrySpecs() { return new ArrayList<>(industries.values()); }
    public ShipHullSpecAPI getHullSpec(String id) { return hulls.get(id); }
    public ShipVariantAPI getVariant(String id) { return variants.get(id); }
    public List<String> getAllVariantIds() { return new ArrayList<>(variants.keySet()); }
    public WeaponSpecAPI getWeaponSpec(String id) { return weapons.get(id); }
    public List<WeaponSpecAPI> getAllWeaponSpecs() { return new ArrayList<>(weapons.values()); }
    /** Entry of custom_entities.json (game's and mod's) for the type, or null. */
    public JSONObject getCustomEntitySpec(String type) { return customEntities.get(type); }
    public String getSubmarketName(String specId) { return submarketNames.getOrDefault(specId, specId); }

    /** A fresh spec of the planet type; unknown types get a bare spec named after the id. */
    public PlanetSpecAPI createPlanetSpec(String typeId) {
        JSONObject o = planetTypes.get(typeId);
        PlanetSpecAPI s = new PlanetSpecAPI(typeId, o != null ? o.optString("name", typeId) : typeId);
        if (o == null) return s;
        s.setStar(o.optBoolean("star"));
        s.setGasGiant(o.optBoolean("gasGiant"));
        s.setTexture(o.optString("texture", null));
        s.setRotation((float) o.optDouble("rotation", 0));
        JSONArray c = o.optJSONArray("color");
        if (c != null) s.setPlanetColor(new Color(c.getInt(0), c.getInt(1), c.getInt(2)));
        return s;
    }

    // ---- plugins ----
    public Object newPluginInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create plugin " + className, e);
        }
    }

    /** The industry's plugin class from its spec, or a plain BaseIndustry. */
    public Industry createIndustryPlugin(String id) {
        IndustrySpecAPI spec = industries.get(id);
        return spec != null && spec.getPluginClass() != null ? (Industry) newPluginInstance(spec.getPluginClass()) : new BaseIndustry();
    }

    // ---- file helpers ----
    public static JSONObject readJSON(File f) throws IOException {
        return new JSONObject(Files.readString(f.toPath(), StandardCharsets.UTF_8));
    }

    /** Rows of a CSV file with a header line; quoted fields may hold commas, quotes ("") and line breaks. */
    public static List<Map<String, String>> readCsv(File f) throws IOException {
        String text = Files.readString(f.toPath(), StandardCharsets.UTF_8);
        if (text.startsWith("\uFEFF")) text = text.substring(1);
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c != '"') cell.append(c);
                else if (i + 1 < text.length() && text.charAt(i + 1) == '"') { cell.append('"'); i++; }
                else quoted = false;
            } else if (c == '"') quoted = true;
            else if (c == ',') { row.add(cell.toString()); cell.setLength(0); }
            else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                row.add(cell.toString()); cell.setLength(0); rows.add(row); row = new ArrayList<>();
            } else cell.append(c);
        }
        if (cell.length() > 0 || !row.isEmpty()) { row.add(cell.toString()); rows.add(row); }
        List<Map<String, String>> out = new ArrayList<>();
        if (rows.isEmpty()) return out;
        List<String> header = rows.get(0);
        for (List<String> r : rows.subList(1, rows.size())) {
            if (r.isEmpty() || r.get(0).trim().isEmpty() || r.get(0).trim().startsWith("#")) continue;
            Map<String, String> m = new LinkedHashMap<>();
            for (int i = 0; i < header.size(); i++) m.put(header.get(i).trim(), i < r.size() ? r.get(i).trim() : "");
            out.add(m);
        }
        return out;
    }

    private void mergeGraphics(JSONObject g) {
        if (g == null) return;
        for (String cat : g.keySet()) {
            JSONObject target = graphics.optJSONObject(cat);
            if (target == null) { target = new JSONObject(); graphics.put(cat, target); }
            putAll(target, g.getJSONObject(cat));
        }
    }

    private static void putAll(JSONObject target, JSONObject src) { if (src != null) for (String k : src.keySet()) target.put(k, src.get(k)); }
    private static void putAll(Map<String, JSONObject> target, JSONObject src) { if (src != null) for (String k : src.keySet()) target.put(k, src.getJSONObject(k)); }
    private static void addTags(java.util.Set<String> tags, JSONArray a) { if (a != null) for (int i = 0; i < a.length(); i++) tags.add(a.getString(i)); }
    private static String emptyToNull(String s) { return s == null || s.trim().isEmpty() ? null : s.trim(); }
    private static float num(String s) { return s == null || s.trim().isEmpty() ? 0f : Float.parseFloat(s.trim()); }
}
