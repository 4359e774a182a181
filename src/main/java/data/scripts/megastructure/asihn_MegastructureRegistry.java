/*
 * Code-side registry of megastructure definitions for other mods. A definition is registered under
 * its own id; registering the same id again replaces the earlier one. asihn_MegastructureLoader
 * reads registered() on every (re)load and lets these entries replace or extend the JSON ones, so a
 * registration takes effect on the next reload.
 */
package data.scripts.megastructure;

import com.fs.starfarer.api.Global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 巨构定义的代码注册表：其他模组按 id 注册定义，同 id 后注册者覆盖先注册者；
 * 下次 asihn_MegastructureLoader.reload() 时合并进全部定义（同 id 覆盖 JSON）。
 */
public class asihn_MegastructureRegistry {

    /** 按注册顺序保存的定义（id → 定义）。 */
    private static final Map<String, asihn_MegastructureSpec> SPECS = new LinkedHashMap<>();

    private asihn_MegastructureRegistry() {}

    /** 注册一条巨构定义（id 为空则忽略）；下次重载生效。 */
    public static synchronized void register(asihn_MegastructureSpec spec) {
        if (spec == null || spec.id == null || spec.id.isEmpty()) return;
        SPECS.put(spec.id, spec);
        Global.getLogger(asihn_MegastructureRegistry.class).info("代码注册巨构定义：" + spec.id);
    }

    /** 已注册的全部定义（按注册顺序的副本）。 */
    public static synchronized Map<String, asihn_MegastructureSpec> registered() {
        return new LinkedHashMap<>(SPECS);
    }
}
