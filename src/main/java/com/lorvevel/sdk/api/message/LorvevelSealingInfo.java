/*
 * Ear-tip sealing of the left and right bud.
 */
package com.lorvevel.sdk.api.message;

/**
 * A mutable holder with one int per bud; both start at 0 until set, and nothing here limits their
 * range.
 */
public class LorvevelSealingInfo {
    private int leftSealing;
    private int rightSealing;

    public int getLeftSealing() {
        return leftSealing;
    }

    public void setLeftSealing(int leftSealing) {
        this.leftSealing = leftSealing;
    }

    public int getRightSealing() {
        return rightSealing;
    }

    public void setRightSealing(int rightSealing) {
        this.rightSealing = rightSealing;
    }
}
