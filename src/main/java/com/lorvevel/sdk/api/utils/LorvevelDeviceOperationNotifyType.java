/*
 * Device operations the headset reports unasked (the module id of a 0x2C86 notification).
 */
package com.lorvevel.sdk.api.utils;

public enum LorvevelDeviceOperationNotifyType {
    NOTIFY_PAIRING_MODE_STATE(0x0001),
    NOTIFY_DEVICE_LINK_STATUS(0x0002);

    private final int value;

    LorvevelDeviceOperationNotifyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
