/* Placeholder for the GAIA client library type FitTestState (com.qualcomm.qti, not served). */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public final class FitTestState {
}
