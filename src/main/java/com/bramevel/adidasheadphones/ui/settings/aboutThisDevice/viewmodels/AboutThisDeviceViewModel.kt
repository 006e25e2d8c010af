/*
 * Exposes three pieces of device information as LiveData, filled from a device info service
 * reached through a BLE connection controller. The subscriptions form a chain. At construction it
 * watches the service binding status, and when that status is true it watches the BLE connection
 * state. On CONNECTED it gets the version reader from the service and subscribes to three of its
 * streams. DISCONNECTED drops only those three info subscriptions so a later CONNECTED can fill
 * them again, and onCleared disposes everything.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisDevice.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

import connection.BleConnectionController
import deviceinfo.DeviceInfoService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class AboutThisDeviceViewModel(
    val context: Application,
) :
    AndroidViewModel(context) {

    /**
     * Handles for the three info streams; set on CONNECTED and disposed on DISCONNECTED, before
     * being set again, or when the view model is cleared.
     */
    private var firstInfoDisposable: Disposable? = null
    private var secondInfoDisposable: Disposable? = null
    private var thirdInfoDisposable: Disposable? = null

    /**
     * Outer subscriptions, disposed by disposeAll from onCleared; the connection one is also
     * disposed before it is replaced.
     */
    private var serviceConnectionDisposable: Disposable? = null
    private var bleConnectionDisposable: Disposable? = null

    /**
     * Built from the application passed to the view model.
     */
    private val serviceBinder = BleConnectionController(context)

    val firstInfo = MutableLiveData<String>()
    val secondInfo = MutableLiveData<String>()
    val thirdInfo = MutableLiveData<String>()

    /**
     * Version reader taken at the last CONNECTED event; stays null if the service was not
     * available then, and every later call on it is then skipped.
     */
    private var infoSource: DeviceInfoService? = null

    /**
     * Null values are ignored, so the LiveData keeps its last value instead of being cleared; the
     * other two update methods follow the same rule.
     */
    private fun updateFirstInfo(i: String?) {
        i?.let { info ->
            firstInfo.value = info
        }
    }

    private fun updateSecondInfo(i: String?) {
        i?.let { info ->
            secondInfo.value = info
        }
    }

    private fun updateThirdInfo(i: String?) {
        i?.let { info ->
            thirdInfo.value = info
        }
    }

    /**
     * Starts the chain at construction, so the screen only has to observe the three LiveData
     * fields.
     */
    init {
        observeServiceConnection()
    }

    /**
     * Leaves the service and connection subscriptions alive, so the next CONNECTED can fill the
     * LiveData again.
     */
    private fun disposeInfoSubscriptions() {
        firstInfoDisposable?.dispose()
        secondInfoDisposable?.dispose()
        thirdInfoDisposable?.dispose()
    }

    private fun disposeAll() {
        disposeInfoSubscriptions()
        serviceConnectionDisposable?.dispose()
        bleConnectionDisposable?.dispose()
    }

    private fun subscribeConnectionState() {
        // observeConnectionState may return null, and then nothing is stored. distinctUntilChanged
        // drops repeats, so CONNECTED, CONNECTED, DISCONNECTED runs subscribeDeviceInfo once and
        // disposeInfoSubscriptions once.
        bleConnectionDisposable?.dispose()
        bleConnectionDisposable = serviceBinder.observeConnectionState()
            ?.distinctUntilChanged()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { connectionChange ->
                onConnectionStateChanged(connectionChange)
            }
    }

    /**
     * Any other state, including null, leaves the current info subscriptions as they are.
     */
    private fun onConnectionStateChanged(connectionChange: BLEDevice.ConnectionState?) {
        when (connectionChange) {
            BLEDevice.ConnectionState.DISCONNECTED -> disposeInfoSubscriptions()

            BLEDevice.ConnectionState.CONNECTED -> subscribeDeviceInfo()

            else -> {
                /* no-op */
            }
        }
    }

    private fun observeServiceConnection() {
        // There is no observeOn here, so onServiceConnectionChanged runs on whatever thread the
        // status stream emits on.
        serviceConnectionDisposable = serviceBinder.observeServiceStatus()
            .subscribe { serviceConnectionState ->
                onServiceConnectionChanged(serviceConnectionState)
            }
    }

    /**
     * A false status does nothing, and the connection subscription made earlier stays in place.
     */
    private fun onServiceConnectionChanged(serviceConnected: Boolean) {
        if (serviceConnected) {
            subscribeConnectionState()
        }
    }

    /**
     * Each stream is moved to the main thread before its update method runs, because
     * LiveData.value may only be set on the main thread.
     */
    private fun subscribeDeviceInfo() {
        disposeInfoSubscriptions()
        val service = serviceBinder.getService()
        infoSource = service?.getVersionReader()

        // The firmware version feeds secondInfo, the model name feeds firstInfo, and the serial number
        // stream feeds thirdInfo.
        secondInfoDisposable = infoSource?.getFirmwareVersion()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::updateSecondInfo)
        infoSource?.readFirmwareVersion()

        firstInfoDisposable =
            infoSource?.getModelName()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(::updateFirstInfo)

        infoSource?.readModelName()

        thirdInfoDisposable = infoSource?.getSerialNumber()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::updateThirdInfo)

        infoSource?.readSerialNumber()
    }

    /**
     * Disposing here stops any stream callback from writing to LiveData after the view model is
     * gone.
     */
    override fun onCleared() {
        super.onCleared()
        disposeAll()
    }
}
