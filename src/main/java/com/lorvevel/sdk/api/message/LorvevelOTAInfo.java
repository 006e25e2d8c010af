/*
 * The firmware update state the headset is in.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelOTAInfo {
    private int fotaStatus;

    public int getFotaStatus() {
        return fotaStatus;
    }

    public void setFotaStatus(int fotaStatus) {
        this.fotaStatus = fotaStatus;
    }
}
