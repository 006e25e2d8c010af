/* Placeholder for the GAIA client library type MusicState (com.qualcomm.qti, not served). */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public final class MusicState {
}
