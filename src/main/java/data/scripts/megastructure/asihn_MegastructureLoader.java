/*
 * Loads megastructure definitions and station costs from one JSON config, merges in specs
 * registered in code, and serves them from static caches. The first call to getAll, get, ordered
 * or stationCost triggers load; reload discards both caches and rebuilds them. load reads the
 * "megastructures" array through parseSpec and the "stations" object into five-int cost arrays. It
 * then lets registry entries replace or extend the JSON ones and re-keys everything in ascending
 * order. A read failure is only logged, so the panel can still show registry-only specs.
 */
package data.scripts.megastructure;

import com.fs.starfarer.api.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巨构定义/造价读取：读 data/config/asihn_megastructures.json，
 * 再合并代码注册表（asihn_MegastructureRegistry）——同 id 代码注册覆盖 JSON。
 * 提供 getAll()/ordered()/stationCost()。
 */
public class asihn_MegastructureLoader {

    private static final String JSON_PATH = "data/config/asihn_megastructures.json";
    private static final String MOD_ID = "asihn";

    /**
     * Both caches stay null until the first load. load assigns them together, so once specs is set
     * stationCosts is set too.
     */
    private static Map<String, asihn_MegastructureSpec> specs = null;
    private static Map<String, int[]> stationCosts = null; // id -> [credits, metals, rare, crew, machinery]

    private asihn_MegastructureLoader() {}

    /** 全部定义（按 order 排序） */
    public static Map<String, asihn_MegastructureSpec> getAll() {
        // Lazy first load; later calls return the same shared map, not a copy.
        if (specs == null) load();
        return specs;
    }

    /** 按 order 排序的列表 */
    public static List<asihn_MegastructureSpec> ordered() {
        // Copies the values in the cached map's order, which load has already sorted by order, so
        // callers can change the list without touching the cache.
        return new ArrayList<>(getAll().values());
    }

    /** 按 id 取定义，无则 null */
    public static asihn_MegastructureSpec get(String id) {
        if (id == null) return null;
        return getAll().get(id);
    }

    /** 强制重载 */
    public static void reload() {
        specs = null;
        stationCosts = null;
        load();
    }

    /** 站造价 [credits, metals, rare, crew, machinery]，id 为空或无配则 null */
    public static int[] stationCost(String id) {
        // Triggers the same full load as getAll; an id with no "stations" entry returns null.
        if (stationCosts == null) load();
        return id == null ? null : stationCosts.get(id);
    }

    private static void load() {
        // Insertion-ordered maps keep the JSON array order, which decides ties in the later sort.
        Map<String, asihn_MegastructureSpec> map = new LinkedHashMap<>();
        Map<String, int[]> costs = new LinkedHashMap<>();
        try {
            // Any throwable from here on, such as a missing file or bad JSON, goes to the catch
            // below. Specs parsed before the failure stay in map, and the registry merge still
            // runs.
            JSONObject root = Global.getSettings().loadJSON(JSON_PATH, MOD_ID);
            // ── 巨构定义
            JSONArray mgs = root.optJSONArray("megastructures");
            if (mgs != null) {
                for (int i = 0; i < mgs.length(); i++) {
                    JSONObject o = mgs.optJSONObject(i);
                    if (o == null) continue;
                    asihn_MegastructureSpec s = parseSpec(o);
                    // Specs with an empty id are dropped. A repeated id replaces the earlier spec
                    // but keeps the earlier entry's position.
                    if (s.id != null && !s.id.isEmpty()) map.put(s.id, s);
                }
            }
            // ── 站造价
            JSONObject stationMap = root.optJSONObject("stations");
            if (stationMap != null) {
                Iterator<?> it = stationMap.keys();
                while (it.hasNext()) {
                    String sid = String.valueOf(it.next());
                    JSONObject c = stationMap.optJSONObject(sid);
                    if (c == null) continue;
                    // Missing cost fields default to 0. Array slots follow the order in the
                    // stationCosts field comment.
                    costs.put(sid, new int[] {
                        c.optInt("credits", 0), c.optInt("metals", 0), c.optInt("rare", 0),
                        c.optInt("crew", 0), c.optInt("machinery", 0)
                    });
                }
            }
        } catch (Throwable t) {
            Global.getLogger(asihn_MegastructureLoader.class).error("读取 " + JSON_PATH + " 失败（巨构面板会为空）", t);
        }

        // 代码注册（同 id 覆盖 JSON 定义，新增 id 追加）
        Map<String, asihn_MegastructureSpec> all = asihn_MegastructureRegistry.registered();
        // put on an existing key swaps the value but keeps its position; new registry ids are
        // appended after the JSON ids.
        for (Map.Entry<String, asihn_MegastructureSpec> e : all.entrySet()) {
            map.put(e.getKey(), e.getValue());
        }

        // 按 order 排序
        ArrayList<asihn_MegastructureSpec> arr = new ArrayList<>(map.values());
        // Collections.sort is stable, so specs with equal order keep the merged order. For
        // example, JSON A(100) and B(100) plus registry C(50) sort to C, A, B.
        Collections.sort(arr, new Comparator<asihn_MegastructureSpec>() {
            @Override public int compare(asihn_MegastructureSpec a, asihn_MegastructureSpec b) {
                return Integer.compare(a.order, b.order);
            }
        });
        Map<String, asihn_MegastructureSpec> ordered = new LinkedHashMap<>();
        // Re-keyed by each spec's own id field, not by the registry map key.
        for (asihn_MegastructureSpec s : arr) ordered.put(s.id, s);

        // The caches are replaced only after the maps are fully built.
        specs = ordered;
        stationCosts = costs;
        Global.getLogger(asihn_MegastructureLoader.class).info("已载入巨构定义 " + specs.size() + " 条（" + specs.keySet() + "）；站造价声明 " + costs.size() + " 条");
    }

    private static asihn_MegastructureSpec parseSpec(JSONObject o) {
        asihn_MegastructureSpec s = new asihn_MegastructureSpec();
        s.id = o.optString("id", "");
        // A missing name falls back to the id; a missing order falls back to 100, as on the field.
        s.name = o.optString("name", s.id);
        s.order = o.optInt("order", 100);
        s.site = o.optString("site", asihn_MegastructureSpec.SITE_STABLE);
        s.entity = o.optString("entity", "");
        s.orbit = o.optString("orbit", asihn_MegastructureSpec.ORBIT_PLAIN);
        s.market = o.optBoolean("market", false);
        s.size = o.optString("size", "max");
        s.description = o.optString("description", "");

        JSONArray cond = o.optJSONArray("conditions");
        if (cond != null) {
            for (int i = 0; i < cond.length(); i++) {
                String c = cond.optString(i, "");
                if (!c.isEmpty()) s.conditions.add(c);
            }
        }
        JSONArray ind = o.optJSONArray("industries");
        if (ind != null) {
            for (int i = 0; i < ind.length(); i++) {
                String x = ind.optString(i, "");
                if (!x.isEmpty()) s.industries.add(x);
            }
        }
        JSONArray ex = o.optJSONArray("extraLines");
        if (ex != null) {
            for (int i = 0; i < ex.length(); i++) {
                String x = ex.optString(i, "");
                if (!x.isEmpty()) s.extraLines.add(x);
            }
        }

        // Without a "cost" object, all six cost fields keep their field default of 0.
        JSONObject cost = o.optJSONObject("cost");
        if (cost != null) {
            s.credits = cost.optInt("credits", 0);
            s.metals = cost.optInt("metals", 0);
            s.rare = cost.optInt("rare", 0);
            s.machinery = cost.optInt("machinery", 0);
            s.alpha = cost.optInt("alpha", 0);
            s.omega = cost.optInt("omega", 0);
        }

        JSONArray effects = o.optJSONArray("effects");
        if (effects != null) {
            for (int i = 0; i < effects.length(); i++) {
                JSONObject eo = effects.optJSONObject(i);
                if (eo == null) continue;
                asihn_MegastructureSpec.Effect e = new asihn_MegastructureSpec.Effect();
                e.type = eo.optString("type", "");
                // The has() check makes an absent key give null instead of going through
                // optString's fallback.
                e.industry = eo.has("industry") ? eo.optString("industry", null) : null;
                e.stat = eo.has("stat") ? eo.optString("stat", null) : null;
                e.value = (float) eo.optDouble("value", 0.0);
                e.rollDays = (float) eo.optDouble("rollDays", 30f);
                // Effects with an empty type are dropped, and non-object array elements were
                // already skipped above.
                if (!e.type.isEmpty()) s.effects.add(e);
            }
        }
        return s;
    }
}
