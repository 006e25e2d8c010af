/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public enum UpgradeErrorStatus { UPGRADE_PROCESS_ERROR, GAIA_INITIALISATION_ERROR }
