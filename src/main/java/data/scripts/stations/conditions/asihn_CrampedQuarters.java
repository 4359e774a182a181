/*
 * Caps a station's comfortable population at four plus the number of recorded expansions, with
 * counts, penalty and timestamp kept as strings in market memory. At or above the cap, the
 * condition registers itself as an immigration modifier that subtracts 2 raised to the overshoot.
 * While a player-owned market stays at or above the cap, advance counts 30-day spans from a stored
 * timestamp and raises a stored penalty applied as a flat stability modifier. When stability
 * reaches zero or less, the market is handed to the pirates faction. apply reapplies the stored
 * penalty each time, and clearPenalty resets the count and the timer.
 */
package data.scripts.stations.conditions;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionPlugin;
import com.fs.starfarer.api.campaign.econ.MarketImmigrationModifier;
import com.fs.starfarer.api.impl.campaign.econ.BaseHazardCondition;
import com.fs.starfarer.api.impl.campaign.population.PopulationComposition;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.Map;

/**
 * 空间站"拥挤居住区"状态：当人口规模达到上限时
 *   - 移民吸引力受到指数级惩罚（通过 MarketImmigrationModifier）
 *   - 玩家拥有的空间站每 30 天累计稳定度 -1；稳定度归零时转归海盗。
 * 每次扩建空间站使上限 +1。
 */
public class asihn_CrampedQuarters extends BaseHazardCondition
        implements MarketImmigrationModifier {

    /**
     * Size at which the penalties begin when there are no expansions.
     */
    public static final int BASE_THRESHOLD = 4;

    /** 基础指数移民惩罚。 */
    private static final float BASE_PENALTY = 1f;

    /** 每隔这么多游戏天，超过上限期间累计稳定度惩罚。 */
    private static final int DAYS_PER_TICK = 30;

    /**
     * All memory values here are written as decimal strings and read back through parseInt or
     * parseLong with a fallback.
     */
    public static final String MEM_EXPANSIONS = "$asihn_station_expansions";
    private static final String MEM_PENALTY = "$asihn_station_overcrowd_penalty";
    private static final String MEM_LAST_TICK = "$asihn_station_overcrowd_tick";

    public static final String CONDITION_ID = "asihn_cramped_quarters";

    /** 人口规模上限：基础值加上扩建次数。 */
    public static int getThreshold(MarketAPI market) {
        // A null market gets the base cap of 4.
        if (market == null) return BASE_THRESHOLD;
        return BASE_THRESHOLD + getExpansions(market);
    }

    public static int getExpansions(MarketAPI market) {
        if (market == null) return 0;
        String s = market.getMemoryWithoutUpdate().getString(MEM_EXPANSIONS);
        // A missing or non-numeric value counts as zero expansions.
        return parseInt(s, 0);
    }

    public static void addExpansion(MarketAPI market) {
        if (market == null) return;
        int n = getExpansions(market) + 1;
        // Raises the cap by one only. The accumulated penalty is cleared solely by clearPenalty.
        market.getMemoryWithoutUpdate().set(MEM_EXPANSIONS, "" + n);
    }

    /**
     * 规模达到上限期间累计的稳定度惩罚（每 30 天 -1），
     * 保存在市场内存中，由 clearPenalty 清除。
     */
    public static int getPenalty(MarketAPI market) {
        if (market == null) return 0;
        String s = market.getMemoryWithoutUpdate().getString(MEM_PENALTY);
        return parseInt(s, 0);
    }

    public static void clearPenalty(MarketAPI market) {
        if (market == null) return;
        // Zeroing the penalty and unsetting the timestamp means the next over-cap frame only
        // starts a new 30-day window.
        market.getMemoryWithoutUpdate().set(MEM_PENALTY, "0");
        market.getMemoryWithoutUpdate().unset(MEM_LAST_TICK);
        // 条件仍在时由其插件移除稳定度修改器，否则直接按条件 ID 移除。
        if (market.hasCondition(CONDITION_ID)) {
            Object plugin = market.getCondition(CONDITION_ID).getPlugin();
            if (plugin instanceof asihn_CrampedQuarters) {
                ((asihn_CrampedQuarters) plugin).removeStabilityPenalty();
            }
        } else {
            market.getStability().unmodifyFlat(CONDITION_ID);
        }
    }
    private void removeStabilityPenalty() {
        if (market != null) market.getStability().unmodifyFlat(getModId());
    }

    @Override
    public void modifyIncoming(MarketAPI m, PopulationComposition o) {
        float mod = getImmigrationBonus();
        if (mod != 0) {
            o.getWeight().modifyFlat(getModId(), mod, Misc.ucFirst(condition.getName().toLowerCase()));
        }
    }

    /**
     * Worked values: cap 4 and size 3 give 0, so no modifier is added. Size 4 gives -1, and size 6
     * gives -(2^2) = -4.
     */
    private float getImmigrationBonus() {
        MarketAPI m = market;
        if (m == null) return 0f;
        int cap = getThreshold(m);
        if (m.getSize() < cap) return 0f;
        int over = m.getSize() - cap;
        return -(float) Math.pow(2, over) * BASE_PENALTY;
    }

    @Override
    public void apply(String id) {
        super.apply(id);
        if (market == null) return;

        // Registered on every apply and removed in unapply, so the immigration hook exists only
        // while the condition is applied.
        market.addTransientImmigrationModifier(this);

        // 每次应用时重新施加已累积的稳定度惩罚。
        int penalty = getPenalty(market);
        if (penalty > 0) {
            market.getStability().modifyFlat(getModId(), -penalty, "拥挤居住区");
        }
    }

    @Override
    public void advance(float amount) {
        MarketAPI m = market;
        // Only player-owned markets accrue the stability penalty, and the immigration penalty does
        // not depend on ownership.
        if (m == null || !m.isPlayerOwned()) return;

        int cap = getThreshold(m);
        if (m.getSize() < cap) {
            // 低于上限时清掉计时（已累计的惩罚保留），回到上限后重新起算 30 天。
            m.getMemoryWithoutUpdate().unset(MEM_LAST_TICK);
            return;
        }

        long now = Global.getSector().getClock().getTimestamp();
        String lastStr = m.getMemoryWithoutUpdate().getString(MEM_LAST_TICK);
        // The first over-cap frame only records the current time, so the first -1 comes 30 days
        // later.
        if (lastStr == null || lastStr.isEmpty()) {
            m.getMemoryWithoutUpdate().set(MEM_LAST_TICK, "" + now);
            return;
        }
        long last = parseLong(lastStr, now);
        float days = Global.getSector().getClock().getElapsedDaysSince(last);
        if (days < DAYS_PER_TICK) return;

        // The window restarts at the current time, not at last plus 30, so any days beyond 30 are
        // not carried over.
        m.getMemoryWithoutUpdate().set(MEM_LAST_TICK, "" + now);
        int penalty = getPenalty(m) + 1;
        m.getMemoryWithoutUpdate().set(MEM_PENALTY, "" + penalty);
        // Reusing the same mod id replaces the earlier entry, so the total is -penalty. After 60
        // days over the cap, stability is lowered by 2, not 3.
        m.getStability().modifyFlat(getModId(), -penalty, "拥挤居住区");
        Global.getLogger(asihn_CrampedQuarters.class).info(
                "拥挤居住区：稳定度惩罚 -" + penalty + " @" + m.getName()
                        + "（规模 " + m.getSize() + " / 阈值 " + cap + "）");

        // 稳定度归零时转为海盗
        if (m.getStability().getModifiedValue() <= 0f) {
            defectToPirates(m);
        }
    }

    /** 将市场转交海盗，并移除稳定度惩罚和本条件。 */
    private void defectToPirates(MarketAPI m) {
        Global.getLogger(asihn_CrampedQuarters.class).info(
                "拥挤居住区：稳定度归零，" + m.getName() + " 已归海盗");
        // The stability modifier is removed before the faction changes. Removing the condition
        // then stops further ticks, though the stored penalty stays in memory.
        m.getStability().unmodifyFlat(getModId());
        m.setFactionId("pirates");
        m.setPlayerOwned(false);
        if (m.hasCondition(CONDITION_ID)) {
            m.removeCondition(CONDITION_ID);
        }
    }

    @Override
    public void unapply(String id) {
        super.unapply(id);
        if (market == null) return;
        market.removeTransientImmigrationModifier(this);
        // Removes both effects that apply added, so nothing from this condition remains after
        // unapply.
        market.getStability().unmodifyFlat(getModId());
    }

    @Override
    public boolean showIcon() {
        return true;
    }

    @Override
    public Map<String, String> getTokenReplacements() {
        // Returns the base replacements unchanged.
        return super.getTokenReplacements();
    }

    @Override
    protected void createTooltipAfterDescription(TooltipMakerAPI tooltip, boolean expanded) {
        // The cap, expansion count and penalty are read live from market memory on each tooltip
        // build.
        int cap = getThreshold(market);
        tooltip.addPara("空间站只能舒适地容纳有限人口：人口规模达到 %s 后，增长速度开始受到压制，规模每再增加一级，压制翻倍。",
                10f, Misc.getHighlightColor(), "" + cap);
        tooltip.addPara("规模达到或超过该上限期间，稳定度每月累积 -1；稳定度归零时，这座空间站将脱离你的控制并落入海盗之手。",
                3f, Misc.getNegativeHighlightColor(), new String[]{});
        tooltip.addPara("扩建空间站可以把上限提高 1 级，并清除已累积的稳定度惩罚（已扩建 %s 次，当前累积 -%s）。",
                3f, Misc.getGrayColor(), Misc.getHighlightColor(),
                new String[]{"" + getExpansions(market), "" + getPenalty(market)});
    }

    /**
     * A null, empty or non-numeric string returns the fallback instead of throwing.
     */
    private static int parseInt(String s, int fallback) {
        if (s == null || s.isEmpty()) return fallback;
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return fallback; }
    }

    /**
     * Same fallback rule as parseInt, used for the stored timestamp.
     */
    private static long parseLong(String s, long fallback) {
        if (s == null || s.isEmpty()) return fallback;
        try { return Long.parseLong(s); } catch (NumberFormatException e) { return fallback; }
    }
}
