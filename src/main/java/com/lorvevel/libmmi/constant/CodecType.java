/*
 * A2DP codec type byte of the codec-info reply, with a printable name.
 */
package com.lorvevel.libmmi.constant;

public enum CodecType {
    SBC(0, "SBC"), AAC(2, "AAC"), VENDOR(0xFF, "Vendor"), UNKNOWN(-1, "Unknown");

    private final int value;
    private final String name;

    CodecType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static CodecType getCodecType(byte value) {
        for (CodecType type : values()) {
            // The mask makes byte 0xFF read as 255 and match VENDOR rather than UNKNOWN's -1, so a
            // byte never maps to UNKNOWN except as the fallback.
            if (type.value == (value & 0xFF)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
