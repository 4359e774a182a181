/* Stand-in for the game's planet spec: the look of one planet type (textures, colours, rotation, description). */
package com.fs.starfarer.api.campaign;

import java.awt.Color;

/**
 * A plain data class in this stub, unlike the game, where PlanetSpecAPI is an interface; here each
 * setter only stores its value in a field.
 */
public class PlanetSpecAPI {
    private final String planetType;
    private String name, descriptionId, texture, cloudTexture, glowTexture;
    private Color planetColor = Color.WHITE, cloudColor, glowColor, atmosphereColor, iconColor;
    private float cloudRotation, atmosphereThickness, rotation;
    private boolean star, gasGiant;

    public PlanetSpecAPI(String planetType, String name) { this.planetType = planetType; this.name = name; }

    public String getPlanetType() { return planetType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isStar() { return star; }
    public void setStar(boolean star) { this.star = star; }
    public boolean isGasGiant() { return gasGiant; }
    public void setGasGiant(boolean gasGiant) { this.gasGiant = gasGiant; }

    public String getDescriptionId() { return descriptionId; }
    public void setDescriptionId(String descriptionId) { this.descriptionId = descriptionId; }
    public String getTexture() { return texture; }
    public void setTexture(String texture) { this.texture = texture; }
    public String getCloudTexture() { return cloudTexture; }
    public void setCloudTexture(String cloudTexture) { this.cloudTexture = cloudTexture; }
    public Color getCloudColor() { return cloudColor; }
    public void setCloudColor(Color cloudColor) { this.cloudColor = cloudColor; }
    public float getCloudRotation() { return cloudRotation; }
    public void setCloudRotation(float cloudRotation) { this.cloudRotation = cloudRotation; }
    public String getGlowTexture() { return glowTexture; }
    public void setGlowTexture(String glowTexture) { this.glowTexture = glowTexture; }
    public Color getGlowColor() { return glowColor; }
    public void setGlowColor(Color glowColor) { this.glowColor = glowColor; }
    public Color getAtmosphereColor() { return atmosphereColor; }
    public void setAtmosphereColor(Color atmosphereColor) { this.atmosphereColor = atmosphereColor; }
    public float getAtmosphereThickness() { return atmosphereThickness; }
    public void setAtmosphereThickness(float atmosphereThickness) { this.atmosphereThickness = atmosphereThickness; }
    public Color getIconColor() { return iconColor; }
    public void setIconColor(Color iconColor) { this.iconColor = iconColor; }
    public Color getPlanetColor() { return planetColor; }
    public void setPlanetColor(Color planetColor) { this.planetColor = planetColor; }
    /** Spin in degrees per second. */
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
}
