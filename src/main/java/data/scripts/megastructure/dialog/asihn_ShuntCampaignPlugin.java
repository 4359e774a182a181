/*
 * Campaign plugin that opens the Omega dialog: an interaction with an entity whose memory marks it
 * as a built shunt ($asihn_mega_kind = "shunt") is answered with asihn_ShuntDialogPlugin, every
 * other entity is left to the game. The mod plugin registers it once per sector on game load.
 */
package data.scripts.megastructure.dialog;

import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;

import data.scripts.megastructure.asihn_Megastructure;

/**
 * 为已建成的超空间分流器打开 Omega 对话；其他实体返回 null 交给游戏处理。
 */
public class asihn_ShuntCampaignPlugin implements CampaignPlugin {

    @Override
    public InteractionDialogPlugin pickInteractionDialogPlugin(SectorEntityToken entity) {
        if (entity == null || entity.getMemoryWithoutUpdate() == null) return null;
        Object kind = entity.getMemoryWithoutUpdate().get(asihn_Megastructure.MEM_MEGA_KIND);
        return kind != null && "shunt".equals(String.valueOf(kind)) ? new asihn_ShuntDialogPlugin(entity) : null;
    }
}
