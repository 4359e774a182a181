/*
 * Stand-in for boggled.campaign.econ.boggledTools of TASC (the terraforming and station
 * construction mod), only the members asihn_TascSolarArrayCompat reaches through reflection: the
 * stellar reflector array's list of suppressed conditions, a boolean setting by key, and the
 * reflector industry id in the nested BoggledIndustries. Answers come from stubs/tasc_data.json
 * under the working directory ({"suppressedConditions": [...], "settings": {key: bool},
 * "stellarReflectorArrayIndustryId": "..."}), read when the class loads.
 */
package boggled.campaign.econ;

import com.fs.starfarer.api.Global;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** TASC 工具类替身：数据取自 stubs/tasc_data.json。 */
public class boggledTools {

    private static final JSONObject DATA = load();

    private static JSONObject load() {
        try {
            File f = new File(System.getProperty("user.dir"), "stubs/tasc_data.json");
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Global.getLogger(boggledTools.class).warn("读取 stubs/tasc_data.json 失败", e);
            return new JSONObject();
        }
    }

    public static List<String> getStellarReflectorArraySuppressedConditions() {
        List<String> out = new ArrayList<>();
        JSONArray arr = DATA.optJSONArray("suppressedConditions");
        if (arr != null) for (int i = 0; i < arr.length(); i++) out.add(arr.optString(i));
        return out;
    }

    public static boolean getBooleanSetting(String key) {
        JSONObject s = DATA.optJSONObject("settings");
        return s != null && s.optBoolean(key, false);
    }

    /** TASC 产业 id 表（仅反射阵列）。 */
    public static class BoggledIndustries {
        public static final String stellarReflectorArrayIndustryId =
                DATA.optString("stellarReflectorArrayIndustryId", "");
    }
}
