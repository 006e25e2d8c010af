/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

public enum BluetoothStatus { ALREADY_CONNECTED, IN_PROGRESS, DEVICE_NOT_FOUND, CONNECTION_FAILED, CONNECTION_LOST, NO_BLUETOOTH }
