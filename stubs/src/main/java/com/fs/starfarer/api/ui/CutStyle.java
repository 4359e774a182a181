// Stand-in for the game's button corner-cut style (text-only UI: recorded, not drawn).
package com.fs.starfarer.api.ui;

public enum CutStyle { ALL }
