/*
 * Builds the terraforming intel entry: eligible player colonies as buttons on the left, the
 * selected colony's project list on the right, and a current-versus-preview planet comparison
 * along the bottom. createLargeDescription wraps buildLargeDescription, which resolves
 * selectedMarketId (defaulting to the first eligible colony), paints the background and then lays
 * out the three areas. Button presses return through buttonPressConfirmed: prefixed payloads start
 * a project, market ids change the selection, and the UI is rebuilt so every layout number is
 * recomputed. bgPlugin is shared state that paintBackground recreates on each redraw and
 * addPlanetWidget feeds with spin, so the background must be painted before any planet widget.
 */
package data.scripts.terraforming.ui;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.CutStyle;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.ui.newui.Q;

import data.scripts.asihn_Settings;
import data.scripts.megastructure.asihn_Megastructure;
import data.scripts.stations.asihn_SiphonStation;
import data.scripts.terraforming.TerraformAvailabilityChecker;
import data.scripts.terraforming.TerraformProjectDef;
import data.scripts.terraforming.TerraformProjectLoader;
import data.scripts.terraforming.TerraformStateManager;
import data.scripts.terraforming.TerraformVisuals;
import data.scripts.terraforming.asihn_ResourceTiers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 「地貌改造」情报面板。
 *
 *   - 左栏  ：玩家殖民地按钮列表（点击切换当前展示的殖民地），按钮用该殖民地的主题色。
 *   - 右栏  ：被选殖民地的项目面板（按 section 分组；可发起的项目带「发起」按钮）。
 *   - 下方  ：行星对比，左为现状，右为改造后预览。
 *
 * 点击处理：
 *   - 殖民地按钮 payload = marketId（String）→ 换选中殖民地
 *   - 项目按钮   payload = PROJECT_BTN_PREFIX + projectId → 发起该项目
 */
public class TerraformIntel extends BaseIntelPlugin {

    // 记录改造前原行星类型的记忆键，用于着色
    private static final String ORIGINAL_TYPE_KEY = "$asihn_original_type";

    // ── 样式 ──────────────────────────────────────────────────────────────────────
    private static final Color OCHRE      = new Color(204, 153, 51);   // 标题高亮
    private static final Color OCHRE_DARK = new Color(140, 100, 30);   // 发起按钮边
    private static final Color DIM        = new Color(90, 75, 50);     // 未选殖民地按钮底
    private static final Color DIM_DARK   = new Color(50, 40, 25);
    private static final Color DEFAULT_THEME = new Color(204, 153, 51); // 无星球类型时的回退底色

    /**
     * Project buttons carry this prefix plus the project id; buttonPressConfirmed strips it, and
     * the prefix is the only thing telling a project payload apart from a market-id payload.
     */
    private static final String PROJECT_BTN_PREFIX = "asihn_proj::";
    // 没有活跃的类型改写项目且尚未宜居化时，预览展示的目标类型
    private static final String HABITABLE_TARGET_TYPE = "asihn_semi_terran";

    // 面板间距
    private static final float GAP = 10f;
    // 行星对比区的边距
    private static final float CORNER_MARGIN = 12f;
    private static final float CORNER_GAP    = 14f;

    public static final String INTEL_TAG = "地貌改造";

    /** 把 1.0 / 45.0 这类显示为 "1" / "45"，非整数保留一位小数（展示用） */
    private static String trimNum(float v) {
        // Values within 0.05 of a whole number print as integers (44.97 gives "45"), others keep
        // one decimal (44.9 stays "44.9"); Locale.ROOT keeps the decimal point a dot.
        if (Math.abs(v - Math.round(v)) < 0.05f) return String.valueOf(Math.round(v));
        return String.format(Locale.ROOT, "%.1f", v);
    }

    // 当前展示的殖民地 id（null = 首个殖民地）
    private String selectedMarketId = null;

    // 背景底板（每次重绘时重建）
    private asihn_IntelBackground bgPlugin;
    private Color bgColor;
    // 底图自旋速度倍率
    private static final float SPIN_MULT = 6f;
    // 背景底色变暗的比例
    private static final float BG_DARKEN = 0.5f;
    // 背景底板透明度
    private static final float BG_ALPHA = 0.85f;

    /** 当前的地貌改造情报条目；未创建/已移除返回 null。 */
    public static TerraformIntel getInstance() {
        // Returns null before a sector exists instead of touching the intel manager.
        if (Global.getSector() == null) return null;
        return (TerraformIntel) Global.getSector().getIntelManager().getFirstIntel(TerraformIntel.class);
    }

    /** 地貌改造情报条目：已存在就复用，否则新建并加入情报管理器。 */
    public static TerraformIntel createIfNeeded() {
        // Reusing the existing entry keeps at most one terraforming intel in the manager when this
        // is called repeatedly.
        TerraformIntel existing = getInstance();
        if (existing != null) return existing;
        TerraformIntel intel = new TerraformIntel();
        Global.getSector().getIntelManager().addIntel(intel, false);
        return intel;
    }

    @Override
    public String getIcon() {
        return Global.getSettings().getSpriteName("terraforming", "terraform_icon");
    }

    /** 情报列表行标题色（ochre）。 */
    @Override
    public Color getTitleColor(ListInfoMode mode) {
        return OCHRE;
    }

    @Override
    protected String getName() {
        return "地貌改造";
    }

    @Override
    public String getSmallDescriptionTitle() { return "地貌改造"; }

    @Override
    public String getSortString() { return "asihn_1_地貌改造"; }

    /** 纳入该标签，便于情报面板分类检索 */
    @Override
    public Set<String> getIntelTags(SectorMapAPI map) {
        // Adds INTEL_TAG to the set from the base class so the entry shows up under that tag as
        // well.
        Set<String> tags = super.getIntelTags(map);
        tags.add(INTEL_TAG);
        return tags;
    }

    /** 情报列表里的紧凑行：标题 + 进行中项目数 */
    @Override
    public void createIntelInfo(TooltipMakerAPI tooltip, ListInfoMode mode) {
        Color grey = Misc.getGrayColor();
        tooltip.addPara(getSmallDescriptionTitle(), getTitleColor(mode), 0f);
        // Sum over eligible player colonies only; station and megastructure markets are excluded
        // by getPlayerMarkets.
        int active = getActiveProjectCount();
        tooltip.addPara("进行中的改造：%s", 3f, grey, Misc.getHighlightColor(), "" + active);
    }

    /** 全部玩家殖民地中进行中的项目总数 */
    private int getActiveProjectCount() {
        int n = 0;
        for (MarketAPI m : getPlayerMarkets()) {
            n += TerraformStateManager.getActiveProjects(m).size();
        }
        return n;
    }

    @Override
    public boolean hasSmallDescription() { return false; }

    @Override
    public boolean hasLargeDescription() { return true; }

    @Override
    public void createLargeDescription(CustomPanelAPI outerPanel, float width, float height) {
        // 用 Throwable 兜底，防止渲染异常冒泡；出错时显示一行提示。
        try {
            // Any Throwable from layout is logged and replaced by a single error line; the inner
            // try covers the fallback failing too, so the intel screen never receives the
            // exception.
            buildLargeDescription(outerPanel, width, height);
        } catch (Throwable t) {
            Global.getLogger(TerraformIntel.class).error("地貌改造面板渲染失败（已拦截）", t);
            try {
                TooltipMakerAPI panel = outerPanel.createUIElement(width, height, true);
                panel.addPara("面板渲染出错：详见 starsector.log", 10f, Misc.getNegativeHighlightColor());
                outerPanel.addUIElement(panel).inTL(0, 0);
            } catch (Throwable ignored) {}
        }
    }

    /** 背景板 + 左栏殖民地列表 / 右侧项目面板 / 下方行星对比 */
    private void buildLargeDescription(CustomPanelAPI outerPanel, float width, float height) {
        final float PAD = 10f;
        // Left column is 24% of width but at least 150. Example width 1000, height 700: topW 240,
        // midW 750; bottomH = clamp(min(964/2, 280), 150, 300) = 280; topH = max(140,
        // 700-280-10-14) = 396.
        float topW = Math.max(150f, width * 0.3f * 0.8f);
        float midW = width - topW - GAP;
        float bottomH = Math.max(150f, Math.min(300f, Math.min((width - 2 * 18f) / 2f, height * 0.4f)));
        float topH = Math.max(140f, height - bottomH - GAP - 14f);

        // 默认选中首个殖民地（无则保持 null；详情面板给占位文案）
        if (selectedMarketId == null) {
            List<MarketAPI> markets = getPlayerMarkets();
            if (!markets.isEmpty()) selectedMarketId = markets.get(0).getId();
        }
        // Null when there are no eligible colonies or the stored id no longer matches a
        // player-owned market; later steps handle both cases.
        MarketAPI selected = findMarket(selectedMarketId);

        // ── 0) 背景底板（最底层）──
        paintBackground(outerPanel, width, height, selected);

        float compareX = topW + GAP;
        // The comparison strip starts at the right column's x and sits CORNER_MARGIN above the
        // bottom; with height 700 and bottomH 280, compareY is 408.
        float compareY = height - bottomH - CORNER_MARGIN;
        float compareW = Math.max(64f, width - compareX - CORNER_MARGIN);

        // ── 1) 左栏：殖民地按钮列表（每项一个，用主题色）──
        TooltipMakerAPI leftPanel = outerPanel.createUIElement(topW, topH, true);
        leftPanel.addSectionHeading("殖民地", Alignment.MID, PAD);
        List<MarketAPI> markets = getPlayerMarkets();
        if (markets.isEmpty()) {
            leftPanel.addPara("你还没有殖民地。", PAD, Misc.getGrayColor());
        } else {
            for (MarketAPI m : markets) {
                boolean isSelected = m.getId().equals(selectedMarketId);
                Color theme = getThemeColor(m);
                // 选中用主题色；未选用统一的暗色。
                Color fill = isSelected ? theme : DIM;
                Color border = isSelected ? theme.darker().darker() : DIM_DARK;
                // The button id is the market id itself, which buttonPressConfirmed checks with
                // findMarket to switch the selection.
                leftPanel.addButton(m.getName(), m.getId(), fill, border,
                        Alignment.MID, CutStyle.ALL, topW - 20f, 28f, 4f);
            }
        }
        outerPanel.addUIElement(leftPanel).inTL(0, 0);

        // ── 2) 右栏：项目面板 ──
        TooltipMakerAPI right = outerPanel.createUIElement(midW, topH, true);
        right.addSectionHeading("改造项目", Alignment.MID, PAD);
        buildProjectListView(right, selected, midW, PAD);
        outerPanel.addUIElement(right).inTL(topW + GAP, 0);

        // ── 3) 底栏：现状 / 改造后对比 ──
        if (selected != null) {
            // Skipped with no selection, leaving the bottom area empty.
            buildPlanetComparison(outerPanel, selected, compareX, compareY, compareW, bottomH);
        }
    }

    /** 行星对比 —— 左现状 / 右改造后。 */
    private void buildPlanetComparison(CustomPanelAPI outerPanel, MarketAPI m,
                                        float compareX, float compareY, float compareW, float bottomH) {
        PlanetAPI planet = m.getPlanetEntity();
        if (planet == null) return;

        // Each cell is a square whose side equals the strip height; the left cell hugs compareX
        // and the right one the right edge.
        float side   = bottomH;                     // 正方形（由底栏高度决定）
        // 左图靠左，右图靠右边缘
        float xLeft  = compareX;
        float xRight = compareX + compareW - side;
        // Gives up when cells are smaller than 96 or would overlap. Example compareX 250, compareW
        // 738, side 280: xRight = 708, which is at least 250+280+12 = 542, so both fit.
        if (side < 96f || xRight < xLeft + side + CORNER_MARGIN) return;

        // 底层：深色底板，两格都铺满
        addPlanetPatch(outerPanel, xLeft,  compareY, side, side);
        addPlanetPatch(outerPanel, xRight, compareY, side, side);

        // 上方标题高 capH，星球高 = side - capH - 6
        float capH   = 22f;
        // Leaves room for the 22px caption plus 6px; side 280 gives planetH 252, centred by
        // (280-252)/2 = 14 inside the cell.
        float planetH= side - capH - 6f;
        if (planetH < 60f) return;

        // 改造后目标：当前在改造的项目目标；没有且未宜居化 → semi_terran
        String targetId = activeTypeChangeTarget(m);
        // An active type-changing project's target takes priority; otherwise a colony not yet
        // marked habitable previews HABITABLE_TARGET_TYPE, and a habitable one passes a null
        // target.
        if (targetId == null && !habitableDone(m)) targetId = HABITABLE_TARGET_TYPE;

        // 左图现状
        addCaption(outerPanel, "现状", xLeft, compareY, side);
        addPlanetWidget(outerPanel, planet,
                xLeft + (side - planetH) / 2f,   // 水平居中
                compareY + capH, planetH);

        // 右图预览：仅当能建出预览星球时才渲染
        PlanetAPI preview = asihn_PlanetPreview.create(planet, targetId);
        if (preview != null) {
            addCaption(outerPanel, "改造后", xRight, compareY, side);
            addPlanetWidget(outerPanel, preview, xRight + (side - planetH) / 2f,
                    compareY + capH, planetH);
        }
    }

    /** 该殖民地正在改造成的目标 typeId（活跃的类型改写项目）；没有返回 null。 */
    private static String activeTypeChangeTarget(MarketAPI m) {
        if (m == null) return null;
        try {
            // The first active project whose visual has a non-empty finalTypeId wins, so with
            // several active projects the result follows the map's iteration order.
            for (String pid : TerraformStateManager.getActiveProjects(m).keySet()) {
                TerraformVisuals.Visual v = TerraformVisuals.get(pid);
                if (v != null && v.finalTypeId != null && !v.finalTypeId.isEmpty()) return v.finalTypeId;
            }
        } catch (Throwable ignored) {}   // 出错时静默退回「无目标」
        return null;
    }

    /** 殖民地是否已「宜居化完成」—— 读 $asihn_habitable_done；无此记忆 → false。 */
    private static boolean habitableDone(MarketAPI m) {
        // Missing memory counts as not done instead of throwing.
        return m != null && m.getMemoryWithoutUpdate() != null
                && m.getMemoryWithoutUpdate().getBoolean("$asihn_habitable_done");
    }

    /** 行星对比区标题（20px 高）。 */
    private static void addCaption(CustomPanelAPI canvas, String text, float x, float y, float side) {
        try {
            TooltipMakerAPI t = canvas.createUIElement(side, 20f, false);
            t.addSectionHeading(text, Alignment.MID, 0f);
            canvas.addUIElement(t).inTL(x, y);
    	} catch (Throwable e) {
            Global.getLogger(TerraformIntel.class).warn("行星对比标题绘制失败", e);
        }
    }

    /** 行星图：CampaignPlanet 直接建 Q 控件；否则或失败时退回 showPlanetInfo。 */
    private void addPlanetWidget(CustomPanelAPI canvas, PlanetAPI planet,
                                  float x, float y, float side) {
        // Anything under 48px is not drawn at all.
        if (canvas == null || planet == null || side < 48f) return;

        boolean useQ = (planet instanceof CampaignPlanet);
        if (useQ) {
            try {
                TooltipMakerAPI t = canvas.createUIElement(side, side, false);
                Q q = new Q((CampaignPlanet) planet, side, side, false);
                // Keeps the drawn planet radius between 42% and 50% of the cell side.
                q.setMinPlanetRadius(side * 0.42f);
                q.setMaxPlanetRadius(side * 0.50f);
                q.getFader().forceIn();
                t.addCustom(q, 0f);
                canvas.addUIElement(t).inTL(x, y);
                // 让背景板驱动行星自旋：取 spec 的旋转速度绝对值，没有时退回 3。
                if (bgPlugin != null) {
                    float rot = 0f;
                    try { if (planet.getSpec() != null) rot = Math.abs(planet.getSpec().getRotation()); }
                    catch (Throwable ignored) {}
                    if (rot <= 0f) rot = 3f;
                    // Spin comes from the spec's rotation magnitude: rotation 5 gives 6*5/60 =
                    // 0.5, while a zero or unreadable rotation falls back to 3 and gives 0.3.
                    bgPlugin.setSpin(q, SPIN_MULT * rot / 60f);
                }
                // Returning here skips the fallback; any exception in the block above drops
                // through to showPlanetInfo instead.
                return;
            } catch (Throwable e) {
                Global.getLogger(TerraformIntel.class)
                        .warn("直接建行星控件失败，回退 showPlanetInfo", e);
            }
        }

        // 兜底：showPlanetInfo
        try {
            TooltipMakerAPI t = canvas.createUIElement(side, side, false);
            t.showPlanetInfo(planet, side, side, false, 0f);
            canvas.addUIElement(t).inTL(x, y);
    	} catch (Throwable e) {
            Global.getLogger(TerraformIntel.class).warn("行星大图渲染失败", e);
        }
    }

    /** 右栏：所选殖民地的改造项目面板。 */
    private void buildProjectListView(TooltipMakerAPI panel, MarketAPI m, float rightW, float PAD) {
        if (m == null) {
            panel.addPara("从左侧选择一个殖民地。", PAD, Misc.getGrayColor());
            return;
        }

        // 顶部小标题：所选殖民地 + 行星类型
        Color theme = getThemeColor(m);
        panel.addPara("殖民地：%s", PAD, Misc.getGrayColor(), theme, m.getName());

        // A dash is shown when the market has no planet entity.
        String typeStr = "—";
        if (m.getPlanetEntity() != null) {
            typeStr = m.getPlanetEntity().getTypeNameWithWorld();
        }
        panel.addPara("行星类型：%s", 3f, Misc.getGrayColor(), Misc.getHighlightColor(), typeStr);
        panel.addSpacer(8f);

        // 项目列表（section 分组 + 状态/进度文字 + 按钮）
        renderProjects(panel, m, rightW, PAD);
    }

    /** 项目区渲染：状态与耗时取自 TerraformAvailabilityChecker + TerraformStateManager。 */
    private void renderProjects(TooltipMakerAPI panel, MarketAPI m, float rightW, float PAD) {
        // An empty definition map means nothing can be listed, so the panel shows a notice and
        // stops.
        Map<String, TerraformProjectDef> defs = TerraformProjectLoader.getAll();
        if (defs.isEmpty()) {
            panel.addPara("没有加载到任何改造项目定义。", PAD, Misc.getGrayColor());
            return;
        }

        // 收集可见项目：进行中 / 可发起 / 锁定但状态前置已满足；
        // 达到资源档上限的与其余项目都隐藏，只计数。
        List<TerraformProjectDef> visible = new ArrayList<>();
        int hidden = 0;
        for (TerraformProjectDef def : defs.values()) {
            TerraformAvailabilityChecker.Status st =
                    TerraformAvailabilityChecker.getStatus(m, def.id);
            // The resource-tier cap is checked before status, so a capped project is hidden and
            // counted whatever its state.
            if (asihn_ResourceTiers.isCapped(m, def)) { hidden++; continue; }
            // Only ACTIVE, AVAILABLE, and LOCKED projects whose state prerequisites are met are
            // listed; every other status adds to the hidden count.
            boolean show = st == TerraformAvailabilityChecker.Status.ACTIVE
                    || st == TerraformAvailabilityChecker.Status.AVAILABLE
                    || (st == TerraformAvailabilityChecker.Status.LOCKED
                        && TerraformAvailabilityChecker.stateRequirementsMet(m, def.id));
            if (show) visible.add(def); else hidden++;
        }

        // A heading is emitted only when the section differs from the previous visible project's,
        // so a section reappearing after another gets a second heading, and a null or empty
        // section leaves lastSection unchanged.
        String lastSection = null;
        Color theme = getThemeColor(m);
        for (TerraformProjectDef def : visible) {
            if (def.section != null && !def.section.isEmpty() && !def.section.equals(lastSection)) {
                panel.addSectionHeading(def.section, Alignment.MID, PAD);
                lastSection = def.section;
            }
            // Status is looked up again for each visible project to pick the title colour and
            // detail line.
            TerraformAvailabilityChecker.Status st =
                    TerraformAvailabilityChecker.getStatus(m, def.id);

            Color titleColor;
            switch (st) {
                case COMPLETED: titleColor = Misc.getPositiveHighlightColor(); break;
                case ACTIVE:    titleColor = Misc.getHighlightColor();          break;
                case AVAILABLE: titleColor = theme;                             break;
                default:        titleColor = Misc.getGrayColor();               break;
            }
            panel.addPara(asihn_ResourceTiers.displayName(m, def), titleColor, 6f);

            switch (st) {
                case COMPLETED: {
                    panel.addPara("  已完成", 1f, Misc.getGrayColor());
                    break;
                }
                case ACTIVE: {
                    float elapsed = TerraformStateManager.getElapsedDays(m, def.id);
                    float total   = asihn_Settings.projectDays(def);   // 实际工期
                    // Progress is capped at 100 and is 0 when the configured duration is zero or
                    // negative; elapsed 12 of total 40 shows 30%.
                    int pct = total > 0 ? (int)Math.min(100, elapsed / total * 100f) : 0;
                    // 实际工期与基准工期不同时附上基准工期
                    String base = Math.abs(total - def.days) > 0.05f
                            ? "，原 " + trimNum(def.days) + " 天" : "";
                    panel.addPara("  进行中  %s%%（%s / %s 天%s）", 1f, Misc.getGrayColor(),
                            Misc.getHighlightColor(), pct + "",
                            trimNum(elapsed), trimNum(total), base);
                    break;
                }
                case AVAILABLE: {
                    float days = asihn_Settings.projectDays(def);   // 实际工期
                    String line = "  工期 " + trimNum(days) + " 天";
                    // Same base-duration note as the active case, appended in parentheses.
                    if (Math.abs(days - def.days) > 0.05f) line += "（原 " + trimNum(def.days) + " 天）";
                    panel.addPara(line, 1f, Misc.getGrayColor());
                    // The payload carries only the project id; the target colony is taken from
                    // selectedMarketId when pressed.
                    panel.addButton("发起", PROJECT_BTN_PREFIX + def.id, theme, OCHRE_DARK,
                            Alignment.MID, CutStyle.ALL, 100f, 22f, 2f);
                    break;
                }
                case LOCKED: {
                    String reason = TerraformAvailabilityChecker.getBlockingReason(m, def.id);
                    // Falls back to a generic text when the checker gives no blocking reason.
                    panel.addPara("  " + (reason != null ? reason : "前置未满足"), 1f, Misc.getGrayColor());
                    break;
                }
            }
        }

        // With nothing visible, a hint replaces the list; otherwise the hidden count is shown only
        // when some projects were left out.
        if (visible.isEmpty()) {
            panel.addPara("当前没有可推进的项目。把前置建筑建好、或改选其他殖民地。",
                    PAD, Misc.getGrayColor());
        } else if (hidden > 0) {
            // 提示还有项目没列出来
            panel.addPara("（另有 %s 个项目未列出：这里只显示现在能发起的、进行中的，以及已完成项目的下一步。）",
                    6f, Misc.getGrayColor(), Misc.getHighlightColor(), hidden + "");
        }
        panel.addSpacer(20f);
    }

    // ── 按钮处理 ──────────────────────────────────────────────────────────────────

    @Override
    public void buttonPressConfirmed(Object buttonId, IntelUIAPI ui) {
        // Non-string ids and strings that match neither form fall straight through to a UI
        // rebuild.
        if (buttonId instanceof String id) {
            if (id.startsWith(PROJECT_BTN_PREFIX)) {
                // Returns here so that handleProjectButton alone decides whether the UI is
                // rebuilt.
                handleProjectButton(id.substring(PROJECT_BTN_PREFIX.length()), ui);
                return;
            }
            // 左栏殖民地按钮（payload = marketId）→ 切换选中 + 重绘
            if (findMarket(id) != null) {
                selectedMarketId = id;
            }
        }
        ui.recreateIntelUI();
    }

    private void handleProjectButton(String projectId, IntelUIAPI ui) {
        // Uses the current selection because the project payload holds no market id.
        MarketAPI m = findMarket(selectedMarketId);
        if (m == null || projectId == null) return;

        // Status is checked again at press time, since it may have changed since the panel was
        // drawn.
        TerraformAvailabilityChecker.Status st = TerraformAvailabilityChecker.getStatus(m, projectId);
        // 只有「现在能发起」才开工；否则只刷新界面。
        if (st != TerraformAvailabilityChecker.Status.AVAILABLE) {
            ui.recreateIntelUI();
            return;
        }

        TerraformStateManager.startProject(m, projectId);
        Global.getLogger(TerraformIntel.class).info("项目开工：" + projectId + " @ " + m.getName());
        ui.recreateIntelUI();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────────

    private MarketAPI findMarket(String marketId) {
        if (marketId == null) return null;
        // Scans every market in the economy comparing ids, and returns only a player-owned one;
        // null when none matches.
        for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy()) {
            if (marketId.equals(m.getId()) && m.isPlayerOwned()) return m;
        }
        return null;
    }

    /** 空间站殖民地：带 $asihn_station_market 记忆，或主实体带 asihn_siphon 标签。 */
    public static boolean isStationMarket(MarketAPI m) {
        if (m == null) return false;
        // Either the market memory flag or the primary entity's tag marks a station market.
        if (m.getMemoryWithoutUpdate().getBoolean(asihn_SiphonStation.MEM_STATION_MARKET)) return true;
        SectorEntityToken primary = m.getPrimaryEntity();
        return primary != null && primary.hasTag(asihn_SiphonStation.TAG);
    }

    /** 不提供地貌改造的殖民地：空间站殖民地，以及带 $asihn_mega_market 的巨构市场。 */
    public static boolean isTerraformExcluded(MarketAPI m) {
        return isStationMarket(m)
                || (m != null && m.getMemoryWithoutUpdate().getBoolean(asihn_Megastructure.MEM_MEGA_MARKET));
    }

    /**
     * Keeps the economy's order, so the first entry here becomes the default selection and the
     * map-location fallback.
     */
    private List<MarketAPI> getPlayerMarkets() {
        List<MarketAPI> out = new ArrayList<>();
        for (MarketAPI m : Global.getSector().getEconomy().getMarketsCopy()) {
            if (!m.isPlayerOwned()) continue;
            if (isTerraformExcluded(m)) continue;   // 空间站 / 巨构：不给地貌改造
            out.add(m);
        }
        return out;
    }

    /** 按殖民地行星类型返回主题色（用于殖民地按钮与项目标题）。 */
    private static Color getThemeColor(MarketAPI m) {
        if (m == null) return DEFAULT_THEME;
        // 优先用记下的原行星类型；无则取当前 type。
        String type = (String) m.getMemoryWithoutUpdate().get(ORIGINAL_TYPE_KEY);
        if (type == null && m.getPlanetEntity() != null) {
            type = m.getPlanetEntity().getTypeId();
        }
        if (type == null) return DEFAULT_THEME;
        // 按类型前缀匹配大致主色，未匹配的回退默认色。
        if (type.startsWith("terran") || type.equals("jungle") || type.startsWith("water")) {
            return new Color(100, 180, 120);   // 绿
        }
        if (type.startsWith("desert") || type.startsWith("tundra") || type.startsWith("arid")) {
            return new Color(200, 170, 100);   // 沙黄
        }
        if (type.startsWith("arctic") || type.startsWith("frozen")
                || (type.startsWith("ice") && !type.startsWith("ice_giant"))) {
            return new Color(180, 210, 240);   // 冰蓝
        }
        if (type.startsWith("volcanic") || type.startsWith("lava") || type.startsWith("toxic")) {
            return new Color(220, 100, 60);    // 熔橙
        }
        if (type.startsWith("gas") || type.startsWith("ice_giant")) {
            return new Color(160, 130, 200);   // 紫
        }
        if (type.startsWith("barren") || type.startsWith("rocky") || type.startsWith("dust")) {
            return new Color(160, 160, 160);   // 中性灰
        }
        return DEFAULT_THEME;
    }

    public Color getBackgroundGlowColor() {
        // The glow colour is the UI faction's base colour.
        return getFactionForUIColors().getBaseUIColor();
    }

    /** 画面底板：阵营暗色变暗后按选中行星颜色调色，作为背景板底色。null/过小时跳过。 */
    private void paintBackground(CustomPanelAPI canvas, float width, float height, MarketAPI selected) {
        // Cleared first so a failed rebuild never leaves a plugin from a previous draw receiving
        // spin.
        bgPlugin = null;
        if (canvas == null || width < 32f || height < 32f) return;
        try {
            Color theme = getFactionForUIColors() != null
                    ? getFactionForUIColors().getDarkUIColor() : null;
            if (theme == null) theme = BG_COLOR_FALLBACK;
            // The faction dark colour, or the fallback, is darkened by BG_DARKEN; a null at either
            // step falls back to BG_COLOR_FALLBACK.
            theme = asihn_IntelBackground.darkened(theme, BG_DARKEN);
            if (theme == null) theme = BG_COLOR_FALLBACK;
            // 有选中行星颜色时，按底色亮度匹配该颜色
            Color bgColor = theme;
            try {
                if (selected != null && selected.getPlanetEntity() != null
                        && selected.getPlanetEntity().getSpec() != null) {
                    Color pc = selected.getPlanetEntity().getSpec().getPlanetColor();
                    // With a selected planet that has a colour, the background takes that colour
                    // matched to the darkened theme's brightness; any failure keeps the theme.
                    if (pc != null) bgColor = asihn_IntelBackground.matchBrightness(pc, theme);
                }
            } catch (Throwable ignored) {}
            if (bgColor == null) bgColor = theme;
            this.bgColor = bgColor;
            asihn_IntelBackground bg = new asihn_IntelBackground(bgColor, BG_ALPHA);
            // A full-size custom panel at the origin, added before the column elements so it sits
            // behind them.
            canvas.addComponent(canvas.createCustomPanel(width, height, bg)).inTL(0, 0);
            // Assigned only after the panel was added, so bgPlugin is non-null only when the
            // background is actually on screen.
            bgPlugin = bg;
    	} catch (Throwable e) {
            Global.getLogger(TerraformIntel.class).warn("背景底板创建失败", e);
        }
    }

    /** 对比区底板：依次尝试可用的 ui 贴图铺底，成功一个即止。 */
    private static void addPlanetPatch(CustomPanelAPI canvas, float x, float y, float w, float h) {
        if (canvas == null || w < 32f || h < 32f) return;
        // Sprites are tried in order; a null name or an exception moves to the next, and the first
        // success returns, so at most one patch is added per cell.
        String[] bases = new String[] { "asihn_panel_dark", "panel01_center" };
        for (String base : bases) {
            try {
                String fullTex = Global.getSettings().getSpriteName("ui", base);
                if (fullTex == null) continue;
                TooltipMakerAPI t = canvas.createUIElement(w, h, false);
                t.addImage(fullTex, w, h, 0f);
                canvas.addUIElement(t).inTL(x, y);
                return;
        	} catch (Throwable e) {
                Global.getLogger(TerraformIntel.class).warn("底部底板失败: " + base, e);
            }
        }
    }

    private static final Color BG_COLOR_FALLBACK = new Color(28, 34, 46);

    @Override
    public SectorEntityToken getMapLocation(SectorMapAPI map) {
        // Falls back to the first eligible colony when the selection is missing; the result may
        // still be null when that market has no planet entity.
        MarketAPI m = findMarket(selectedMarketId);
        if (m == null) {
            List<MarketAPI> all = getPlayerMarkets();
            m = all.isEmpty() ? null : all.get(0);
        }
        return m == null ? null : m.getPlanetEntity();
    }

    @Override
    public boolean runWhilePaused() {
        // Returning false means this intel's advance logic does not run while the game is paused.
        return false;
    }

}
