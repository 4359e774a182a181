/*
 * An intel-screen panel for the star system the player fleet is currently in. It lists every
 * loaded megastructure definition with its description, cost and build buttons, and turns button
 * presses into build calls. One instance lives in the intel manager; createIfNeeded returns it or
 * adds one. Each render reads the fleet's current system afresh, so the content follows the fleet.
 * Button ids carry the spec id and an optional anchor entity id after a shared prefix.
 * buttonPressConfirmed decodes them, checks the blocking reason again against the present state,
 * builds, and then redraws the panel.
 */
package data.scripts.megastructure;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.CutStyle;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.List;
import java.util.Set;

/**
 * 「巨构建造」面板：对当前星系列出每种巨构的说明、造价与建造按钮。
 * 是否可建由 asihn_Megastructure.getBlockingReason 判定。
 */
public class asihn_MegaIntel extends BaseIntelPlugin {

    /**
     * Button ids have the form <prefix><specId>::<anchorEntityId>, with an empty anchor for
     * star-orbit builds. Presses whose id lacks this prefix are ignored.
     */
    private static final String BTN_PREFIX = "asihn_mega_build::";

    /**
     * Used only when there is no sector or no player faction to take colours from.
     */
    private static final Color DIM       = new Color(72, 72, 72);
    private static final Color DIM_DARK  = new Color(45, 45, 45);

    /** 按钮皮肤：跟随当前玩家派系配色，取不到再用中性灰兜底。 */
    public static Color uiBase() {
        if (Global.getSector() != null && Global.getSector().getPlayerFaction() != null)
            return Global.getSector().getPlayerFaction().getBaseUIColor();
        return DIM;
    }
    public static Color uiDark() {
        if (Global.getSector() != null && Global.getSector().getPlayerFaction() != null)
            return Global.getSector().getPlayerFaction().getDarkUIColor();
        return DIM_DARK;
    }

    public static asihn_MegaIntel getInstance() {
        if (Global.getSector() == null) return null;
        return (asihn_MegaIntel) Global.getSector().getIntelManager().getFirstIntel(asihn_MegaIntel.class);
    }

    public static asihn_MegaIntel createIfNeeded() {
        asihn_MegaIntel cur = getInstance();
        // An existing instance is reused, so repeated loads keep a single panel.
        if (cur != null) return cur;
        cur = new asihn_MegaIntel();
        Global.getSector().getIntelManager().addIntel(cur, false);
        Global.getLogger(asihn_MegaIntel.class).info("已挂载「巨构建造」Intel（排序键 " + cur.getSortString() + "）");
        return cur;
    }

    @Override
    public String getIcon() { return "graphics/terraforming/icons/markets/mega_construction.png"; }

    @Override
    protected String getName() { return "巨构建造"; }

    @Override
    public String getSmallDescriptionTitle() { return "巨构建造"; }

    /**
     * The intel list orders entries by this string.
     */
    @Override
    public String getSortString() { return "asihn_3_巨构建造"; }

    @Override
    public Set<String> getIntelTags(SectorMapAPI map) {
        Set<String> tags = super.getIntelTags(map);
        tags.add("地貌改造");
        return tags;
    }

    @Override
    public void createIntelInfo(TooltipMakerAPI info, IntelInfoPlugin.ListInfoMode mode) {
        Color c = getTitleColor(mode);
        info.addPara(getSmallDescriptionTitle(), c, 0f);
        // Shows the built count from asihn_Megastructure in the list row.
        info.addPara("已建巨构：%s", 3f, Misc.getGrayColor(), Misc.getHighlightColor(),
            "" + asihn_Megastructure.builtCount());
    }

    @Override public boolean hasSmallDescription() { return false; }
    @Override public boolean hasLargeDescription() { return true; }
    @Override public boolean runWhilePaused() { return false; }
    /**
     * Never asks to be removed, so the panel stays in the intel list for good.
     */
    @Override public boolean shouldRemoveIntel() { return false; }

    @Override
    public void createLargeDescription(CustomPanelAPI panel, float width, float height) {
        // The whole render is guarded: on failure it logs, then tries to show a one-line error
        // element. Any failure in that second attempt is swallowed, so the intel screen itself
        // never sees an exception.
        try {
            TooltipMakerAPI info = panel.createUIElement(width, height, true);
            info.addSectionHeading("巨构建造", Alignment.MID, 10f);

            CampaignFleetAPI pf = Global.getSector().getPlayerFleet();
            StarSystemAPI sys = (pf == null) ? null : pf.getStarSystem();
            // Covers a missing fleet and a fleet outside any star system. The element is still
            // added so the panel isn't blank.
            if (sys == null) {
                info.addPara("舰队必须停在某个星系内才能建造巨构。", 10f, Misc.getNegativeHighlightColor());
                panel.addUIElement(info).inTL(0f, 0f);
                return;
            }
            info.addPara("当前星系：%s", 3f, Misc.getGrayColor(), Misc.getHighlightColor(), sys.getName());
            info.addPara("巨构是巨型结构而非普通殖民地：造价为大量物资与 AI 核心，建成后长期提供效益；它们只进不出，无法拆除。",
                5f, Misc.getGrayColor());

            List<asihn_MegastructureSpec> specs = asihn_MegastructureLoader.ordered();
            // An empty list only adds a warning; the loop below then adds nothing.
            if (specs.isEmpty()) {
                info.addPara("没有读到任何巨构定义（检查 data/config/asihn_megastructures.json）。",
                    8f, Misc.getNegativeHighlightColor());
            }
            for (asihn_MegastructureSpec spec : specs) {
                addSpecSection(info, sys, spec);
            }

            panel.addUIElement(info).inTL(0f, 0f);
        } catch (Throwable t) {
            Global.getLogger(asihn_MegaIntel.class).error("巨构面板渲染失败（已拦截）", t);
            try {
                TooltipMakerAPI info = panel.createUIElement(width, height, true);
                info.addPara("面板渲染出错：详见 starsector.log", 10f, Misc.getNegativeHighlightColor());
                panel.addUIElement(info).inTL(0f, 0f);
            } catch (Throwable ignored) {}
        }
    }

    /** 一类巨构在当前星系的段落：标题 / 说明 / 造价 / 状态或建造按钮。 */
    private void addSpecSection(TooltipMakerAPI info, StarSystemAPI sys,
                                asihn_MegastructureSpec spec) {
        info.addSectionHeading(spec.name, Alignment.MID, 12f);
        if (spec.description != null && !spec.description.isEmpty()) {
            info.addPara(spec.description, 5f, Misc.getGrayColor());
        }
        for (String line : spec.extraLines) {
            info.addPara(line, 3f, Misc.getGrayColor());
        }
        addCostLine(info, spec);

        // Stable-point specs get one button per free stable point. All other specs get a single
        // button anchored to the star.
        if (spec.needsStablePoint()) {
            List<SectorEntityToken> spots = asihn_Megastructure.freeStablePoints(sys);
            if (spots.isEmpty()) {
                info.addPara("本星系没有空余的稳定点。", 5f, Misc.getNegativeHighlightColor());
                return;
            }
            // The blocking reason is checked only against the first free point and decides for the
            // whole list. buttonPressConfirmed checks again with the actual anchor chosen.
            String block = asihn_Megastructure.getBlockingReason(spec.id, spots.get(0));
            if (block != null) {
                info.addPara(block, 5f, Misc.getNegativeHighlightColor());
                return;
            }
            int i = 1;
            for (SectorEntityToken sp : spots) {
                // Numbered only when there is a choice: three spots give "#1", "#2", "#3", one
                // spot gets the plain label.
                String label = spots.size() > 1 ? "在稳定点 #" + i + " 建造" : "在稳定点建造";
                info.addButton(label, BTN_PREFIX + spec.id + "::" + sp.getId(),
                    uiBase(), uiDark(), Alignment.MID, CutStyle.ALL, 260f, 24f, 4f);
                i++;
            }
        } else {
            SectorEntityToken star = sys.getStar();
            if (star == null) {
                info.addPara("该星系没有恒星，无法建造。", 5f, Misc.getNegativeHighlightColor());
                return;
            }
            // Non-stable-point builds pass a null anchor, matching the empty anchor their button
            // id decodes to.
            String block = asihn_Megastructure.getBlockingReason(spec.id, null);
            if (block != null) {
                info.addPara(block, 5f, Misc.getNegativeHighlightColor());
                return;
            }
            // The trailing "::" leaves an empty anchor id, which buttonPressConfirmed turns into a
            // null anchor.
            info.addButton("建造（环绕 " + star.getName() + "）",
                BTN_PREFIX + spec.id + "::", uiBase(), uiDark(), Alignment.MID, CutStyle.ALL,
                260f, 26f, 6f);
        }
    }

    private static void addCostLine(TooltipMakerAPI info, asihn_MegastructureSpec spec) {
        asihn_Megastructure.Cost cost = asihn_Megastructure.costFor(spec.id);
        String coreLine;
        // The alternative core option is shown only when it has both an id and a positive count;
        // otherwise only the primary cores are listed.
        if (cost.altCoreId != null && cost.altCoreCount > 0) {
            coreLine = cost.coreCount + " × " + coreName(cost.coreId) + " 或 "
                + cost.altCoreCount + " × " + coreName(cost.altCoreId);
        } else {
            coreLine = cost.coreCount + " × " + coreName(cost.coreId);
        }
        // Credits appear only when positive. The leading separator is part of credLine, so a zero
        // cost leaves no empty item in the format.
        String credLine = (cost.credits > 0) ? ("、信用点 " + cost.credits) : "";
        info.addPara("造价：金属 %s、稀有金属 %s、重型机械 %s%s、%s",
            4f, Misc.getGrayColor(), Misc.getHighlightColor(),
            "" + cost.metals, "" + cost.rareMetals, "" + cost.machinery, credLine, coreLine);
    }

    private static String coreName(String commodityId) {
        try {
            // Any failure, including an unknown id, falls back to showing the raw commodity id.
            return Global.getSettings().getCommoditySpec(commodityId).getName();
        } catch (Throwable t) {
            return commodityId;
        }
    }

    @Override
    public void buttonPressConfirmed(Object buttonId, IntelUIAPI ui) {
        // Example: "asihn_mega_build::S::E" gives specId "S" and anchorId "E";
        // "asihn_mega_build::S" without a separator gives specId "S" and no anchor.
        String bid = String.valueOf(buttonId);
        if (!bid.startsWith(BTN_PREFIX)) return;
        String payload = bid.substring(BTN_PREFIX.length());
        int sep = payload.indexOf("::");
        String specId = (sep < 0) ? payload : payload.substring(0, sep);
        String anchorId = (sep < 0) ? "" : payload.substring(sep + 2);
        // An id that no longer resolves leaves anchor null, and it is passed on as it is.
        SectorEntityToken anchor = anchorId.isEmpty() ? null : Global.getSector().getEntityById(anchorId);

        // Checked again because state may have changed since the buttons were drawn.
        String block = asihn_Megastructure.getBlockingReason(specId, anchor);
        if (block != null) {
            // A refusal is only logged; the player sees no message and the panel is not redrawn.
            Global.getLogger(asihn_MegaIntel.class).info("巨构建造被拒：" + asihn_Megastructure.displayName(specId) + " —— " + block);
            return;
        }
        asihn_Megastructure.build(specId, anchor);
        // Redraws the panel so buttons and counts reflect the new build.
        ui.recreateIntelUI();
    }
}
