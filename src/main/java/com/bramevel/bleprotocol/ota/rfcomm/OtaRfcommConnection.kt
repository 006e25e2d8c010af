/*
 * Declares the RFCOMM connection states and the callbacks an OTA connection handles for them.
 */
package com.bramevel.bleprotocol.ota.rfcomm

import java.io.File

interface OtaRfcommConnection {
    enum class ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        ERROR
    }

    fun onConnected(binFile: File?)
    fun onDisconnected()
    fun onError()
}
