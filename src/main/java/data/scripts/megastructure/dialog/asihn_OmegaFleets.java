/*
 * Builds "omega"-faction fleets from every variant whose hull carries the omega tag, filling a
 * fleet-point budget. The candidate pool is enumerated once, sorted and cached, then shuffled with
 * a seed derived from the budget. build, previewMembers and preview therefore walk the same order
 * and apply the same greedy pick rule. build creates members and places the fleet near a token.
 * previewMembers creates members without a fleet, and preview only produces text lines: a total
 * and one line per hull.
 */
package data.scripts.megastructure.dialog;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 用带 omega 标签的舰船变体，按 fleetPoints 预算编成一支「欧米伽 战斗单元」舰队，
 * 并提供同一编成的预览。
 */
public class asihn_OmegaFleets {

    private static final String OMEGA_FACTION = "omega";
    private static final String OMEGA_TAG = "omega";
    private static final String FLEET_NAME = "欧米伽 战斗单元";
    private static final int DEFAULT_COST = 15; // 取不到 fleetPoints 的兜底

    /**
     * Filled on the first call and never cleared, so variants loaded later are not picked up.
     */
    private static List<String> cachedVariants; // omega 标签变体，懒算一次

    private asihn_OmegaFleets() {}

    /** 全部带 omega 标签、有船壳的舰船变体；缓存供选船与预览。 */
    public static List<String> omegaVariants() {
        if (cachedVariants != null) return cachedVariants;
        List<String> out = new ArrayList<>();
        try {
            for (String id : Global.getSettings().getAllVariantIds()) {
                try {
                    ShipVariantAPI v = Global.getSettings().getVariant(id);
                    if (v == null || v.getHullSpec() == null) continue;
                    if (v.getHullSpec().hasTag(OMEGA_TAG) && v.getHullSpec().getHullSize() != null) out.add(id);
                } catch (Throwable ignored) { /* 单个坏变体跳过 */ }
            }
        } catch (Throwable t) {
            Global.getLogger(asihn_OmegaFleets.class).warn("枚举 omega 舰船失败", t);
        }
        // Sorting removes any dependence on enumeration order, so the same seed always shuffles
        // the same sequence.
        Collections.sort(out); // 稳定序，保证预览与 build 用同一份
        cachedVariants = out;
        Global.getLogger(asihn_OmegaFleets.class).info("omega 标签舰船变体：" + out.size() + " 个");
        return out;
    }

    /** 按 budget(fleetPoints 预算) 随机凑一支 omega 舰队，放到 token 附近。返回舰队或 null。 */
    public static CampaignFleetAPI build(SectorEntityToken token, int budget) {
        try {
            List<String> pool = omegaVariants();
            if (pool.isEmpty()) {
                Global.getLogger(asihn_OmegaFleets.class).warn("没有找到任何带 omega 标签的舰船变体");
                return null;
            }
            CampaignFleetAPI fleet = Global.getFactory().createEmptyFleet(OMEGA_FACTION, FLEET_NAME, true);
            if (fleet == null) return null;
            List<String> shuffled = new ArrayList<>(pool);
            Collections.shuffle(shuffled, rngFor(budget)); // 与预览同一组合
            int used = 0, count = 0;
            for (String v : shuffled) {
                int cost = costOf(v);
                // The first ship is always taken, even when it is over budget. Later ships that
                // would overflow are skipped rather than ending the loop. Example with budget 30
                // and shuffled costs 12, 20, 15: take 12, skip 20 (32 > 30), take 15, ending at
                // 27.
                if (count > 0 && used + cost > budget) continue; // 装不下就换个更小的
                FleetMemberAPI m = Global.getFactory().createFleetMember(FleetMemberType.SHIP, v);
                if (m == null) continue;
                fleet.getFleetData().addFleetMember(m);
                used += cost;
                count++;
                // Stops once the budget is met. Otherwise the whole pool is scanned, so a fleet
                // can end below budget. A budget of 0 or less yields exactly one ship.
                if (used >= budget) break;
            }
            // Only reached when every createFleetMember call returned null.
            if (count == 0) return null;
            place(fleet, token);
            Global.getLogger(asihn_OmegaFleets.class).info("已生成 Omega 战斗舰队：" + count + " 艘 / 约 " + used + " 点（目标 " + budget + " 点）");
            return fleet;
        } catch (Throwable t) {
            Global.getLogger(asihn_OmegaFleets.class).warn("组建 Omega 舰队失败", t);
            return null;
        }
    }

    // 由预算确定的种子，同一预算总得到同一洗牌顺序
    private static Random rngFor(int budget) {
        // Computed in long arithmetic from the budget alone, so equal budgets always produce the
        // same shuffle of the cached pool.
        return new Random(budget * 2654435761L + 17L);
    }

    /**
     * 复刻 build 的挑选顺序（同一组合），只创建成员、不加入任何舰队，供预览展示。
     *
     * @param budget 预览舰队预算
     * @return 按编成顺序的成员列表；取不到返空
     */
    public static List<FleetMemberAPI> previewMembers(int budget) {
        List<FleetMemberAPI> out = new ArrayList<>();
        try {
            List<String> pool = omegaVariants();
            if (pool.isEmpty()) return out;
            List<String> shuffled = new ArrayList<>(pool);
            Collections.shuffle(shuffled, rngFor(budget));
            int used = 0, count = 0;
            for (String v : shuffled) {
                int cost = costOf(v);
                // Same pick rule as build, so for a given budget the list matches the fleet that
                // build would assemble.
                if (count > 0 && used + cost > budget) continue;
                FleetMemberAPI m = Global.getFactory().createFleetMember(FleetMemberType.SHIP, v);
                if (m == null) continue;
                out.add(m);
                used += cost;
                count++;
                if (used >= budget) break;
            }
        } catch (Throwable t) {
            Global.getLogger(asihn_OmegaFleets.class).warn("生成预览编成失败", t);
        }
        return out;
    }

    /**
     * 给玩家预览本次会组成的舰队：首行为总数与点数，其后每舰型一行（数量 + 首次见到的挂载武器表）。
     * 用同一 budget（rngFor 确定性）确保与真舰队一致。
     */
    public static List<String> preview(int budget) {
        List<String> out = new ArrayList<>();
        try {
            List<String> pool = omegaVariants();
            if (pool.isEmpty()) { out.add("（本喵的舰船目录读不出来喵）"); return out; }
            List<String> shuffled = new ArrayList<>(pool);
            Collections.shuffle(shuffled, rngFor(budget));
            Map<String, Integer> hullOrder = new LinkedHashMap<>(); // 舰型(出现序) → 数量
            Map<String, String> hullWep = new LinkedHashMap<>();    // 舰型 → 首次见到的武器表
            int used = 0, count = 0;
            for (String v : shuffled) {
                int cost = costOf(v);
                if (count > 0 && used + cost > budget) continue;
                // Groups by hull display name, falling back to the variant id. Different variants
                // of one hull share a line.
                String hullName = v;
                try {
                    ShipVariantAPI var = Global.getSettings().getVariant(v);
                    if (var != null && var.getHullSpec() != null && var.getHullSpec().getHullName() != null) {
                        hullName = var.getHullSpec().getHullName();
                    }
                    // Only the first variant seen for a hull supplies its weapon list; other
                    // loadouts of that hull are not shown.
                    if (!hullWep.containsKey(hullName)) hullWep.put(hullName, weaponList(var));
                } catch (Throwable ignored) { }
                Integer c = hullOrder.get(hullName);
                hullOrder.put(hullName, c == null ? 1 : c + 1);
                // No member is created here, so every variant that passes the budget check is
                // counted.
                used += cost; count++;
                if (used >= budget) break;
            }
            // The header line comes first, then the hull lines in first-seen order.
            out.add(count + " 艘 / 约 " + used + " 点");
            for (Map.Entry<String, Integer> e : hullOrder.entrySet()) {
                String wep = hullWep.get(e.getKey());
                out.add(e.getKey() + " ×" + e.getValue() + (wep == null || wep.isEmpty() ? "" : "：" + wep));
            }
        } catch (Throwable t) {
            out.add("（预览失败喵）");
        }
        return out;
    }

    /** 该变体挂载的武器表（武器名 ×数量，按首次出现序）；取不到则空串。 */
    private static String weaponList(ShipVariantAPI v) {
        try {
            if (v == null) return "";
            Map<String, Integer> wc = new LinkedHashMap<>();
            // Built-in slots are excluded; each weapon name is counted once per slot.
            for (String slot : v.getNonBuiltInWeaponSlots()) {
                String wid = v.getWeaponId(slot);
                if (wid == null) continue;
                String wname = wid;
                try {
                    WeaponSpecAPI ws = v.getWeaponSpec(slot);
                    if (ws != null && ws.getWeaponName() != null) wname = ws.getWeaponName();
                } catch (Throwable ignored) { }
                Integer c = wc.get(wname);
                wc.put(wname, c == null ? 1 : c + 1);
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Integer> e : wc.entrySet()) {
                if (sb.length() > 0) sb.append("、");
                sb.append(e.getKey()).append(" ×").append(e.getValue());
            }
            return sb.toString();
        } catch (Throwable ignored) { return ""; }
    }

    private static int costOf(String variantId) {
        try {
            ShipVariantAPI v = Global.getSettings().getVariant(variantId);
            ShipHullSpecAPI hull = v.getHullSpec();
            // Clamping to at least 1 means a hull with zero or negative fleet points still uses
            // budget. A missing variant throws here and is costed at 15.
            return hull == null ? DEFAULT_COST : Math.max(1, hull.getFleetPoints());
        } catch (Throwable t) {
            return DEFAULT_COST;
        }
    }

    /** 放到 token 旁并随机朝向。 */
    private static void place(CampaignFleetAPI fleet, SectorEntityToken token) {
        try {
            // With no token or no location, the fleet is never added to any location, but build
            // still returns it.
            if (token == null || token.getContainingLocation() == null) return;
            token.getContainingLocation().addEntity(fleet);
            // Placed 220 units along x from the token, at the same y.
            fleet.setLocation(token.getLocation().x + 220f, token.getLocation().y);
            fleet.setFacing((float) (Math.random() * 360f));
        } catch (Throwable ignored) {
        }
    }
}
