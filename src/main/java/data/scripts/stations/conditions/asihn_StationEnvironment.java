/*
 * Market condition asihn_station_environment: a hazard condition put on colonized and planet
 * stations, its hazard taken from its market_conditions.csv row by the base class.
 * isStationMarket tells station markets apart by the $asihn_station_market memory flag.
 */
package data.scripts.stations.conditions;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.BaseHazardCondition;

import data.scripts.stations.asihn_SiphonStation;

/**
 * 「空间站环境」：危险度取自 csv 的条件；并提供空间站市场判定。
 */
public class asihn_StationEnvironment extends BaseHazardCondition {

    /** 带 $asihn_station_market 标记的市场即空间站市场。 */
    public static boolean isStationMarket(MarketAPI market) {
        return market != null && market.getMemoryWithoutUpdate() != null
                && market.getMemoryWithoutUpdate().getBoolean(asihn_SiphonStation.MEM_STATION_MARKET);
    }
}
