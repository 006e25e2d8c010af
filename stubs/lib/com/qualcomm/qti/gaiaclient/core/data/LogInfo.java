/* Placeholder for the GAIA client library type LogInfo (com.qualcomm.qti, not served). */
package com.qualcomm.qti.gaiaclient.core.data;

public final class LogInfo {
}
