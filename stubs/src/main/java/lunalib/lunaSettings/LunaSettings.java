/*
 * Stand-in for LunaLib's lunalib.lunaSettings.LunaSettings (the settings menu library another mod
 * provides). Each call reads <mod folder>/data/config/LunaSettings.csv afresh (header: fieldID,
 * fieldName,fieldType,defaultValue,minValue,maxValue,fieldDescription) and answers with the
 * defaultValue column of the row whose fieldID is the key, so editing the file acts like changing
 * the value in LunaLib's menu. An absent key, file or unparsable value gives null. The mod folder
 * is the system property asihn.modDir when set, else the path of the mod's spec in the stand-in
 * ModManager, else the working directory.
 */
package lunalib.lunaSettings;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.ModSpecAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** LunaLib 设置读取的替身：每次调用都重读模组的 LunaSettings.csv。 */
public class LunaSettings {

    private LunaSettings() {}

    public static Integer getInt(String modId, String key) {
        String v = value(modId, key);
        try { return v == null ? null : Integer.valueOf(v); } catch (NumberFormatException e) { return null; }
    }

    public static Float getFloat(String modId, String key) {
        Double d = getDouble(modId, key);
        return d == null ? null : d.floatValue();
    }

    public static Double getDouble(String modId, String key) {
        String v = value(modId, key);
        try { return v == null ? null : Double.valueOf(v); } catch (NumberFormatException e) { return null; }
    }

    public static Boolean getBoolean(String modId, String key) {
        String v = value(modId, key);
        if ("true".equalsIgnoreCase(v)) return true;
        if ("false".equalsIgnoreCase(v)) return false;
        return null;
    }

    public static String getString(String modId, String key) {
        return value(modId, key);
    }

    /** 取 key 所在行的 defaultValue 列；文件或行不存在 → null。 */
    private static String value(String modId, String key) {
        File csv = new File(modFolder(modId), "data/config/LunaSettings.csv");
        if (key == null || !csv.isFile()) return null;
        try {
            List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
            if (lines.isEmpty()) return null;
            List<String> header = split(lines.get(0).replace("\uFEFF", ""));
            int idCol = header.indexOf("fieldID"), valCol = header.indexOf("defaultValue");
            if (idCol < 0 || valCol < 0) return null;
            for (String line : lines.subList(1, lines.size())) {
                List<String> row = split(line);
                if (row.size() > Math.max(idCol, valCol) && key.equals(row.get(idCol).trim())) {
                    return row.get(valCol).trim();
                }
            }
        } catch (Exception e) {
            Global.getLogger(LunaSettings.class).warn("读取 LunaSettings.csv 失败：" + csv, e);
        }
        return null;
    }

    private static File modFolder(String modId) {
        String dir = System.getProperty("asihn.modDir");
        if (dir != null && !dir.isEmpty()) return new File(dir);
        try {
            ModSpecAPI spec = Global.getSettings().getModManager().getModSpec(modId);
            if (spec != null && spec.getPath() != null) return new File(spec.getPath());
        } catch (Throwable ignored) {}
        return new File(System.getProperty("user.dir"));
    }

    /** 拆一行 CSV：逗号分隔，双引号内的逗号不拆，"" 表示一个引号。 */
    private static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') { cur.append('"'); i++; }
                else quoted = !quoted;
            } else if (c == ',' && !quoted) {
                out.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        out.add(cur.toString());
        return out;
    }
}
