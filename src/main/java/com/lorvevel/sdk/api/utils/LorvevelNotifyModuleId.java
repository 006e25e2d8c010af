/*
 * Modules whose state changes the headset reports unasked (the module id in a 0x0901 status
 * notification); ANC is module 5, as in the ANC status reads.
 */
package com.lorvevel.sdk.api.utils;

public enum LorvevelNotifyModuleId {
    NOTIFY_ANC_STATUS(0x0005),
    NOTIFY_AWS_STATE(0x0101),
    NOTIFY_AGENT_BATTERY(0x0103),
    NOTIFY_PARTNER_BATTERY(0x0104),
    NOTIFY_BOX_BATTERY(0x0105),
    NOTIFY_TOUCH_STATE(0x0106),
    NOTIFY_ENVIRONMENT_DETECTION_INFO(0x0107),
    NOTIFY_ADVANCED_PASSTHROUGH(0x0108);

    private final int value;

    LorvevelNotifyModuleId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
