/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public enum UpgradeConfirmation { BATTERY_LOW_ON_DEVICE, TRANSFER_COMPLETE, COMMIT, IN_PROGRESS }
