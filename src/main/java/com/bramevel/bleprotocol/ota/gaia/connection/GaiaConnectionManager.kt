/*
 * Manages GAIA connections for one tracked device and reports its state both per request and as a
 * stream. connect returns a new LiveData and posts connectDevice on the handler: at once if no
 * device has ever been published, otherwise after five seconds. connectDevice publishes the device
 * into the BehaviorSubject, registers the link listener and executes a ConnectRequest, whose
 * ConnectListener writes loading, success or error into that LiveData. The link listener then
 * copies later link state changes and errors into the same subject, but only for the link whose
 * address matches the published device. disconnect posts a DisconnectRequest only when a device is
 * held.
 */
package com.bramevel.bleprotocol.ota.gaia.connection

import android.content.Context
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ConnectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.DisconnectRequest
import com.bramevel.bleprotocol.ota.gaia.GaiaDevice
import com.bramevel.bleprotocol.ota.gaia.DataOrError
import com.bramevel.bleprotocol.ota.gaia.GaiaResult
import gaia.service.GaiaClientService
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import link.Link
import publication.LinkListener
import timber.log.Timber

internal class GaiaConnectionManager(
    private val mPublicationManager: PublicationManager,
    private val mRequestManager: RequestManager,
) {

    /**
     * Maps the ConnectRequest callbacks onto the device's state and the caller's LiveData; because
     * it sets value directly, these callbacks must arrive on the main thread.
     */
    class ConnectListener(
        private val device: GaiaDevice,
        private val result: MutableLiveData<GaiaResult<GaiaDevice, BluetoothStatus>>,
    ) : RequestListener<Void, Void, BluetoothStatus> {

        override fun onError(error: BluetoothStatus?) {
            when (error) {
                // An already-connected device is reported as connected; a connection already
                // underway is reported to the caller as an error without changing the device state.
                BluetoothStatus.ALREADY_CONNECTED -> {
                    Timber.e("[RequestListener->onError] unexpected connection status received: $error")
                    device.state = ConnectionState.CONNECTED
                    result.value = GaiaResult.success(device)
                }
                BluetoothStatus.IN_PROGRESS -> {
                    Timber.e("[RequestListener->onError] unexpected connection status received: $error")
                    result.value = GaiaResult.failure(device, error)
                }
                else -> {
                    // Any other status, null included, marks the device disconnected and delivers
                    // it to the caller as an error result.
                    device.state = ConnectionState.DISCONNECTED
                    result.value = GaiaResult.failure(device, error)
                }
            }
        }

        override fun onProgress(v: Void?) {
            device.state = ConnectionState.CONNECTING
            result.value = GaiaResult.inProgress(device)
        }

        override fun onSuccess(v: Void?) {
            device.state = ConnectionState.CONNECTED
            result.value = GaiaResult.success(device)
        }
    }

    /**
     * Holds the last published device; a null value is how connect tells the first connection from
     * later ones, and this class only ever emits non-null resources into it.
     */
    private val connectedDeviceState: BehaviorSubject<DataOrError<GaiaDevice?, BluetoothStatus>?> =
        BehaviorSubject.create()
    /**
     * Handler() binds to the looper of the thread that builds this manager, so all posted connects
     * and disconnects run on that thread.
     */
    private val handler = Handler()

    /**
     * Once registered, this listener gets events for every link, so each callback filters by the
     * published device's address.
     */
    private val connectionListener = object : LinkListener {
        override fun onConnectionStateChanged(link: Link, state: ConnectionState) {

            val device = connectedDeviceState.value?.data
            Timber.d("onConnectionStateChanged: device = $device")

            if (device != null && device.address.equals(link.address)) {
                // The device object is changed in place and re-emitted as success, so subscribers
                // read the new connection state from the device, not from the resource status.
                device.state = state

                connectedDeviceState.onNext(
                    DataOrError.success(device)
                )
            }
        }

        override fun onConnectionError(link: Link, reason: BluetoothStatus) {
            Timber.e("onConnectionError: reason = $reason")
            val device = connectedDeviceState.value?.data
            // Unlike state changes, errors leave device.state untouched and only emit an error
            // resource.
            if (device != null && device.address.equals(link.address)) {
                connectedDeviceState.onNext(DataOrError.failure(device, reason))
            }
        }
    }

    private fun createConnectListener(
        device: GaiaDevice,
        result: MutableLiveData<GaiaResult<GaiaDevice, BluetoothStatus>>,
    ): RequestListener<Void, Void, BluetoothStatus> {

        return ConnectListener(device, result)
    }

    /**
     * postConnect and postDelayedConnect both forward straight to connectDevice; the timing comes
     * only from how connect schedules them.
     */
    private fun postConnect(
        context: Context,
        device: GaiaDevice?,
        result: MutableLiveData<GaiaResult<GaiaDevice, BluetoothStatus>>,
    ) {
        connectDevice(context, device, result)
    }

    private fun postDelayedConnect(
        context: Context,
        device: GaiaDevice?,
        result: MutableLiveData<GaiaResult<GaiaDevice, BluetoothStatus>>,
    ) {
        connectDevice(context, device, result)
    }

    private fun postDisconnect(context: Context) {
        mRequestManager.execute(context.applicationContext, DisconnectRequest())
    }

    fun connect(
        context: Context,
        gaiaDevice: GaiaDevice?,
    ): LiveData<GaiaResult<GaiaDevice, BluetoothStatus>> {
        val result: MutableLiveData<GaiaResult<GaiaDevice, BluetoothStatus>> =
            MutableLiveData<GaiaResult<GaiaDevice, BluetoothStatus>>()

        // The first connection is posted right away, later ones after a delay.
        if (connectedDeviceState.value == null) {
            Timber.i("Initial connection in adapter lifecycle")
            // Example: a fresh manager connects at once; after any device has been published, even
            // one that later disconnected, every connect waits 5000 ms.
            handler.post { postConnect(context, gaiaDevice, result) }
        } else {
            Timber.i("Post delayed rfcomm connection 5000")
            handler.postDelayed({ postDelayedConnect(context, gaiaDevice, result) }, 5000)
        }
        // The LiveData comes back empty; its first value arrives only when the posted connect
        // runs.
        return result
    }

    fun disconnect(context: Context) {
        val device = connectedDeviceState.value?.data

        // Skipped when nothing has been published; the request carries no address, so it is not
        // tied to the held device.
        if (connectedDeviceState.value != null && device != null) {
            handler.post { postDisconnect(context) }
        } else {
            Timber.i("[disconnect] no connected device")
        }
    }

    /**
     * The device is published and loading is reported before the request runs, so subject
     * observers learn of the device even if the connection fails.
     */
    private fun connectDevice(
        context: Context,
        device: GaiaDevice?,
        result: MutableLiveData<GaiaResult<GaiaDevice, BluetoothStatus>>,
    ) {
        if (device != null) {
            publishConnectedDevice(device)
            result.value = GaiaResult.inProgress(device)

            // Runs through GaiaClientService's request manager; the listener's callbacks then
            // replace the loading value.
            GaiaClientService.getRequestManager().execute(
                context.applicationContext,
                ConnectRequest(
                    device.address,
                    createConnectListener(device, result)
                )
            )
        } else {
            Timber.e("[connect] device is null")
            // A null device never reaches the request layer; the caller gets DEVICE_NOT_FOUND with
            // no device attached.
            result.value = GaiaResult.failure(null, BluetoothStatus.DEVICE_NOT_FOUND)
        }
    }

    private fun publishConnectedDevice(
        device: GaiaDevice,
    ) {
        val connectedDeviceData = connectedDeviceState.value

        // If the same device (by equals) is connected again, nothing is re-published, so the
        // subject emits and the listener registers only when the device changes.
        if (connectedDeviceData == null || device != connectedDeviceData.data) {
            connectedDeviceState.onNext(
                DataOrError.success(device)
            )
            mPublicationManager.register(connectionListener)
        }
    }

    /**
     * hide() gives a read-only view; new subscribers first receive the latest held resource.
     */
    fun observeConnectedDevice(): Observable<DataOrError<GaiaDevice?, BluetoothStatus>?> {
        return connectedDeviceState.hide()
    }
}
