/* Placeholder for the GAIA client library type QTILFeature (com.qualcomm.qti, not served). */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public final class QTILFeature {
}
