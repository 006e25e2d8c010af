/*
 * The physical link a host runs over: Bluetooth Classic SPP (RFCOMM) or GATT over LE.
 */
package com.lorvevel.liblinker.constant;

public enum LinkTypeEnum {
    UNKNOWN,
    SPP,
    GATT_LE
}
