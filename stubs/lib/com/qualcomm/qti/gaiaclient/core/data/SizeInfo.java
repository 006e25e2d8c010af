/* Placeholder for the GAIA client library type SizeInfo (com.qualcomm.qti, not served). */
package com.qualcomm.qti.gaiaclient.core.data;

public final class SizeInfo {
}
