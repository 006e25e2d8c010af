/* Placeholder for the GAIA client library type MusicProcessingInfo (com.qualcomm.qti, not served). */
package com.qualcomm.qti.gaiaclient.core.data;

public final class MusicProcessingInfo {
}
