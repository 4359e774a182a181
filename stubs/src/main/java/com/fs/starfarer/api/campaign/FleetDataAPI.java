/* Stand-in for the game's FleetDataAPI: the ordered list of a fleet's (or a storage's mothballed) ships. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.ArrayList;
import java.util.List;

public class FleetDataAPI {
    private final List<FleetMemberAPI> members = new ArrayList<>();

    public void addFleetMember(FleetMemberAPI m) { if (m != null && !members.contains(m)) members.add(m); }
    public void removeFleetMember(FleetMemberAPI m) { members.remove(m); }
    public List<FleetMemberAPI> getMembersListCopy() { return new ArrayList<>(members); }
    /** Members in fleet order (the first is the flagship). */
    public List<FleetMemberAPI> getMembersInPriorityOrder() { return new ArrayList<>(members); }
    public int getNumMembers() { return members.size(); }
    public int getFleetPointsUsed() { int n = 0; for (FleetMemberAPI m : members) n += m.getFleetPointCost(); return n; }
    public void clear() { members.clear(); }
}
