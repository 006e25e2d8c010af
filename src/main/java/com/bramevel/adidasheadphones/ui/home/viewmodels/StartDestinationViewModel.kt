/*
 * Decides which screen the app opens on and whether it should jump home, based on Bluetooth
 * service status and stored preferences. Construction subscribes to the controller's service
 * status; each emission updates bluetoothEnabled and, when Bluetooth is on, recomputes
 * navigateHome. The subscription lives until releaseResources disposes it. getStartDestination is
 * a one-shot check that does not depend on the Bluetooth stream.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.common.BaseViewModel
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import connection.BleConnectionController
import io.reactivex.disposables.Disposable

/**
 * Fetches start destination in the app: welcome screen or home.
 */
class StartDestinationViewModel(val app: Application) : BaseViewModel(app) {

    private var subscription: Disposable? = null

    val navigateHome = MutableLiveData<Boolean>()
    private val bluetoothState = BleConnectionController(app)

    private val _bluetoothEnabled = MutableLiveData<Boolean>()
    val bluetoothEnabled: LiveData<Boolean> = _bluetoothEnabled

    init {
        observeBluetooth()
    }

    private fun observeBluetooth() {
        this.subscription = bluetoothState.observeServiceStatus().subscribe { enabled ->
            onBluetoothState(enabled)
        }
    }

    private fun onBluetoothState(enabled: Boolean) {
        _bluetoothEnabled.value = enabled
        // When Bluetooth is off, navigateHome keeps whatever value it last had; only
        // bluetoothEnabled changes.
        if (!enabled) return

        // True only when a connected device name exists and scan permissions are not granted;
        // otherwise false is posted.
        navigateHome.value = hasConnectedDeviceName()
                && !AppUtils.hasScanPermissions(app)
    }

    override fun releaseResources() {
        subscription?.dispose()
    }

    override fun onRetry() {
        // NOP
    }

    fun getDevice(): BLEDevice? = commonPreferences.getCurrentDevice()

    private fun getConnectedDestination(): Int {
        // ASLLANI_RAW devices start on the connecting screen; every other type, or no stored
        // device, goes to homeFragment.
        return if (this.getDevice()?.deviceType == BLEDevice.Type.ASLLANI_RAW) {
            R.id.homeConnectingFragment
        } else {
            R.id.homeFragment
        }
    }

    fun getStartDestination(): Int {
        return if (hasConnectedDeviceName() && commonPreferences.isTermsAndConditionsAccepted()) {
            getConnectedDestination()
        } else {
            R.id.welcomeFragment
        }
    }

    fun isDeviceConnected() = commonPreferences.isTermsAndConditionsAccepted()
}
