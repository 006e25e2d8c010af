/*
 * Result of environment detection: its status, the ANC and pass-through gains it chose, and the
 * values measured on the left and right side.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelEnvironmentDetectionInfo {
    private int detectionStatus;
    private double ancGain;
    private double passthruGain;
    private int leftValue;
    private int rightValue;

    public LorvevelEnvironmentDetectionInfo(int detectionStatus, double ancGain, double passthruGain, int leftValue, int rightValue) {
        this.detectionStatus = detectionStatus;
        this.ancGain = ancGain;
        this.passthruGain = passthruGain;
        this.leftValue = leftValue;
        this.rightValue = rightValue;
    }

    public int getDetectionStatus() {
        return detectionStatus;
    }

    public double getAncGain() {
        return ancGain;
    }

    public double getPassthruGain() {
        return passthruGain;
    }

    public int getLeftValue() {
        return leftValue;
    }

    public int getRightValue() {
        return rightValue;
    }
}
