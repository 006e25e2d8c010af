/* Placeholder for the GAIA client library type ANCInfo (com.qualcomm.qti, not served). */
package com.qualcomm.qti.gaiaclient.core.data;

public final class ANCInfo {
}
