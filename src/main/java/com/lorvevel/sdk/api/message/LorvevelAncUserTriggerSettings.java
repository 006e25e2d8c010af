/*
 * Settings and result of an ANC user-trigger (fit) run: status, filter, gain, the ANC mode, paths,
 * ear-canal compensation, and the per-side offsets and coefficients.
 */
package com.lorvevel.sdk.api.message;

/**
 * A plain mutable holder with no validation. Every value is stored exactly as given, and fields
 * without a setter keep their Java defaults (0 for ints).
 */
public class LorvevelAncUserTriggerSettings {
    private int status;
    private int filter;
    /**
     * A double, unlike the int filter index it accompanies.
     */
    private double gain;
    private int ancMode;
    /**
     * Both paths are kept as plain strings; nothing here checks that they exist or differ.
     */
    private String inputPath;
    private String outputPath;
    private int earCanalCompensationOnOff;
    /**
     * An offset paired with leftAncData. The class does not check the two against each other or
     * against the array's length.
     */
    private int leftAncOffset;
    /**
     * The array reference is stored and returned as is, so later changes by the caller show
     * through this object.
     */
    private byte[] leftAncData;
    /**
     * Mirrors leftAncOffset for the right side, with the same pairing to rightAncData.
     */
    private int rightAncOffset;
    private byte[] rightAncData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public double getGain() {
        return gain;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    public int getAncMode() {
        return ancMode;
    }

    public String getInputPath() {
        return inputPath;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public int getEarCanalCompensationOnOff() {
        return earCanalCompensationOnOff;
    }

    public int getLeftAncOffset() {
        return leftAncOffset;
    }

    public void setLeftAncOffset(int leftAncOffset) {
        this.leftAncOffset = leftAncOffset;
    }

    public byte[] getLeftAncData() {
        return leftAncData;
    }

    public void setLeftAncData(byte[] leftAncData) {
        this.leftAncData = leftAncData;
    }

    public int getRightAncOffset() {
        return rightAncOffset;
    }

    public void setRightAncOffset(int rightAncOffset) {
        this.rightAncOffset = rightAncOffset;
    }

    public byte[] getRightAncData() {
        return rightAncData;
    }

    public void setRightAncData(byte[] rightAncData) {
        this.rightAncData = rightAncData;
    }
}
