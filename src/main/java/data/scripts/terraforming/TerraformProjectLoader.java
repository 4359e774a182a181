/*
 * Loads the terraforming project definitions from one JSON config on first use and serves them
 * from a static cache in file order. A read failure is only logged, leaving the panel with no
 * projects instead of breaking the game.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.Global;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 改造项目定义读取：读 data/config/asihn_terraforming.json 的 "projects" 数组，按文件顺序缓存。
 */
public class TerraformProjectLoader {

    /**
     * The config is read through the mod's own loader under MOD_ID, so the path is resolved for
     * this mod. Entries keep the order of the "projects" array.
     */
    private static final String JSON_PATH = "data/config/asihn_terraforming.json";
    private static final String MOD_ID = "asihn";

    /**
     * Stays null until the first getAll. load() always assigns it, even after a read error. An
     * empty or partly filled map is then kept for the rest of the session, and the file is not
     * read again.
     */
    private static Map<String, TerraformProjectDef> defs = null;

    private TerraformProjectLoader() {}

    /** 全部定义（文件顺序）。 */
    public static Map<String, TerraformProjectDef> getAll() {
        if (defs == null) load();
        return defs;
    }

    /** 按 id 取定义，无则 null。 */
    public static TerraformProjectDef get(String id) {
        // A null id returns null at once instead of reaching the map lookup.
        if (id == null) return null;
        return getAll().get(id);
    }

    private static void load() {
        Map<String, TerraformProjectDef> map = new LinkedHashMap<>();
        try {
            // A missing file or malformed JSON throws here and lands in the catch below, which
            // leaves the map empty.
            JSONObject root = Global.getSettings().loadJSON(JSON_PATH, MOD_ID);
            JSONArray arr = root.optJSONArray("projects");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // Array items that are not JSON objects are skipped without a log entry.
                    JSONObject o = arr.optJSONObject(i);
                    if (o == null) continue;
                    TerraformProjectDef d = parse(o);
                    // 空 id 丢弃；重复 id 以后者为准
                    if (!d.id.isEmpty()) map.put(d.id, d);
                }
            }
        } catch (Throwable t) {
            Global.getLogger(TerraformProjectLoader.class).error("读取 " + JSON_PATH + " 失败（改造面板会为空）", t);
        }
        // Assigned after the try, so the projects parsed before an exception stay available.
        defs = map;
        Global.getLogger(TerraformProjectLoader.class).info("已载入改造项目 " + defs.size() + " 条（" + defs.keySet() + "）");
    }

    private static TerraformProjectDef parse(JSONObject o) {
        TerraformProjectDef d = new TerraformProjectDef();
        d.id = o.optString("id", "");
        // A project without a name shows its id instead.
        d.name = o.optString("name", d.id);
        d.section = o.optString("section", "");
        d.days = (float) o.optDouble("days", 0.0);
        // With a null default, a missing key yields null, which callers read as "no requirement".
        // For resource, null means the project is not a resource project.
        d.requiresBuilding = o.optString("requiresBuilding", null);
        d.requiresSameSystemBuilding = o.optString("requiresSameSystemBuilding", null);
        d.resource = o.optString("resource", null);
        fill(o, "requiresBuildingAny", d.requiresBuildingAny);
        fill(o, "requiresSameSystemBuildingAny", d.requiresSameSystemBuildingAny);
        fill(o, "requiresOrbitingTag", d.requiresOrbitingTag);
        fill(o, "requiresMemory", d.requiresMemory);
        fill(o, "requiresConditions", d.requiresConditions);
        fill(o, "requiresConditionsAny", d.requiresConditionsAny);
        fill(o, "forbiddenMemory", d.forbiddenMemory);
        fill(o, "forbiddenConditions", d.forbiddenConditions);
        fill(o, "addConditions", d.addConditions);
        fill(o, "removeConditions", d.removeConditions);
        return d;
    }

    /** 把字符串数组里的非空项追加进列表；键缺失时列表保持为空。 */
    private static void fill(JSONObject o, String key, List<String> out) {
        JSONArray a = o.optJSONArray(key);
        if (a == null) return;
        for (int i = 0; i < a.length(); i++) {
            // Empty strings are dropped, so a list never holds "" as a condition, tag or memory
            // key.
            String s = a.optString(i, "");
            if (!s.isEmpty()) out.add(s);
        }
    }
}
