/*
 * Sidetone: on or off, and its level.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelSidetoneInfo {
    private boolean on;
    private int level;

    /**
     * Both values are fixed here and have no setters, so a changed sidetone needs a new object.
     */
    public LorvevelSidetoneInfo(boolean on, int level) {
        this.on = on;
        this.level = level;
    }

    public boolean isOn() {
        return on;
    }

    public int getLevel() {
        return level;
    }
}
