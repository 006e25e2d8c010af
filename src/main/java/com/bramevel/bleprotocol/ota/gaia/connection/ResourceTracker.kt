/*
 * Tells a connection error that ends an upgrade from one the link recovers from: an error before
 * any connection has come up, or MAX_ERRORS errors without a connection between them, is final.
 * reset starts a run with no errors; a link already up (a run restarted after a confirmation)
 * still counts as connected.
 */
package com.bramevel.bleprotocol.ota.gaia.connection

internal class ResourceTracker {
    private var connected = false
    private var errors = 0

    fun reset() {
        errors = 0
    }

    fun markConnected() {
        connected = true
        errors = 0
    }

    fun markError() {
        errors++
    }

    fun isError(): Boolean = errors > 0 && (!connected || errors >= MAX_ERRORS)

    private companion object {
        const val MAX_ERRORS = 3
    }
}
