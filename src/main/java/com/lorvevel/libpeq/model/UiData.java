/*
 * The UI parameters of one EQ setting as the headset stores them, so the app can show a setting
 * it reads back. Layout, little-endian, floats as their IEEE bits: band count, index, calibration
 * (one byte each), left gain, right gain (float), sample rate (int), the number of sample rates
 * (byte) and each rate (int), then per band its type (byte), frequency, gain and Q (float).
 */
package com.lorvevel.libpeq.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class UiData {
    public static class Band {
        public int bandType;
        public float frequency;
        public float gainValue;
        public float qValue;
    }

    public int index;
    public int calibration;
    public float leftGain;
    public float rightGain;
    public int sampleRate;
    public int[] allSampleRates = new int[0];
    public final List<Band> bands = new ArrayList<>();

    public UiData() {
    }

    public UiData(byte[] payload) {
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        int bandCount = in.get() & 0xFF;
        index = in.get();
        calibration = in.get();
        leftGain = in.getFloat();
        rightGain = in.getFloat();
        sampleRate = in.getInt();
        allSampleRates = new int[in.get() & 0xFF];
        for (int i = 0; i < allSampleRates.length; i++) {
            allSampleRates[i] = in.getInt();
        }
        for (int i = 0; i < bandCount; i++) {
            Band band = new Band();
            band.bandType = in.get();
            band.frequency = in.getFloat();
            band.gainValue = in.getFloat();
            band.qValue = in.getFloat();
            bands.add(band);
        }
    }

    public byte[] toBytes() {
        ByteBuffer out = ByteBuffer.allocate(16 + 4 * allSampleRates.length + 13 * bands.size())
                .order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) bands.size()).put((byte) index).put((byte) calibration);
        out.putFloat(leftGain).putFloat(rightGain).putInt(sampleRate).put((byte) allSampleRates.length);
        for (int rate : allSampleRates) {
            out.putInt(rate);
        }
        for (Band band : bands) {
            out.put((byte) band.bandType).putFloat(band.frequency).putFloat(band.gainValue).putFloat(band.qValue);
        }
        return out.array();
    }

    public String describe() {
        StringBuilder text = new StringBuilder("UiData bands=" + bands.size() + " rate=" + sampleRate);
        for (Band band : bands) {
            text.append(" [").append(band.bandType).append(' ').append(band.frequency).append("Hz ")
                    .append(band.gainValue).append("dB Q").append(band.qValue).append(']');
        }
        return text.toString();
    }
}
