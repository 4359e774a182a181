/*
 * Advances terraforming on player colonies each unpaused frame. It turns frame time into campaign
 * days and adds them to each active project's elapsed days. It completes projects that reach their
 * configured length by applying their effects, clearing their state and posting a campaign
 * message. Before that it makes sure the intel entry exists and runs one-time detection on every
 * owned colony. The active map is written back to market memory after each colony's pass.
 */
package data.scripts.terraforming;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.asihn_Settings;
import data.scripts.terraforming.ui.TerraformIntel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 逐日推进所有玩家殖民地的活跃改造项目；到时长则触发完成。
 *
 * <p><b>多项目并行</b>：活跃项目存于 activeProjects map，同市场允许不同 project 并行推进；
 * advance 对 map 逐条累加天数判到时，到时项在遍历后统一完成。
 *
 * <p><b>完成消息弹</b>：{@code Global.getSector().getCampaignUI().addMessage(text, color)}
 * 顶部快讯。若抛异常则只记日志，游戏不崩。
 */
public class TerraformProgressScript implements EveryFrameScript {

    /**
     * It never finishes. The engine skips it while paused, and advance checks isPaused as well.
     */
    @Override public boolean isDone() { return false; }
    @Override public boolean runWhilePaused() { return false; }

    @Override
    public void advance(float amount) {
        if (Global.getSector() == null) return;
        // 游戏暂停时不推进进度
        if (Global.getSector().isPaused()) return;

        // Zero-length frames stop here before any market work.
        float days = Global.getSector().getClock().convertToDays(amount);
        if (days <= 0f) return;

        List<MarketAPI> owned = new ArrayList<MarketAPI>();
        for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy()) {
            if (m.isPlayerOwned()) owned.add(m);
        }
        // The intel entry is ensured even when the player owns no colonies.
        TerraformIntel.createIfNeeded();
        if (owned.isEmpty()) return;

        // After a colony's first pass, detect only reads two memory keys and returns.
        for (MarketAPI m : owned) TerraformInitialDetector.detect(m);

        for (MarketAPI m : owned) {
            Map<String, Float> map = TerraformStateManager.getActiveProjects(m);
            if (map.isEmpty()) continue;

            List<String> toFinish = new ArrayList<String>();
            for (Iterator<Map.Entry<String, Float>> it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Float> e = it.next();
                String pid = e.getKey();
                TerraformProjectDef def = TerraformProjectLoader.get(pid);
                // Projects whose definition no longer loads are finished right away instead of
                // sitting in the map forever.
                if (def == null) { toFinish.add(pid); continue; }
                float newElapsed = e.getValue() + days;
                float needed = asihn_Settings.projectDays(def);
                // Example: elapsed 29.5, frame 0.6 days, needed 30 gives 30.1 ≥ 30, so the project
                // finishes. A finishing entry keeps its old elapsed value.
                if (newElapsed >= needed) {
                    toFinish.add(pid);
                } else {
                    e.setValue(newElapsed);
                }
            }
            // Stores the updated map back in market memory so the added days persist.
            m.getMemoryWithoutUpdate().set(TerraformStateManager.ACTIVE_KEY, map);

            // Completion happens after the loop, so the iteration is done before any state
            // changes. Effects apply before finishProject clears the active entry, and def may be
            // null here.
            for (String pid : toFinish) {
                TerraformProjectDef def = TerraformProjectLoader.get(pid);
                TerraformEffectApplicator.apply(m, pid);
                TerraformStateManager.finishProject(m, pid);
                notifyCompletion(m, def, pid);
            }
        }
    }

    /**
     * 完成消息弹窗——用 addMessage API。
     * 若 API 抛异常只 log 不 rethrow，避免崩主循环。
     */
    private static void notifyCompletion(MarketAPI market, TerraformProjectDef def, String projectId) {
        try {
            // Falls back to the project id when there is no definition. The colony name is added
            // in parentheses only when it is non-empty.
            String name = (def != null) ? def.name : projectId;
            String marketName = (market != null) ? market.getName() : "";
            String msg = (marketName != null && !marketName.isEmpty())
                    ? ("改造项目完成：" + name + "（" + marketName + "）")
                    : ("改造项目完成：" + name);
            // 默认高亮色；有势力时改用势力 UI 色
            Color color = Misc.getHighlightColor();
            if (market != null && market.getFaction() != null) {
                color = market.getFaction().getBaseUIColor();
            }
            Global.getSector().getCampaignUI().addMessage(msg, color);
        } catch (Throwable t) {
            Global.getLogger(TerraformProgressScript.class)
                    .warn("完成消息弹出失败（不影响游戏）", t);
        }
    }
}
