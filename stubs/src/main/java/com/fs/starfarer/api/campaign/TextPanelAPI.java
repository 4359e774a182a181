// Stand-in for the game's dialog text panel: each paragraph is printed at once ("| text") and kept.
package com.fs.starfarer.api.campaign;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TextPanelAPI {
    private final List<String> paras = new ArrayList<>();

    public void addPara(String text) { addPara(text, null); }

    public void addPara(String text, Color color) {
        paras.add(text);
        for (String s : String.valueOf(text).split("\n", -1)) System.out.println("| " + s);
    }

    /** Every paragraph shown so far, oldest first. */
    public List<String> getParas() { return paras; }
}
