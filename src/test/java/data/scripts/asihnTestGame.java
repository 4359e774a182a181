/*
 * Test support: starts the stand-in game the way the shell does, optionally on a copy of the mod folder
 * whose LunaSettings.csv has some values changed (an edit acts like a change in LunaLib's menu).
 */
package data.scripts;

import standin.Shell;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** 测试辅助：起一局替身游戏；需要时把模组目录拷到临时目录并改 LunaSettings.csv 的取值。 */
public final class asihnTestGame {

    private asihnTestGame() {}

    /** 以原模组目录开新局，返回开局输出。 */
    public static String start(String... args) {
        return Shell.start(args);
    }

    /** 先把 LunaSettings.csv 的若干键改成给定值（key, value, key, value...），再开新局。 */
    public static String startWithSettings(String[] args, String... keyValues) throws IOException {
        Path dir = Files.createTempDirectory("asihn_mod");
        Path src = Paths.get("").toAbsolutePath();
        Files.copy(src.resolve("mod_info.json"), dir.resolve("mod_info.json"));
        try (Stream<Path> s = Files.walk(src.resolve("data"))) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path to = dir.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        setSettings(dir, keyValues);
        System.setProperty("asihn.modDir", dir.toString());
        return Shell.start(args);
    }

    /** 改当前（临时）模组目录里的设置值；之后的读取即见新值。 */
    public static void setSettings(Path dir, String... keyValues) throws IOException {
        Path csv = dir.resolve("data/config/LunaSettings.csv");
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(csv, StandardCharsets.UTF_8)) {
            String[] f = line.split(",", -1);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (f[0].equals(keyValues[i])) { f[3] = keyValues[i + 1]; line = String.join(",", f); }
            }
            out.add(line);
        }
        Files.write(csv, out, StandardCharsets.UTF_8);
    }

    /** 运行一行命令，返回其输出。 */
    public static String run(String line) {
        return Shell.exec(line);
    }
}
