/*
 * The firmware update state the headset is in.
 */
package com.lorvevel.sdk.api.message;

import com.lorvevel.sdk.api.utils.FotaStatus;

public class LorvevelOTAInfo {
    private FotaStatus fotaStatus;

    public FotaStatus getFotaStatus() {
        return fotaStatus;
    }

    public void setFotaStatus(FotaStatus fotaStatus) {
        this.fotaStatus = fotaStatus;
    }
}
