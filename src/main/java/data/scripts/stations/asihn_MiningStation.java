/*
 * Helpers for mining stations. fleetInAsteroidTerrain tells whether the player fleet sits inside
 * an asteroid belt or field of its location. countMiningStations counts the system's entities
 * tagged asihn_mining, against the per-system cap. resourceIndex picks the ore tier a new mining
 * station gets: one tier below the richest ore deposit among the system's planets, never below
 * the first tier. resourceLevelName gives that tier's condition name for messages.
 */
package data.scripts.stations;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.characters.MarketConditionSpecAPI;

import data.scripts.terraforming.asihn_ResourceTiers;

/**
 * 采矿站辅助：小行星地形判定、星系内采矿站计数、矿石等级。
 */
public class asihn_MiningStation {

    /** 采矿站实体标签（与 asihn_SiphonStation.build 一致）。 */
    public static final String TAG = "asihn_mining";

    private asihn_MiningStation() {}

    /** 玩家舰队是否身处所在地点的小行星带 / 小行星场中。 */
    public static boolean fleetInAsteroidTerrain() {
        CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
        if (pf == null || pf.getContainingLocation() == null) return false;
        for (CampaignTerrainAPI t : pf.getContainingLocation().getTerrainCopy()) {
            if (t == null || t.getType() == null || !t.getType().toLowerCase().contains("asteroid")) continue;
            try {
                if (t.getPlugin() != null && t.getPlugin().containsEntity(pf)) return true;
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /** 星系内带 asihn_mining 标签的实体数。 */
    public static int countMiningStations(StarSystemAPI system) {
        if (system == null) return 0;
        return system.getEntitiesWithTag(TAG).size();
    }

    /** 新采矿站的矿石等级：星系内行星最富矿藏再低一级，至少为 0。 */
    public static int resourceIndex(StarSystemAPI system) {
        String[] ore = asihn_ResourceTiers.ORE;
        int best = -1;
        if (system != null) {
            for (PlanetAPI p : system.getPlanets()) {
                if (p == null) continue;
                // 从高到低查找，只需找比当前最优更高的等级
                for (int i = ore.length - 1; i > best; i--) {
                    if (p.hasCondition(ore[i]) || (p.getMarket() != null && p.getMarket().hasCondition(ore[i]))) {
                        best = i;
                        break;
                    }
                }
            }
        }
        return Math.min(Math.max(best - 1, 0), ore.length - 1);
    }

    /** 该星系采矿站矿石等级对应的条件名称。 */
    public static String resourceLevelName(StarSystemAPI system) {
        String id = asihn_ResourceTiers.ORE[resourceIndex(system)];
        try {
            MarketConditionSpecAPI spec = Global.getSettings().getMarketConditionSpec(id);
            if (spec != null) return spec.getName();
        } catch (Throwable ignored) {}
        return id;
    }
}
