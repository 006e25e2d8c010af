/*
 * The headset chip families the SDK tells apart; Connector picks one from the chip name the
 * headset reports, and LorvevelSDK builds the device and FOTA controls for it.
 */
package com.lorvevel.sdk.api.utils;

public enum ChipType {
    UNKNOWN("Unknown"),
    AB155x("AB155x"),
    AB1562("AB1562"),
    AB1562E("AB1562E"),
    AB1568("AB1568"),
    AB1568_V3("AB1568_V3"),
    AB1565_DUAL("AB1565_DUAL"),
    AB1565_DUAL_V3("AB1565_DUAL_V3"),
    AB1568_DUAL("AB1568_DUAL"),
    AB1568_DUAL_V3("AB1568_DUAL_V3"),
    AB158x("AB158x"),
    AB158x_DUAL("AB158x_DUAL"),
    AB157x("AB157x"),
    AB157x_DUAL("AB157x_DUAL");

    private final String name;

    ChipType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
