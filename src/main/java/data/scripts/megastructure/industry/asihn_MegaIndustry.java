/*
 * Provides two fixed megastructure industries from one class, choosing the behaviour by the
 * industry's own id on every call. In apply, the coronal link demands rare metals and raises the
 * market's max-industries flat modifier, while the AI training pool demands volatiles and
 * multiplies its own upkeep down. Both effects are registered under the single MOD_MEGA key, so
 * unapply can remove them without knowing which structure it belongs to. Only the AI training pool
 * can be improved or take AI cores, and other code can query its improved state through the static
 * helper.
 */
package data.scripts.megastructure.industry;

import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

/**
 * 空间站两座巨型结构设施的逻辑。
 *
 * 日冕链路（asihn_coronal_link）：
 *   需求：稀有金属 10
 *   效果：最大工业数 +1
 *
 * 人工智能训练池（asihn_ai_training）：
 *   需求：挥发物 10
 *   效果：维护费倍率 0.1；可改造，可安装 AI 核心。
 *
 * 两者都不能由玩家建造。
 */
public class asihn_MegaIndustry extends BaseIndustry {

    public static final String ID_CORONAL_LINK = "asihn_coronal_link";
    public static final String ID_AI_TRAINING  = "asihn_ai_training";
    /**
     * One source key is shared by the flat industry mod and the upkeep multiplier, so unapply can
     * remove both with the same key.
     */
    private static final String MOD_MEGA = "asihn_mega";

    public static final int LINK_INDUSTRY_BONUS  = 1;   // 日冕链路：最大工业数 +1
    public static final int LINK_RARE_METALS_DEMAND = 10;
    public static final int AI_VOLATILES_DEMAND  = 10;  // 人工智能训练池需求挥发物
    public static final float MEGA_UPKEEP_MULT   = 0.1f;
    /** 改造说明里显示的也是这个值。 */
    public static final int AI_IMPROVE_ROLL_BONUS = 10; // 改造后 AI 核心训练判定加值

    @Override
    public void apply() {
        super.apply(true);

        // An id matching neither constant gets only the base behaviour from super.apply, with no
        // demand and no modifier.
        if (ID_CORONAL_LINK.equals(getId())) {
            demand("rare_metals", LINK_RARE_METALS_DEMAND);

            market.getStats().getDynamic().getMod("max_industries")
                    .modifyFlat(MOD_MEGA, LINK_INDUSTRY_BONUS, "星冕链路");

        } else if (ID_AI_TRAINING.equals(getId())) {
            demand("volatiles", AI_VOLATILES_DEMAND);
            // upkeep 倍率
            getUpkeep().modifyMult(MOD_MEGA, MEGA_UPKEEP_MULT, "巨型结构");
        }
    }

    @Override
    public void unapply() {
        super.unapply();
        // Returns before touching market stats when no market is attached, because the first
        // removal below dereferences the market.
        if (market == null) return;

        // Both removals run for either structure; each targets whichever modifier apply placed
        // under MOD_MEGA.
        market.getStats().getDynamic().getMod("max_industries").unmodifyFlat(MOD_MEGA);
        getUpkeep().unmodifyMult(MOD_MEGA);
    }

    // 不能由玩家建造。
    @Override
    public boolean isAvailableToBuild() { return false; }

    @Override
    public boolean showWhenUnavailable() { return false; }

    // 只有人工智能训练池能改造；日冕链路不能改造。
    @Override
    public boolean canImprove() { return ID_AI_TRAINING.equals(getId()); }

    @Override
    public void addImproveDesc(TooltipMakerAPI tooltip, ImprovementDescriptionMode mode) {
        // The industry tooltip uses the short wording, and every other mode uses the longer
        // sentence.
        boolean bulletIsBlueBox = (mode == ImprovementDescriptionMode.INDUSTRY_TOOLTIP);
        if (ID_AI_TRAINING.equals(getId())) {
            String prefix = bulletIsBlueBox ? "训练判定 +" : "使 AI 核心训练的判定 +";
            tooltip.addPara(prefix + AI_IMPROVE_ROLL_BONUS + "。", 0f, Misc.getHighlightColor());
        }
        // The base description is added after the custom line, so the roll bonus is shown first.
        super.addImproveDesc(tooltip, mode);
    }

    // 查询市场上的人工智能训练池是否已改造。
    public static boolean isAiTrainingImproved(MarketAPI market) {
        if (market == null) return false;
        Industry ind = market.getIndustry(ID_AI_TRAINING);
        // A market without the training pool reports false rather than failing.
        return ind != null && ind.isImproved();
    }

    @Override
    public boolean canInstallAICores() {
        // 人工智能池自身可以插 AI 核心；日冕链路不插核心。
        return ID_AI_TRAINING.equals(getId());
    }
}
