/* Stand-in for the game's campaign plugin hook: lets a mod supply the interaction dialog for an entity. */
package com.fs.starfarer.api.campaign;

public interface CampaignPlugin {
    /** The dialog plugin for this entity, or null when the entity is not this plugin's. */
    InteractionDialogPlugin pickInteractionDialogPlugin(SectorEntityToken entity);
}
