/*
 * Tells a connection error that ends an upgrade from one the link recovers from: an error before
 * the run's first connection, or MAX_ERRORS errors without a connection between them, is final.
 */
package com.bramevel.bleprotocol.ota.gaia.connection

internal class ResourceTracker {
    private var connected = false
    private var errors = 0

    fun reset() {
        connected = false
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
