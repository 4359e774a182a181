/* Stand-in for the game's ModSpecAPI: one mod's id, name, version, folder and plugin class. */
package com.fs.starfarer.api;

public class ModSpecAPI {
    private final String id, name, version, path, modPluginClassName;

    public ModSpecAPI(String id, String name, String version, String path, String modPluginClassName) {
        this.id = id; this.name = name; this.version = version; this.path = path; this.modPluginClassName = modPluginClassName;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getVersion() { return version; }
    /** Folder holding the mod's mod_info.json (null for mods known only by id). */
    public String getPath() { return path; }
    public String getModPluginClassName() { return modPluginClassName; }

    @Override public String toString() { return id; }
}
