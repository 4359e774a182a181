/*
 * Generates the Elysium star system on a new game, in the plainest form that lets every feature of
 * the mod be used there: a yellow star; a gas giant with a volatiles deposit (siphon stations); a
 * cold, irradiated, airless rocky planet with ore and rare ore (colony, terraforming, mining
 * tiers); an asteroid belt (mining stations); a small nebula cloud below the system-wide radius
 * (nebula siphon); two points tagged stable_location (megastructures); an abandoned mining
 * station with a neutral market, the abandoned_station condition, the $abandonedStation flag and
 * goods in storage (colonizing); and two jump points, since every build refuses a system without.
 */
package data.scripts.world.systems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.ids.Tags;

/**
 * Elysium 星系：模组各项功能（虹吸站、采矿站、殖民废弃站、巨构、地形改造）都能在此使用。
 */
public class Elysium {

    /** 岩石行星的初始条件：矿藏 + 恶劣环境（供殖民与地形改造链）。 */
    private static final String[] ROCK_CONDITIONS = {
            "ore_abundant", "rare_ore_moderate", "irradiated", "no_atmosphere", "cold"};

    public void generate(SectorAPI sector) {
        StarSystemAPI system = sector.createStarSystem("Elysium");
        PlanetAPI star = system.initStar("asihn_elysium_star", "star_yellow", 600f, 300f);

        // 气态巨行星：虹吸站目标（虹吸站的挥发物比它低一档）
        PlanetAPI giant = system.addPlanet("asihn_elysium_giant", star, "Elysium I",
                "gas_giant", 30f, 300f, 4000f, 250f);
        giant.getMarket().addCondition("volatiles_plentiful");

        // 岩石行星：可殖民、可改造
        PlanetAPI rock = system.addPlanet("asihn_elysium_rock", star, "Elysium II",
                "barren", 150f, 130f, 2200f, 120f);
        for (String c : ROCK_CONDITIONS) rock.getMarket().addCondition(c);

        // 小行星带：采矿站需停在其中
        system.addAsteroidBelt(star, 60, 5500f, 500f, 300f, 400f);

        // 小型星云（半径 < 2000，不算全星系星云）：虹吸站的星云目标
        CampaignTerrainAPI cloud = system.addTerrain("nebula_cloud", 900f);
        cloud.setCircularOrbit(star, 270f, 3000f, 200f);

        // 两个稳定点：巨构建在其上
        for (int i = 0; i < 2; i++) {
            SectorEntityToken point = system.addCustomEntity("asihn_elysium_stable_" + i,
                    "稳定点", "stable_location", "neutral");
            point.addTag(Tags.STABLE_LOCATION);
            point.setCircularOrbit(star, 90f + 180f * i, 3300f, 180f);
        }

        addAbandonedStation(sector, system, rock);

        // 跳跃点：内侧与外缘各一个
        addJumpPoint(system, star, "asihn_elysium_jp_inner", "Elysium 内侧跳跃点", 1400f, 70f);
        addJumpPoint(system, star, "asihn_elysium_jp_fringe", "Elysium 外缘跳跃点", 7000f, 400f);

        Global.getLogger(Elysium.class).info("Elysium 星系已生成：" + system.getAllEntities().size() + " 个实体");
    }

    /** 废弃采矿站：中立市场 + abandoned_station + $abandonedStation，仓库里留有物资。 */
    private static void addAbandonedStation(SectorAPI sector, StarSystemAPI system, PlanetAPI rock) {
        SectorEntityToken station = system.addCustomEntity("asihn_elysium_abandoned",
                "废弃采矿站", "station_mining_remnant", "neutral");
        station.setCircularOrbitPointingDown(rock, 45f, rock.getRadius() + 150f, 30f);
        station.getMemoryWithoutUpdate().set("$abandonedStation", true);

        MarketAPI market = Global.getFactory().createMarket("asihn_elysium_abandoned_market",
                station.getName(), 1);
        market.setPrimaryEntity(station);
        market.setFactionId("neutral");
        market.setSurveyLevel(MarketAPI.SurveyLevel.FULL);
        market.addCondition("abandoned_station");
        market.addSubmarket("storage");
        CargoAPI storage = market.getSubmarket("storage").getCargo();
        storage.addCommodity("metals", 200f);
        storage.addCommodity("heavy_machinery", 50f);
        storage.addCommodity("supplies", 100f);
        station.setMarket(market);
        sector.getEconomy().addMarket(market, true);
    }

    private static void addJumpPoint(StarSystemAPI system, PlanetAPI star, String id, String name,
                                     float orbitRadius, float orbitDays) {
        JumpPointAPI jp = Global.getFactory().createJumpPoint(id, name);
        jp.setCircularOrbit(star, 200f, orbitRadius, orbitDays);
        system.addEntity(jp);
    }
}
