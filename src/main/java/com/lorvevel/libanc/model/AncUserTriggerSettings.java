/*
 * Result of an ANC user-trigger run, or the coefficients to write back: a status, the chosen
 * filter, and per bud the user-unaware threshold offset and its coefficient block (0xBC bytes).
 */
package com.lorvevel.libanc.model;

public class AncUserTriggerSettings {
    private int status;
    private int filter;
    private int leftAncOffset;
    private int rightAncOffset;
    private byte[] leftAncData;
    private byte[] rightAncData;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getFilter() { return filter; }
    public void setFilter(int filter) { this.filter = filter; }
    public int getLeftAncOffset() { return leftAncOffset; }
    public void setLeftAncOffset(int leftAncOffset) { this.leftAncOffset = leftAncOffset; }
    public int getRightAncOffset() { return rightAncOffset; }
    public void setRightAncOffset(int rightAncOffset) { this.rightAncOffset = rightAncOffset; }
    public byte[] getLeftAncData() { return leftAncData; }
    public void setLeftAncData(byte[] leftAncData) { this.leftAncData = leftAncData; }
    public byte[] getRightAncData() { return rightAncData; }
    public void setRightAncData(byte[] rightAncData) { this.rightAncData = rightAncData; }
}
