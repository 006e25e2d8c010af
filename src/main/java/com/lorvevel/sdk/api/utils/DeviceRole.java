/*
 * A device's role: a single headset (MASTER), or the agent (TWS_MASTER) or partner (TWS_SLAVE) of
 * a pair of earbuds.
 */
package com.lorvevel.sdk.api.utils;

public enum DeviceRole {
    MASTER,
    TWS_MASTER,
    TWS_SLAVE
}
