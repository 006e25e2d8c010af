/*
 * Shows the Bluetooth-off screen's state and emits screen messages as the Bluetooth service and
 * classic connection change. Construction logs the screen view and subscribes to service status. A
 * true status opens a second subscription to classic-connection updates, and every connected
 * update it delivers emits message 2. releaseResources disposes both subscriptions.
 */
package com.bramevel.adidasheadphones.ui.common.bluetoothoff.viewmodels

import android.app.Application
import com.bramevel.adidasheadphones.ui.common.BaseViewModel
import com.bramevel.adidasheadphones.utils.getAdidasApplication
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class BluetoothOffViewModel(
    application: Application
) : BaseViewModel(application) {
    private val application: Application = application

    /**
     * Both streams and the synchronous isClassicActive check come from this controller, which is
     * built from the application.
     */
    private val bluetoothRepository = BleConnectionController(application)

    private var stateDisposable: Disposable? = null

    private var connectionDisposable: Disposable? = null

    val applicationContext: Application
        get() = application

    init {
        (applicationContext.getAdidasApplication())
            .analytics
            .trackScreen("bluetooth_off")
        // This runs at construction, so service status is watched until releaseResources.
        subscribeToBluetoothState()
    }

    private fun onBluetoothReady(isConnected: Boolean) {
        if (isConnected) emitMessage(2)
    }

    private fun subscribeToBluetoothState() {
        stateDisposable = bluetoothRepository.observeServiceStatus()
            .subscribe(this::onBluetoothStateChanged)
    }

    private fun onBluetoothStateChanged(isServiceReady: Boolean) {
        // A false status is ignored. Only a ready service starts connection observation.
        if (!isServiceReady) return

        subscribeToConnectionReady()
    }

    private fun subscribeToConnectionReady() {
        // If observeClassicConnected returns null, the null-aware chain subscribes to nothing and
        // leaves connectionDisposable null.
        connectionDisposable?.dispose()
        connectionDisposable = bluetoothRepository.observeClassicConnected()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(this::onBluetoothReady)
    }

    override fun releaseResources() {
        stateDisposable?.dispose()
        connectionDisposable?.dispose()
    }

    override fun onRetry() {
        emitMessage(0)
    }

    /**
     * This is a one-off check of the current state: it emits 2 when classic is active, and
     * otherwise does nothing.
     */
    fun checkBluetoothEnabled() {
        with(bluetoothRepository) {
            if (isClassicActive()) {
                emitMessage(2)
            }
        }
    }
}
