/* Stand-in for the game's sound player: there is no audio, each sound becomes a log line. */
package com.fs.starfarer.api;

public class SoundPlayerAPI {
    public void playUISound(String id, float pitch, float volume) {
        Global.getLogger(SoundPlayerAPI.class).info("[sound] " + id + " (pitch " + pitch + ", volume " + volume + ")");
    }
}
