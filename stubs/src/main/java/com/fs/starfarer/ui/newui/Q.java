// Stand-in for the game's internal planet view widget (built from a CampaignPlanet). Text-only: it
// records the planet and its radius limits and writes one line naming the planet and its type.
package com.fs.starfarer.ui.newui;

import com.fs.starfarer.api.ui.UIComponentAPI;
import com.fs.starfarer.campaign.CampaignPlanet;

import java.util.List;

public class Q extends UIComponentAPI {
    /** Fade-in state of the widget. */
    public static class Fader {
        private boolean in;
        public void forceIn() { in = true; }
        public boolean isIn() { return in; }
    }

    private final CampaignPlanet planet;
    private final Fader fader = new Fader();
    private float minRadius, maxRadius;

    public Q(CampaignPlanet planet, float width, float height, boolean withName) {
        super(width, height);
        this.planet = planet;
    }

    public CampaignPlanet getPlanet() { return planet; }
    public Fader getFader() { return fader; }
    public void setMinPlanetRadius(float r) { minRadius = r; }
    public void setMaxPlanetRadius(float r) { maxRadius = r; }

    @Override
    public void text(List<String> out, String indent) {
        out.add(indent + "[planet view " + planet.getName() + ", " + planet.getTypeId()
                + ", radius " + Math.round(minRadius) + "-" + Math.round(maxRadius) + "]");
    }
}
