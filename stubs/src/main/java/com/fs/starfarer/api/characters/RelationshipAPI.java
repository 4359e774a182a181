/* Stand-in for the game's relationship value: a number from -100 to 100. */
package com.fs.starfarer.api.characters;

public class RelationshipAPI {
    private float rel;

    public float getRel() { return rel; }
    public void setRel(float rel) { this.rel = Math.max(-100f, Math.min(100f, rel)); }
    public void adjustRelationship(float delta) { setRel(rel + delta); }
}
