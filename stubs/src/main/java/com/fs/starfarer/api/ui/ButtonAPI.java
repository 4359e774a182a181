// Stand-in for the game's UI button: id (custom data), text and enabled state.
package com.fs.starfarer.api.ui;

public class ButtonAPI {
    private final String text;
    private final Object data;
    private boolean enabled = true;

    ButtonAPI(String text, Object data) {
        this.text = text;
        this.data = data;
    }

    public String getText() { return text; }
    public Object getCustomData() { return data; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
