/*
 * Market condition that holds a market at a target size kept in its memory under MEM_SIZE, or at
 * the settings' maxColonySize when no target is stored. It also applies a flat industry-slot
 * penalty and a stability bonus under one modifier id. setSize stores or clears the target and
 * applies it right away. pinSize re-applies the target only when the market has drifted from it.
 */
package data.scripts.megastructure.conditions;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.BaseMarketConditionPlugin;

/**
 * "巨型结构"市场条件：
 *   - apply 时：market.size 定到 memoryWithoutUpdate[$asihn_mega_size] 的目标值（默认
 *     settings 的 maxColonySize）
 *   - max_industries -2.0
 *   - stability +3.0
 */
public class asihn_MegaConstruction extends BaseMarketConditionPlugin {

	public static final float INDUSTRY_SLOT_MODIFIER = -2.0f;
	public static final float STABILITY_BONUS = 3.0f;
	/** 市场目标大小的 memory key */
	public static final String MEM_SIZE = "$asihn_mega_size";

	private static final String MOD_ID = "asihn_mega_construction";
	// maxColonySize 读不出时的兜底
	public static final int FALLBACK_SIZE = 6;

	/** 默认市场大小 = settings 的 maxColonySize */
	public static int defaultSize() {
		try {
			int n = Global.getSettings().getInt("maxColonySize");
			// Zero or negative settings values also fall back to 6.
			return n > 0 ? n : FALLBACK_SIZE;
		} catch (Throwable t) {
			return FALLBACK_SIZE;
		}
	}

	public static int getSize(MarketAPI m) {
		if (m == null || m.getMemoryWithoutUpdate() == null) return defaultSize();
		try {
			Object v = m.getMemoryWithoutUpdate().get(MEM_SIZE);
			// Only a positive Number counts. A stored string such as "6", or a value of 0, falls
			// through to the default.
			if (v instanceof Number) {
				int n = ((Number) v).intValue();
				if (n > 0) return n;
			}
		} catch (Throwable t) { /* 读不出走默认 */ }
		return defaultSize();
	}

	/** 设定市场目标大小（<=0 则清除，回到默认），并立即刷到 market.size */
	public static void setSize(MarketAPI m, int size) {
		if (m == null) return;
		// Clearing makes getSize return defaultSize on the next read, and applySize sets that
		// right away.
		if (size <= 0) m.getMemoryWithoutUpdate().unset(MEM_SIZE);
		else m.getMemoryWithoutUpdate().set(MEM_SIZE, size);
		applySize(m);
	}

	/** 大小偏离目标时拉回 */
	public static void pinSize(MarketAPI m) {
		if (m == null) return;
		try {
			// Writes only when the size differs, so calling it when the size is already right
			// changes nothing.
			if (m.getSize() != getSize(m)) applySize(m);
		} catch (Throwable t) { /* ignore */ }
	}

	private static void applySize(MarketAPI m) {
		try {
			m.setSize(getSize(m));
		} catch (Throwable t) {
			// ignore
		}
	}

	@Override
	public void apply(String id) {
		// Every apply forces the size back to the target, so any change made elsewhere is undone
		// the next time the condition is applied.
		applySize(market);
		market.getStats().getDynamic().getMod("max_industries")
				.modifyFlat(MOD_ID, INDUSTRY_SLOT_MODIFIER, "巨型结构");
		market.getStability().modifyFlat(MOD_ID, STABILITY_BONUS, "巨型结构");
	}

	@Override
	public void unapply(String id) {
		// Removes both modifiers by the shared MOD_ID; the pinned size stays as it is.
		market.getStats().getDynamic().getMod("max_industries").unmodifyFlat(MOD_ID);
		market.getStability().unmodifyFlat(MOD_ID);
	}
}
