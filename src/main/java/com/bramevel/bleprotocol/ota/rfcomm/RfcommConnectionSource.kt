/*
 * Declares the RFCOMM transport contract: connect by device id, disconnect, and a stream of
 * connection states.
 */
package com.bramevel.bleprotocol.ota.rfcomm

import io.reactivex.Observable

/**
 * Abstraction over the underlying RFCOMM transport.
 */
interface RfcommConnectionSource {
    fun connect(deviceId: String)
    fun disconnect()
    fun observeConnectionState(): Observable<OtaRfcommConnection.ConnectionState>
}
