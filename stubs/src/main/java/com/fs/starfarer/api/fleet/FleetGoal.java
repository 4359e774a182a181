// Stand-in for the game's fleet goal in a battle.
package com.fs.starfarer.api.fleet;

public enum FleetGoal { ATTACK }
