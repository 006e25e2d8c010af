/*
 * Whether the headset is a single headset or a pair of earbuds (TWS).
 */
package com.lorvevel.sdk.api.utils;

public enum DeviceType {
    UNKNOWN("Unknown"),
    HEADSET("Headset"),
    EARBUDS("Earbuds");

    private final String name;

    DeviceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
