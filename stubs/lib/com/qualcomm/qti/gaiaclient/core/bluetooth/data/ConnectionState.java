/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

public enum ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }
