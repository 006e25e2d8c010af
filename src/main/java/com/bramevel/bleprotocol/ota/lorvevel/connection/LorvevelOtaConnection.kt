/*
 * Adapts the LorvevelController singleton to RfcommConnectionSource. Construction initialises the
 * SDK once. Connect, disconnect and the state stream all go to the shared controller, so every
 * instance sees and changes the same connection.
 */
package com.bramevel.bleprotocol.ota.lorvevel.connection

import android.content.Context
import com.bramevel.bleprotocol.ota.rfcomm.OtaRfcommConnection
import com.bramevel.bleprotocol.ota.rfcomm.RfcommConnectionSource
import io.reactivex.Observable
import timber.log.Timber

class LorvevelOtaConnection(val context: Context) : RfcommConnectionSource {
    init {
        LorvevelController.initSdk(context)
    }

    override fun observeConnectionState(): Observable<OtaRfcommConnection.ConnectionState> =
        LorvevelController.deviceConnectionState.hide()

    override fun disconnect() {
        Timber.d("closeOtaConnection")
        LorvevelController.disconnect()
    }

    override fun connect(deviceId: String) {
        Timber.d("openOtaConnection deviceId: $deviceId")
        LorvevelController.connect(deviceId)
    }
}
