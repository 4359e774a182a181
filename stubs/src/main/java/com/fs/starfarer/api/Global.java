/* Stand-in for the game's Global: static access to the sector, settings, factory, sound player and loggers. */
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.SectorAPI;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class Global {
    static {
        // Plain console logging unless something configured log4j already.
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) BasicConfigurator.configure();
    }

    private static SectorAPI sector;
    private static SettingsAPI settings;
    private static FactoryAPI factory;
    private static SoundPlayerAPI soundPlayer = new SoundPlayerAPI();

    private Global() {}

    public static SectorAPI getSector() { return sector; }
    public static SettingsAPI getSettings() { return settings; }
    public static FactoryAPI getFactory() { return factory; }
    public static SoundPlayerAPI getSoundPlayer() { return soundPlayer; }
    public static Logger getLogger(Class<?> c) { return Logger.getLogger(c); }

    public static void setSector(SectorAPI s) { sector = s; }
    public static void setSettings(SettingsAPI s) { settings = s; }
    public static void setFactory(FactoryAPI f) { factory = f; }
    public static void setSoundPlayer(SoundPlayerAPI p) { soundPlayer = p; }
}
