/*
 * Handler delays in milliseconds: 5000 before finishing, 2000 before upload or termination.
 */
package com.bramevel.bleprotocol.ota.gaia

internal object GaiaTimeouts {
    const val CONNECT_DELAY_MS = 5000L
    const val STOP_DELAY_MS = 2000L
}
