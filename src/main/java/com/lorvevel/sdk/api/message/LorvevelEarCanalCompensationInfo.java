/*
 * Ear-canal compensation state: on/off, the device status, the compensation and default filters
 * (UI filter indexes), the filter in use, and the fit result it comes with (status, paths, per-side
 * offsets and coefficients, battery levels).
 */
package com.lorvevel.sdk.api.message;

public class LorvevelEarCanalCompensationInfo {
    private int earCanalCompensationOnOff;
    private int earCanalCompensationStatus;
    private int earCanalCompensationFilter;
    private int defaultFilter;
    private int filter;
    private int status;
    private int inputPath;
    private int outputPath;
    private int leftAncOffset;
    private byte[] leftAncData;
    private int rightAncOffset;
    private byte[] rightAncData;
    private int masterLevel;
    private int slaveLevel;

    public int getEarCanalCompensationOnOff() {
        return earCanalCompensationOnOff;
    }

    public void setEarCanalCompensationOnOff(int earCanalCompensationOnOff) {
        this.earCanalCompensationOnOff = earCanalCompensationOnOff;
    }

    public void setEarCanalCompensationStatus(int earCanalCompensationStatus) {
        this.earCanalCompensationStatus = earCanalCompensationStatus;
    }

    public int getEarCanalCompensationFilter() {
        return earCanalCompensationFilter;
    }

    public void setEarCanalCompensationFilter(int earCanalCompensationFilter) {
        this.earCanalCompensationFilter = earCanalCompensationFilter;
    }

    public int getDefaultFilter() {
        return defaultFilter;
    }

    public void setDefaultFilter(int defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public int getStatus() {
        return status;
    }

    public int getInputPath() {
        return inputPath;
    }

    public int getOutputPath() {
        return outputPath;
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

    public void setMasterLevel(int masterLevel) {
        this.masterLevel = masterLevel;
    }

    public void setSlaveLevel(int slaveLevel) {
        this.slaveLevel = slaveLevel;
    }
}
