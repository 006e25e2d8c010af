/*
 * AAC object type byte of the AAC settings NV key, with a printable name.
 */
package com.lorvevel.libmmi.constant;

public enum AACType {
    MPEG2_LC(0x80, "MPEG-2 AAC LC"), MPEG4_LC(0x40, "MPEG-4 AAC LC"), MPEG4_LTP(0x20, "MPEG-4 AAC LTP"),
    MPEG4_SCALABLE(0x10, "MPEG-4 AAC scalable"), UNKNOWN(-1, "Unknown");

    private final int value;
    private final String name;

    AACType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static AACType getAACType(short value) {
        for (AACType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
