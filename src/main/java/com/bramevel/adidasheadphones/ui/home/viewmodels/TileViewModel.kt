/*
 * Base class for home-screen tiles that turns device connection changes into onConnected and
 * onDisconnected calls for subclasses, which publish their display through tileState. At
 * construction it subscribes to the connection service status. Each time that status reports true,
 * it subscribes to the device connection state on the main thread, and handleConnectionState
 * dispatches the CONNECTED and DISCONNECTED values. When the view model is cleared, onDisconnected
 * runs once more before both subscriptions are disposed, so subclasses release their own resources
 * in one place.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import connection.BleConnectionController
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * TileViewModel is an abstract ViewModel class for every tile. Should inherit this to make and
 * implement key methods.
 *
 */
abstract class TileViewModel(context: Application, private val featureId: Long) :
    AndroidViewModel(context) {

    private val application = context

    /**
     * Subclasses set this with value, which must happen on the main thread; the connection
     * callbacks are delivered there.
     */
    val tileState = MutableLiveData<TileState>()

    private val connectionManager = BleConnectionController(application)

    /**
     * This starts during construction. A false status does nothing, so subclasses learn of a
     * disconnect only through the DISCONNECTED device state.
     */
    private val connectionSubscription = connectionManager.observeServiceStatus().subscribe {
        this.onConnectionChanged(it)
    }
    private var deviceStateSubscription: Disposable? = null

    override fun onCleared() {
        super.onCleared()
        disposeSubscriptions()
    }

    /**
     * State of a tile. [value] is the text which will be shown in the tile button. In addition
     * [isActive] chooses whether the button is styled as active or not.
     */
    data class TileState(
        val value: String,
        val isActive: Boolean,
    )

    /**
     * disposeSubscriptions will be called in onCleared, this will dispose all subscription
     */
    private fun disposeSubscriptions() {
        /**
         * This runs first so subclass resources are released while the subscriptions still exist.
         */
        onDisconnected()
        deviceStateSubscription?.dispose()
        connectionSubscription.dispose()
    }

    private fun onConnectionChanged(connected: Boolean) {
        if (connected) {
            observeConnectionState()
        }
    }

    private fun observeConnectionState() {
        deviceStateSubscription?.dispose()
        // If observeConnectionState returns null, the safe calls leave the subscription null and
        // no callbacks follow.
        deviceStateSubscription = connectionManager.observeConnectionState()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { connectionState -> handleConnectionState(connectionState) }
    }

    /**
     * This method is called when the device disconnects and when the view model is cleared.
     */
    abstract fun onDisconnected()

    /**
     * This method is called after connected and this abstract method will be overriden according to the
     * selected tile
     *
     */
    abstract fun onConnected()

    private fun handleConnectionState(connectionState: BLEDevice.ConnectionState?) {
        when (connectionState) {
            // Any other state, including null, falls to the empty else branch and is ignored.
            BLEDevice.ConnectionState.DISCONNECTED -> onDisconnected()
            BLEDevice.ConnectionState.CONNECTED -> onConnected()
            else -> {
            }
        }
    }
}
