/*
 * Starts queued construction on many markets over time instead of one at a time. Every call
 * rebuilds the list of markets found in all sector locations and drops timers for markets no
 * longer listed. For each market with queued items, it advances a per-market fixed interval timer.
 * When the interval elapses, it takes the head of the queue, removes it, adds that industry and
 * starts building it. The timer is then discarded if the queue is empty, or replaced with a fresh
 * one so the next item waits a full interval.
 */
package data.scripts.plugin;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.ConstructionQueue;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 并行建造：为每个建造队列非空的市场单独计时，每隔 INTERVAL（按 advance
 * 传入的帧时间累计）从队列中取出第一个项目并立即开始建造，
 * 这样多个结构可以同时建造。队列清空后移除该市场的计时器。
 */
public class ParallelConstruction implements EveryFrameScript {

    /**
     * Holds one timer per market whose queue is non-empty. Entries are removed when the queue
     * empties or the market is no longer found in any location.
     */
    private Map<MarketAPI, IntervalUtil> marketTimers;

    /**
     * Passed as both the minimum and maximum to IntervalUtil, so every wait is exactly this long
     * in advance-time units.
     */
    private static final float INTERVAL = 3f;

    public ParallelConstruction() {
        this.marketTimers = new HashMap<>();
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        // Returning true means timers also advance while the game is paused.
        return true;
    }

    @Override
    public void advance(float amount) {
        // A null map is recreated and that call does nothing more, so timing resumes on the next
        // call.
        if (marketTimers == null) {
            marketTimers = new HashMap<>();
            return;
        }

        // 只遍历仍存在于各个地点中的市场
        List<MarketAPI> validMarkets = new ArrayList<>();
        for (LocationAPI loc : Global.getSector().getAllLocations()) {
            List<MarketAPI> marketsInLoc = Misc.getMarketsInLocation(loc);
            if (marketsInLoc != null) validMarkets.addAll(marketsInLoc);
        }
        // 清理已不存在的市场条目
        marketTimers.keySet().removeIf(m -> !validMarkets.contains(m));

        for (MarketAPI market : validMarkets) {
            List<ConstructionQueue.ConstructionQueueItem> queue = market.getConstructionQueue().getItems();
            if (queue == null || queue.isEmpty()) {
                marketTimers.remove(market);
                continue;
            }

            // The timer is created the first time a queue is seen non-empty, so the first item
            // starts only after one full interval.
            IntervalUtil timer = marketTimers.computeIfAbsent(market,
                    m -> new IntervalUtil(INTERVAL, INTERVAL));
            timer.advance(amount);
            if (!timer.intervalElapsed()) continue;

            // Only the head item is started per elapsed interval, even if several are queued.
            ConstructionQueue.ConstructionQueueItem item = queue.get(0);
            String industryId = item.id;

            market.getConstructionQueue().removeItem(industryId);
            market.addIndustry(industryId);
            market.getIndustry(industryId).startBuilding();

            if (market.getConstructionQueue().getItems().isEmpty()) {
                marketTimers.remove(market);
            } else {
                // 为队列中仍有物品的市场重置计时器
                marketTimers.put(market, new IntervalUtil(INTERVAL, INTERVAL));
            }
        }
    }
}
