// Stand-in for the game's text alignment of headings and buttons (text-only UI: recorded, not drawn).
package com.fs.starfarer.api.ui;

public enum Alignment { MID }
