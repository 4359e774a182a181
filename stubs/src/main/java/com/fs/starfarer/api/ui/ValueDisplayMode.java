// Stand-in for the game's selector value display mode in dialog option panels.
package com.fs.starfarer.api.ui;

public enum ValueDisplayMode { VALUE }
