/*
 * The panel plugin that the shunt dialog hands to the visual panel when it shows a custom panel
 * (Omega's card or the enemy fleet preview). The dialog fills the panel with UI elements itself, so
 * the plugin adds no behaviour of its own.
 */
package data.scripts.megastructure.dialog;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;

/**
 * 分流器对话自定义面板的插件：内容由对话自行放入，本插件不做额外处理。
 */
public class asihn_FleetPreviewPanel implements CustomUIPanelPlugin {
}
