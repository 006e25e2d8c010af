/*
 * Parameters of one EQ setting: its bands (IIR filters), index, calibration, left and right gain,
 * the sample rate and all sample rates it is made for.
 */
package com.lorvevel.sdk.api.message;

import java.util.List;

/**
 * A plain mutable holder. It is turned into the manager's UiData by LorvevelPeqControl.toUiData
 * and rebuilt from it by toPayload.
 */
public class LorvevelEQPayload {
    /** One band: filter type, centre frequency (Hz), gain (dB) and Q. */
    public static class EQIDParam {
        private int bandType;
        /**
         * Whole hertz. toPayload narrows the stored band frequency to this int.
         */
        private int frequency;
        /**
         * Gain and Q are floats copied unchanged to and from UiData bands.
         */
        private float gainValue;
        private float qValue;

        public int getBandType() {
            return bandType;
        }

        public void setBandType(int bandType) {
            this.bandType = bandType;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public float getGainValue() {
            return gainValue;
        }

        public void setGainValue(float gainValue) {
            this.gainValue = gainValue;
        }

        public float getQValue() {
            return qValue;
        }

        public void setQValue(float qValue) {
            this.qValue = qValue;
        }
    }

    /**
     * This is stored apart from iirParams, and these setters do not keep the two in step.
     * toPayload sets it to the list's size, and toUiData ignores it.
     */
    private int bandCount;
    /**
     * toUiData iterates this list without a null check, so it must be set, as an empty list for no
     * bands, before the payload is written.
     */
    private List<EQIDParam> iirParams;
    private int index;
    private int calibration;
    /**
     * The left and right gains are floats passed straight through to UiData.
     */
    private float leftGain;
    private float rightGain;
    private int sampleRate;
    /**
     * May be null; toUiData turns a null into an empty array. The setter keeps the caller's array
     * reference.
     */
    private int[] allSampleRates;

    public int getBandCount() {
        return bandCount;
    }

    public void setBandCount(int bandCount) {
        this.bandCount = bandCount;
    }

    public List<EQIDParam> getIirParams() {
        return iirParams;
    }

    public void setIirParams(List<EQIDParam> iirParams) {
        this.iirParams = iirParams;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCalibration() {
        return calibration;
    }

    public void setCalibration(int calibration) {
        this.calibration = calibration;
    }

    public float getLeftGain() {
        return leftGain;
    }

    public void setLeftGain(float leftGain) {
        this.leftGain = leftGain;
    }

    public float getRightGain() {
        return rightGain;
    }

    public void setRightGain(float rightGain) {
        this.rightGain = rightGain;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int[] getAllSampleRates() {
        return allSampleRates;
    }

    public void setAllSampleRates(int[] allSampleRates) {
        this.allSampleRates = allSampleRates;
    }
}
