/*
 * Hooks into the game's mod lifecycle. On a fresh sector it generates the Elysium star system. On
 * every load it makes sure the sector-wide scripts and intel panels exist and reloads
 * megastructure definitions, then brings saved markets and entities in line with current settings
 * and definitions. Order matters: the loader is reloaded before the entity-effect migration, which
 * resolves each entity's kind through it. Both reconciliation steps catch every Throwable and only
 * log it, so neither can abort a load.
 */
package data.scripts;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import data.scripts.megastructure.asihn_MegaEffectsScript;
import data.scripts.megastructure.asihn_MegaIntel;
import data.scripts.megastructure.asihn_Megastructure;
import data.scripts.megastructure.asihn_MegastructureEffects;
import data.scripts.megastructure.asihn_MegastructureLoader;
import data.scripts.megastructure.asihn_MegastructureSpec;
import data.scripts.megastructure.dialog.asihn_ShuntCampaignPlugin;
import data.scripts.plugin.ParallelConstruction;
import data.scripts.stations.asihn_SiphonStation;
import data.scripts.stations.asihn_StationIntel;
import data.scripts.terraforming.TerraformProgressScript;
import data.scripts.terraforming.ui.TerraformIntel;
import data.scripts.world.systems.Elysium;

/**
 * 主启动入口：
 *  - 新游戏：生成 Elysium 星系；
 *  - 加载存档：确保常驻 CampaignScript 与各 Intel 面板挂载，并同步设置与巨构效果。
 */
public class asihnModPlugin extends BaseModPlugin {

    @Override
    public void onNewGame() {
        Global.getLogger(asihnModPlugin.class).info("=== asihn ModPlugin: 开始生成 Elysium 星系 ===");
        new Elysium().generate(Global.getSector());
        Global.getLogger(asihnModPlugin.class).info("=== asihn ModPlugin: Elysium 星系生成完毕 ===");
    }

    @Override
    public void onGameLoad(boolean isNewGame) {
        super.onGameLoad(isNewGame);
        // Each script class is added only when the sector lacks one, so loading a save that
        // already carries it does not stack a second copy that would run alongside the first.
        if (!Global.getSector().hasScript(ParallelConstruction.class)) {
            Global.getSector().addScript(new ParallelConstruction());
        }
        if (!Global.getSector().hasScript(TerraformProgressScript.class)) {
            Global.getSector().addScript(new TerraformProgressScript());
        }
        if (!Global.getSector().hasScript(asihn_MegaEffectsScript.class)) {
            Global.getSector().addScript(new asihn_MegaEffectsScript());
        }
        if (!Global.getSector().hasPlugin(asihn_ShuntCampaignPlugin.class)) {
            Global.getSector().registerPlugin(new asihn_ShuntCampaignPlugin());
        }
        asihn_StationIntel.createIfNeeded();
        asihn_MegaIntel.createIfNeeded();
        // Must run before migrateMegastructureEntityEffects below, which looks up specs with
        // asihn_MegastructureLoader.get.
        asihn_MegastructureLoader.reload();
        TerraformIntel.createIfNeeded();
        // Runs on every load, so changing the setting between sessions reaches stations built
        // earlier.
        syncCrampedQuarters();
        migrateMegastructureEntityEffects();
    }

    /**
     * 巨构「实体效果」的存档迁移：对所有带巨构类型标记的实体，按当前定义重新挂一遍实体效果。
     */
    private static void migrateMegastructureEntityEffects() {
        try {
            // Counts only entities whose kind resolved to a spec. Entities without the memory key,
            // or whose kind is absent from the current definitions, are skipped. For example, two
            // tagged entities, one with a dropped kind, log 1.
            int fixed = 0;
            for (StarSystemAPI sys : Global.getSector().getStarSystems()) {
                for (SectorEntityToken e : sys.getAllEntities()) {
                    if (e == null || e.getMemoryWithoutUpdate() == null) continue;
                    // String.valueOf turns whatever was stored into the lookup key.
                    Object kindObj = e.getMemoryWithoutUpdate().get(asihn_Megastructure.MEM_MEGA_KIND);
                    if (kindObj == null) continue;
                    asihn_MegastructureSpec spec =
                        asihn_MegastructureLoader.get(String.valueOf(kindObj));
                    if (spec == null) continue;
                    // Effects come from the spec as currently loaded, so edits to a definition
                    // reach entities built under the old one.
                    asihn_MegastructureEffects.applyEntityEffects(spec, e);
                    fixed++;
                }
            }
            Global.getLogger(asihnModPlugin.class).info("巨构实体效果迁移：检查了 " + fixed + " 座");
        } catch (Throwable t) {
            Global.getLogger(asihnModPlugin.class).warn("巨构实体效果迁移失败（不影响游戏）", t);
        }
    }

    /**
     * 启动时按开关把「拥挤居住区」对齐到当前设置；仅处理带 $asihn_station_market 标记的市场。
     */
    private static void syncCrampedQuarters() {
        try {
            boolean want = asihn_Settings.crampedQuartersEnabled();
            int changed = 0;
            for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy()) {
                // Markets without the $asihn_station_market flag are never touched, whatever the
                // setting.
                if (m == null || !m.getMemoryWithoutUpdate().getBoolean(asihn_SiphonStation.MEM_STATION_MARKET)) continue;
                boolean has = m.hasCondition(asihn_SiphonStation.CONDITION_CRAMPED);
                // Only a mismatch is changed, so a later load with the same setting changes
                // nothing, and the log line below is skipped.
                if (want && !has) { m.addCondition(asihn_SiphonStation.CONDITION_CRAMPED); changed++; }
                else if (!want && has) { m.removeCondition(asihn_SiphonStation.CONDITION_CRAMPED); changed++; }
            }
            if (changed > 0) {
                Global.getLogger(asihnModPlugin.class).info("「拥挤居住区」设置同步：调整了 " + changed + " 座站（当前设置=" + want + "）");
            }
        } catch (Throwable t) {
            Global.getLogger(asihnModPlugin.class).warn("同步「拥挤居住区」失败（不影响游戏）", t);
        }
    }
}
