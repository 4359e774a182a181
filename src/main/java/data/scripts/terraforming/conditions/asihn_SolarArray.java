/*
 * While outside a nebula, apply suppresses a list rebuilt on every call from this class's ids and
 * the compat class's ids, and adds a food bonus. advance separately polls the compat class on a
 * timer so it can place its industry.
 */
package data.scripts.terraforming.conditions;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.characters.MarketConditionSpecAPI;
import com.fs.starfarer.api.impl.campaign.econ.BaseMarketConditionPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.stations.asihn_SiphonStation;
import data.scripts.terraforming.TerraformAvailabilityChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 光照阵列：抵消恒星光照相关的条件（检测到 TASC 时并入其压制清单），
 * 并给农业或水产养殖 +2 食品产出。星云星系里不生效。
 */
public class asihn_SolarArray extends BaseMarketConditionPlugin {

    private static final String[] SUPPRESSED = {"hot", "cold", "poor_light", "dark"};
    private static final int FARMING_BONUS = 2; // 农业/水产养殖的食品产出加成
    /**
     * Accumulates advance amounts and is reset to 0 after each poll; apply and unapply never touch
     * it.
     */
    private float tascTimer; // TASC 自动放置的轮询计时

    /** 本体抵消 + TASC 压制清单的并集。 */
    private List<String> suppressedUnion() {
        List<String> out = new ArrayList<String>();
        for (String s : SUPPRESSED) out.add(s);
        // This class's own ids come first, and ids the compat list repeats are dropped. A compat
        // list that also contains "cold" adds nothing for it.
        for (String s : asihn_TascSolarArrayCompat.suppressedConditions())
            if (s != null && !out.contains(s)) out.add(s);
        return out;
    }

    @Override
    public void advance(float amount) {
        super.advance(amount);
        // 每 2 秒尝试一次 TASC 自动放置；星云星系里跳过
        if (!asihn_TascSolarArrayCompat.enabled()) return;
        tascTimer += amount;
        // The timer resets before the nebula check, so inside a nebula a poll is still used up
        // every 2 units of amount but nothing is placed.
        if (tascTimer < 2f) return;
        tascTimer = 0f;
        if (inNebulaSystem()) return;
        asihn_TascSolarArrayCompat.tryAutoPlace(market);
    }

    public void apply(String id) {
        // unapply does not repeat this check, so it always lifts the full union and the bonus
        // entry.
        if (inNebulaSystem()) return; // 星云遮光：不抵消条件，也不给农业加成
        for (String cond : suppressedUnion()) {
            market.suppressCondition(cond);
        }
        Industry agri = farmOrAquaculture();
        if (agri != null) {
            // The bonus is keyed by the apply id, which unapply uses to remove it. The label is
            // the condition's name lowercased and then capitalised.
            agri.getSupplyBonusFromOther().modifyFlat(id, FARMING_BONUS,
                    Misc.ucFirst(condition.getName().toLowerCase()));
        }
    }

    public void unapply(String id) {
        for (String cond : suppressedUnion()) {
            market.unsuppressCondition(cond);
        }
        Industry agri = farmOrAquaculture();
        if (agri != null) {
            agri.getSupplyBonusFromOther().unmodifyFlat(id);
        }
    }

    /** 星云里拿不到恒星光照，阵列不生效。 */
    private boolean inNebulaSystem() {
        if (market == null) return false;
        StarSystemAPI sys = TerraformAvailabilityChecker.systemOf(market);
        return sys != null && asihn_SiphonStation.systemIsNebula(sys);
    }

    private Industry farmOrAquaculture() {
        if (market == null) return null;
        Industry agri = market.getIndustry("farming");
        // Farming wins when both exist, so at most one industry gets the bonus.
        if (agri == null) agri = market.getIndustry("aquaculture"); // 没有农业则取水产养殖
        return agri;
    }

    @Override
    protected void createTooltipAfterDescription(TooltipMakerAPI tooltip, boolean expanded) {
        final float pad = 10f;
        List<String> names = new ArrayList<String>();
        // Only this class's own ids are listed here, not the ids added by the compat class.
        for (String cond : SUPPRESSED) {
            MarketConditionSpecAPI spec = Global.getSettings().getMarketConditionSpec(cond);
            if (spec != null) names.add(spec.getName());
        }
        // 有水面的市场显示为水产养殖
        String agri = "农业";
        // The label follows the water_surface condition, not which industry farmOrAquaculture
        // actually finds.
        if (market != null && market.hasCondition("water_surface")) agri = "水产养殖";
        tooltip.addPara("抵消以下条件的影响：%s。\n\n食品产出 +%s（" + agri + "）。",
                pad, Misc.getHighlightColor(), Misc.getAndJoined(names), "" + FARMING_BONUS);
        if (asihn_TascSolarArrayCompat.enabled()) {
            tooltip.addPara("已并入 TASC 的压制清单与「反射阵列」自动放置（检测到 TASC 时生效）。",
                    3f, Misc.getHighlightColor(), new String[0]);
        }
        if (inNebulaSystem()) {
            tooltip.addPara("星云星系：恒星光照被星云遮蔽，轨道镜/遮阳板无法生效——这里既不抵消条件也拿不到农业加成；寒冷请改用 %s。",
                    3f, Misc.getNegativeHighlightColor(), "地热场（地核加热钻）");
        }
    }
}
