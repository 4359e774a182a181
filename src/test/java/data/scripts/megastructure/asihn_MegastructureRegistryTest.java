/*
 * Test of code registration (job 7): definitions registered by another mod's code take effect on the next
 * reload, replacing the JSON one of the same id (and renaming entities built from it, and their markets) or
 * adding a new one that builds under its own name, in order; a later registration of an id wins. Its own
 * class, since the registry outlives a game start.
 */
package data.scripts.megastructure;

import static data.scripts.megastructure.asihn_MegaBuildTest.*;
import static org.junit.Assert.*;

import data.scripts.asihnTestGame;

import org.junit.Test;

/** 巨构定义代码注册的测试。 */
public class asihn_MegastructureRegistryTest {

    static asihn_MegastructureSpec spec(String id, String name, int order) {
        asihn_MegastructureSpec s = new asihn_MegastructureSpec();
        s.id = id;
        s.name = name;
        s.order = order;
        s.metals = 7;
        return s;
    }

    @Test
    public void registeredDefinitionsReplaceOrExtendJsonAfterReload() {
        asihnTestGame.start();
        giveMaterials();
        asihnTestGame.run("give alpha_core 1");
        press("station", S0);
        asihn_MegastructureRegistry.register(spec("station", "代码枢纽站", 1));
        asihn_MegastructureRegistry.register(spec("ring", "旧环", 50));
        asihn_MegastructureSpec ring = spec("ring", "环带", 50);
        ring.entity = "asihn_mega_station";
        ring.market = true;
        asihn_MegastructureRegistry.register(ring);
        String out = asihnTestGame.run("intel asihn_MegaIntel");
        assertFalse(out, out.contains("代码枢纽站") || out.contains("环带"));
        asihnTestGame.run("reload");
        out = asihnTestGame.run("intel asihn_MegaIntel");
        int a = out.indexOf("== 代码枢纽站 =="), b = out.indexOf("== 超空间分流器 =="),
                c = out.indexOf("== 巨型轨道船坞 =="), d = out.indexOf("== 环带 ==");
        assertTrue(out, a >= 0 && a < b && b < c && c < d);
        assertFalse(out.contains("星冕枢纽站") || out.contains("旧环"));
        assertTrue(out.contains("造价：金属 7、"));
        assertEquals("代码枢纽站", built("station").getName());
        assertEquals("代码枢纽站", built("station").getMarket().getName());
        press("ring", S1);
        assertEquals("环带", built("ring").getName());
        assertEquals("环带", built("ring").getMarket().getName());
    }
}
