/*
 * A phone the headset is or was linked to: its address and name, and its link status before and
 * after a change.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelLinkDeviceStatus {
    private byte oldStatus;
    private byte newStatus;
    private byte[] address;
    private byte[] name;

    public LorvevelLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) {
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
        this.address = address;
        this.name = name;
    }

    public byte getOldStatus() {
        return oldStatus;
    }

    public void setOldStatus(byte oldStatus) {
        this.oldStatus = oldStatus;
    }

    public byte getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(byte newStatus) {
        this.newStatus = newStatus;
    }

    public byte[] getAddress() {
        return address;
    }

    public byte[] getName() {
        return name;
    }
}
