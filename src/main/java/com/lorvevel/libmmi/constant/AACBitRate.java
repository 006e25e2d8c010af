/*
 * AAC bit rate of the AAC settings NV key; 0xFFFFFFFF is unknown, any other value is shown in bit/s.
 */
package com.lorvevel.libmmi.constant;

public class AACBitRate {
    private final long value;

    private AACBitRate(long value) {
        this.value = value;
    }

    public String getName() {
        return value == 0xFFFFFFFFL ? "Unknown" : value + " bps";
    }

    public static AACBitRate getAACBitRate(long value) {
        return new AACBitRate(value);
    }
}
