// Stand-in for the game's text label: a paragraph's final text, colour and highlighted parts.
package com.fs.starfarer.api.ui;

import java.awt.Color;

public class LabelAPI {
    private final String text;
    private final Color color;
    private final String[] highlights;

    LabelAPI(String text, Color color, String[] highlights) {
        this.text = text;
        this.color = color;
        this.highlights = highlights;
    }

    public String getText() { return text; }
    public Color getColor() { return color; }
    public String[] getHighlights() { return highlights; }
}
