/* Stand-in for the game's PersonAPI: a named person with a portrait, a faction and a relation to the player. */
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

public class PersonAPI {
    private final String id;
    private FullName name = new FullName("", "", FullName.Gender.ANY);
    private String portraitSprite, factionId = "neutral";
    private final RelationshipAPI relToPlayer = new RelationshipAPI();
    private final MemoryAPI memory = new MemoryAPI();

    public PersonAPI(String id) { this.id = id; }

    public String getId() { return id; }
    public FullName getName() { return name; }
    public void setName(FullName name) { this.name = name; }
    public String getPortraitSprite() { return portraitSprite; }
    public void setPortraitSprite(String portraitSprite) { this.portraitSprite = portraitSprite; }
    public void setFaction(String factionId) { this.factionId = factionId; }
    public FactionAPI getFaction() { return Global.getSector() == null ? null : Global.getSector().getFaction(factionId); }
    public RelationshipAPI getRelToPlayer() { return relToPlayer; }
    public MemoryAPI getMemoryWithoutUpdate() { return memory; }
}
