/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.libraries.upgrade.data;

public enum ConfirmationOptions { CONFIRM, INTERACTIVE_COMMIT, ABORT }
