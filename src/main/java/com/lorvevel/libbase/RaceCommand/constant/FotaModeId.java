/*
 * FOTA transfer modes sent in the FOTA start request (0x1C08): getValue() is the mode byte.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public enum FotaModeId {
    Background(0),
    Active(1),
    Adaptive(2);

    private final int value;

    FotaModeId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
