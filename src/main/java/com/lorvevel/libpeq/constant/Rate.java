/*
 * Sample rates a PEQ setting is computed for.
 */
package com.lorvevel.libpeq.constant;

public enum Rate {
    R441(44100), R48(48000), R882(88200), R96(96000);

    private final int sampleRateValue;

    Rate(int sampleRateValue) {
        this.sampleRateValue = sampleRateValue;
    }

    public int getSampleRateValue() {
        return sampleRateValue;
    }
}
