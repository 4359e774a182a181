// Stand-in for the game's sector map handle passed to intel plugins (the text UI has no map).
package com.fs.starfarer.api.ui;

public class SectorMapAPI {
}
