/*
 * EQ band filter types; getValue is the type code a band carries.
 */
package com.lorvevel.sdk.api.utils;

public enum LorvevelEQBandType {
    HIGH_PASS(1),
    BAND_PASS(2),
    LOW_SHELF(3),
    HIGH_SHELF(4);

    private final int value;

    LorvevelEQBandType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
