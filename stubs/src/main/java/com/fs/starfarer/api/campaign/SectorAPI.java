/* Stand-in for the game's SectorAPI: the campaign state (clock, memory, factions, star systems and hyperspace,
 * economy, player fleet, scripts, campaign plugins, intel manager, campaign UI). advance(amount) runs one frame. */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.comm.IntelManagerAPI;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectorAPI {
    private final CampaignClockAPI clock = new CampaignClockAPI();
    private final MemoryAPI memory = new MemoryAPI();
    private final EconomyAPI economy = new EconomyAPI();
    private final Map<String, FactionAPI> factions = new LinkedHashMap<>();
    private final List<StarSystemAPI> systems = new ArrayList<>();
    private final LocationAPI hyperspace = new LocationAPI("hyperspace", "超空间");
    private final List<EveryFrameScript> scripts = new ArrayList<>();
    private final List<EveryFrameScript> transientScripts = new ArrayList<>();
    private final List<CampaignPlugin> plugins = new ArrayList<>();
    private final IntelManagerAPI intelManager = new IntelManagerAPI();
    private final CampaignUIAPI campaignUI = new CampaignUIAPI();
    private CampaignFleetAPI playerFleet;
    private boolean paused;
    private long frame;

    public SectorAPI() { hyperspace.setHyperspace(true); }

    public CampaignClockAPI getClock() { return clock; }
    /**
     * getMemory and getMemoryWithoutUpdate return the same object and neither updates it. In the
     * game, getMemory refreshes the memory before returning it, and getMemoryWithoutUpdate skips
     * that step.
     */
    public MemoryAPI getMemory() { return memory; }
    public MemoryAPI getMemoryWithoutUpdate() { return memory; }
    public EconomyAPI getEconomy() { return economy; }
    public IntelManagerAPI getIntelManager() { return intelManager; }
    public CampaignUIAPI getCampaignUI() { return campaignUI; }
    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }

    // ---- factions ----
    public void addFaction(FactionAPI f) { factions.put(f.getId(), f); }
    public FactionAPI getFaction(String id) { return factions.get(id); }
    public List<FactionAPI> getAllFactions() { return new ArrayList<>(factions.values()); }
    public FactionAPI getPlayerFaction() { return factions.get("player"); }

    // ---- fleet ----
    public CampaignFleetAPI getPlayerFleet() { return playerFleet; }
    public void setPlayerFleet(CampaignFleetAPI playerFleet) { this.playerFleet = playerFleet; }
    public LocationAPI getCurrentLocation() { return playerFleet == null ? null : playerFleet.getContainingLocation(); }

    // ---- locations ----
    public StarSystemAPI createStarSystem(String name) {
        String base = name.toLowerCase().replaceAll("\\s+", "_"), id = base;
        for (int n = 2; getStarSystem(id) != null; n++) id = base + "_" + n;
        StarSystemAPI s = new StarSystemAPI(id, name);
        systems.add(s);
        return s;
    }
    public void removeStarSystem(StarSystemAPI s) { systems.remove(s); }
    /** By name or id (case ignored). */
    public StarSystemAPI getStarSystem(String name) {
        for (StarSystemAPI s : systems) if (s.getName().equalsIgnoreCase(name) || s.getId().equalsIgnoreCase(name)) return s;
        return null;
    }
    public List<StarSystemAPI> getStarSystems() { return new ArrayList<>(systems); }
    public LocationAPI getHyperspace() { return hyperspace; }
    public List<LocationAPI> getAllLocations() {
        List<LocationAPI> out = new ArrayList<>();
        out.add(hyperspace);
        out.addAll(systems);
        return out;
    }
    public SectorEntityToken getEntityById(String id) {
        for (LocationAPI l : getAllLocations()) {
            SectorEntityToken e = l.getEntityById(id);
            if (e != null) return e;
        }
        return null;
    }

    // ---- scripts ----
    public void addScript(EveryFrameScript s) { if (!scripts.contains(s)) scripts.add(s); }
    public void addTransientScript(EveryFrameScript s) { if (!transientScripts.contains(s)) transientScripts.add(s); }
    public void removeScript(EveryFrameScript s) { scripts.remove(s); }
    public void removeTransientScript(EveryFrameScript s) { transientScripts.remove(s); }
    public void removeScriptsOfClass(Class<?> c) { scripts.removeIf(c::isInstance); transientScripts.removeIf(c::isInstance); }
    /** Whether a script (saved or transient) of the class is running. */
    public boolean hasScript(Class<?> c) {
        for (EveryFrameScript s : scripts) if (c.isInstance(s)) return true;
        for (EveryFrameScript s : transientScripts) if (c.isInstance(s)) return true;
        return false;
    }
    public List<EveryFrameScript> getScripts() { return new ArrayList<>(scripts); }
    public List<EveryFrameScript> getTransientScripts() { return new ArrayList<>(transientScripts); }
    /** What a save/load loses: all transient scripts. */
    public void clearTransientScripts() { transientScripts.clear(); }

    // ---- campaign plugins ----
    public void registerPlugin(CampaignPlugin p) { if (!plugins.contains(p)) plugins.add(p); }
    public void unregisterPlugin(CampaignPlugin p) { plugins.remove(p); }
    public boolean hasPlugin(Class<?> c) {
        for (CampaignPlugin p : plugins) if (c.isInstance(p)) return true;
        return false;
    }
    public List<CampaignPlugin> getRegisteredPlugins() { return new ArrayList<>(plugins); }

    // ---- frame ----
    /**
     * One frame of amount seconds (CampaignClockAPI.SECONDS_PER_DAY seconds = 1 day). Unless paused: the clock,
     * locations (orbits, terrain), memory expiry and markets advance, with a daily market update on the first
     * frame of each new day. Then scripts and transient scripts run (while paused only those that run while
     * paused; finished ones are removed), then the intel manager advances.
     */
    public void advance(float amount) {
        frame++;
        if (!paused) {
            long dayBefore = (long) Math.floor(clock.getElapsedDays());
            clock.advance(amount);
            boolean newDay = (long) Math.floor(clock.getElapsedDays()) != dayBefore;
            float days = clock.convertToDays(amount);
            memory.advance(days);
            for (LocationAPI l : getAllLocations()) l.advance(amount, days, frame);
            economy.advance(amount, newDay);
        }
        runScripts(scripts, amount);
        runScripts(transientScripts, amount);
        intelManager.advance(amount);
    }

    private void runScripts(List<EveryFrameScript> list, float amount) {
        for (EveryFrameScript s : new ArrayList<>(list)) {
            if (!list.contains(s)) continue;
            if (s.isDone()) { list.remove(s); continue; }
            if (paused && !s.runWhilePaused()) continue;
            s.advance(amount);
            if (s.isDone()) list.remove(s);
        }
    }
}
