/*
 * Sector-wide script for built megastructures, added once by the mod plugin. It never finishes and
 * does nothing while paused. Once per game day it pins each megastructure market to its target
 * size and advances AI-core training: for every "ai_training" effect of the market's definition,
 * each rollDays days that the named industry is functional and holds a gamma or beta core, a roll
 * of the effect's value in percent (plus the improve bonus) raises the core one step. Once per month,
 * when the setting is on, it takes the megastructure upkeep from the player's credits.
 */
package data.scripts.megastructure;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.util.Misc;

import data.scripts.asihn_Settings;
import data.scripts.megastructure.industry.asihn_MegaIndustry;

import java.util.Random;

/**
 * 巨构常驻脚本：每个游戏日固定巨构市场规模、推进 AI 核心训练判定；
 * 开启月运营费时每月从玩家信用点中扣除。
 */
public class asihn_MegaEffectsScript implements EveryFrameScript {

    /** 市场 memory：各条 ai_training 效果已累计的训练天数（键尾为效果序号）。 */
    private static final String MEM_TRAIN_DAYS = "$asihn_mega_train_days_";

    private final Random rng = new Random();
    /** 不足一天的累计天数。 */
    private float dayAcc = 0f;
    /** 上次结算运营费的月份（cycle × 12 + month）；-1 表示尚未记录。 */
    private int lastMonth = -1;

    @Override public boolean isDone() { return false; }
    @Override public boolean runWhilePaused() { return false; }

    @Override
    public void advance(float amount) {
        if (Global.getSector() == null || Global.getSector().isPaused()) return;
        dayAcc += Global.getSector().getClock().convertToDays(amount);
        if (dayAcc < 1f) return;
        dayAcc -= 1f;
        try {
            for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy()) {
                if (m == null || !m.getMemoryWithoutUpdate().getBoolean(asihn_Megastructure.MEM_MEGA_MARKET)) continue;
                asihn_Megastructure.pinSize(m);
                trainCores(m);
            }
            monthlyUpkeep();
        } catch (Throwable t) {
            Global.getLogger(asihn_MegaEffectsScript.class).warn("巨构每日结算失败（不影响游戏）", t);
        }
    }

    /** 按市场所属巨构定义的 ai_training 效果推进一天训练。 */
    private void trainCores(MarketAPI m) {
        Object kind = m.getMemoryWithoutUpdate().get(asihn_Megastructure.MEM_MEGA_KIND);
        asihn_MegastructureSpec spec = kind == null ? null : asihn_MegastructureLoader.get(String.valueOf(kind));
        if (spec == null) return;
        for (int i = 0; i < spec.effects.size(); i++) {
            asihn_MegastructureSpec.Effect e = spec.effects.get(i);
            if (e == null || !"ai_training".equals(e.type) || e.industry == null) continue;
            Industry ind = m.getIndustry(e.industry);
            if (ind == null || !ind.isFunctional()) continue;
            String core = ind.getAICoreId();
            String next = "gamma_core".equals(core) ? "beta_core" : "beta_core".equals(core) ? "alpha_core" : null;
            if (next == null) continue;
            // 只在可训练（设施运转且装有 α 以下核心）的日子累计天数
            String key = MEM_TRAIN_DAYS + i;
            Object v = m.getMemoryWithoutUpdate().get(key);
            float days = (v instanceof Number ? ((Number) v).floatValue() : 0f) + 1f;
            if (days < e.rollDays) {
                m.getMemoryWithoutUpdate().set(key, days);
                continue;
            }
            m.getMemoryWithoutUpdate().set(key, 0f);
            float chance = e.value + (asihn_MegaIndustry.isAiTrainingImproved(m) ? asihn_MegaIndustry.AI_IMPROVE_ROLL_BONUS : 0);
            boolean ok = rng.nextFloat() * 100f < chance;
            if (ok) ind.setAICoreId(next);
            Global.getLogger(asihn_MegaEffectsScript.class).info("AI 核心训练判定（" + m.getName() + "，" + core
                    + "，几率 " + chance + "%）：" + (ok ? "成功，升为 " + next : "未成功"));
        }
    }

    /** 每月一次：开启运营费时按已建巨构数扣除信用点并提示。 */
    private void monthlyUpkeep() {
        int month = Global.getSector().getClock().getCycle() * 12 + Global.getSector().getClock().getMonth();
        if (lastMonth < 0) { lastMonth = month; return; }
        if (month == lastMonth) return;
        lastMonth = month;
        if (!asihn_Settings.megaUpkeepEnabled()) return;
        long total = (long) asihn_Settings.megaUpkeepCredits() * asihn_Megastructure.builtCount();
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (total <= 0 || pf == null || pf.getCargo() == null) return;
        pf.getCargo().getCredits().subtract(total);
        Global.getSector().getCampaignUI().addMessage("巨构月运营费：已扣除 " + total + " 信用点（"
                + asihn_Megastructure.builtCount() + " 座巨构）", Misc.getNegativeHighlightColor());
        Global.getLogger(asihn_MegaEffectsScript.class).info("巨构月运营费：扣除 " + total + " 信用点");
    }
}
