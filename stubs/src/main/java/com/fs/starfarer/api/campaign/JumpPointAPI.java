/* Stand-in for the game's JumpPointAPI: a jump point entity leading to other locations. */
package com.fs.starfarer.api.campaign;

import java.util.ArrayList;
import java.util.List;

public class JumpPointAPI extends SectorEntityToken {
    private final List<SectorEntityToken> destinations = new ArrayList<>();

    public JumpPointAPI(String id, String name) { super(id, name); radius = 100f; }

    public void addDestination(SectorEntityToken destination) { destinations.add(destination); }
    public List<SectorEntityToken> getDestinations() { return destinations; }
}
