/*
 * Tracks the connection state of each previously used device from the repository's recent list and
 * reports per-row changes to the UI. Stored devices are mapped into BLEDevice lists. Once the BLE
 * service reports it is bound, the view model subscribes to three streams on the main thread:
 * connection state, connected classic devices and classic connect or disconnect events. Each
 * handler looks a device up in the current list and posts its index and new state to updates. The
 * UI calls startConnecting before an attempt; a failed attempt becomes ERROR and the stored
 * current device is reconnected.
 */
package com.bramevel.adidasheadphones.ui.modal.viewmodels

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.room.AdidasRepository
import com.bramevel.adidasheadphones.utils.getAdidasApplication
import com.bramevel.bleprotocol.connectionservice.api.classic.BtClassicConnectionEvent
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import mapper.DeviceMapper

/**
 * establish ble connectivity for previously connected devices
 */
class PreviousDevicesViewModel(context: Application) : AndroidViewModel(context) {
    enum class PreviousDevicesConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        ERROR,
    }

    /**
     * One event per row change; observers locate the row by position, which is -1 if the device is
     * not in the current list.
     */
    val updates = MutableLiveData<PreviousDeviceUpdateEvent>()
    val devices: LiveData<List<BLEDevice>>?
    val hasDevices: LiveData<Boolean>?
    val context: Application
    private val bleConnection: BleConnectionController
    private var serviceStateDisposable: Disposable? = null
    private var connectionStateDisposable: Disposable? = null
    private var devicesDisposable: Disposable? = null
    private var classicEventDisposable: Disposable? = null
    /**
     * Last state seen across all rows: the DISCONNECTED handler moves it to CONNECTING or ERROR,
     * and the classic handlers overwrite it with CONNECTED or DISCONNECTED.
     */
    private var connectionState = PreviousDevicesConnectionState.DISCONNECTED
    /**
     * Set by startConnecting and cleared after a failed attempt; ERROR is only reported while it
     * is non-null.
     */
    private var pendingDevice: BLEDevice? = null
    private val deviceDao: AdidasRepository?

    init {
        this.context = context
        val adidasApplication = context.getAdidasApplication()
        deviceDao = adidasApplication.repository
        // Both derived LiveData are null when the application has no repository, and the mapped
        // list is only computed while it is observed.
        devices = deviceDao?.getAllRecentDevices()?.let { it.map { DeviceMapper.toBleDevices(it) } }
        hasDevices = devices?.let { it.map { devices -> devices.isNotEmpty() } }
        bleConnection = BleConnectionController(context)
        observeServiceState()
    }

    private fun observeServiceState() {
        // Device streams are only subscribed after the service reports it is bound, and every true
        // emission subscribes again.
        serviceStateDisposable = bleConnection.observeServiceStatus().subscribe { serviceConnectionState ->
            if (serviceConnectionState) {
                subscribeToDevices()
            }
        }
    }

    private fun subscribeToDevices() {
        connectionStateDisposable?.dispose()
        devicesDisposable?.dispose()
        classicEventDisposable?.dispose()
        // Delivery on the main thread is required because updates.setValue throws on any other
        // thread.
        connectionStateDisposable = bleConnection.observeConnectionState()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { connectionState ->
                val pendingDevice = pendingDevice
                if (connectionState == BLEDevice.ConnectionState.DISCONNECTED) {
                    handleConnectingState()
                }
            }
        devicesDisposable = bleConnection.observeClassicDevices()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { devices -> handleBluetoothDevices(devices) }
        classicEventDisposable = bleConnection.observeClassicState()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { handleClassicEvent(it) }
        // Asks for the connected classic devices once all three streams are subscribed.
        loadConnectedDevices()
    }

    private fun disposeSubscriptions() {
        serviceStateDisposable?.dispose()
        connectionStateDisposable?.dispose()
        devicesDisposable?.dispose()
        classicEventDisposable?.dispose()
    }

    /**
     * on disconnect while connecting: reports an error for the pending device and reconnects the current one
     */
    private fun handleConnectingState() {
        // Example: after startConnecting(B), the first DISCONNECTED only moves the state to
        // CONNECTING. A second DISCONNECTED while still CONNECTING posts ERROR for B's row,
        // reconnects the stored current address and clears pendingDevice. With no pending device,
        // a DISCONNECTED in the CONNECTING state changes nothing.
        if (connectionState == PreviousDevicesConnectionState.CONNECTING) {
            pendingDevice?.let { device ->
                getDeviceList()?.let { deviceList ->
                    val index = deviceList.indexOf(device)
                    updates.setValue(
                        PreviousDeviceUpdateEvent(
                            index,
                            PreviousDevicesConnectionState.ERROR,
                        ),
                    )
                }
                connectionState = PreviousDevicesConnectionState.ERROR
                // Reconnection uses the address stored as the current device, not the pending one,
                // so a failed attempt falls back to the previously used device.
                val currentDeviceAddress = CommonPreferences(context).getCurrentDevice()
                currentDeviceAddress?.let { address ->
                    Log.i("PreviousDevices", "Connect to previous device $address")
                    bleConnection.connect(address, true)
                }
                pendingDevice = null
            }
        } else {
            connectionState = PreviousDevicesConnectionState.CONNECTING
        }
    }

    /**
     * fires when some device connects or disconnects; updates the state of the matching device
     */
    private fun handleClassicEvent(connectionEvent: BtClassicConnectionEvent) {
        // Matches the event address against deviceId; events for devices missing from the stored
        // list are ignored.
        getDeviceList()?.let { deviceList ->
            deviceList.find { it.deviceId == connectionEvent.address }
                ?.let { device ->
                    val currentState = if (connectionEvent.connectionState) {
                        PreviousDevicesConnectionState.CONNECTED
                    } else {
                        PreviousDevicesConnectionState.DISCONNECTED
                    }
                    updates.setValue(
                        PreviousDeviceUpdateEvent(
                            deviceList.indexOf(device),
                            currentState,
                        ),
                    )
                    connectionState = currentState
                }
        }
    }

    /**
     * receive list of connected BT devices
     */
    private fun handleBluetoothDevices(btDevices: List<BluetoothDevice>) {
        // Each connected device found in the stored list gets a CONNECTED event. Unmatched devices
        // are skipped, and rows absent from btDevices get no DISCONNECTED.
        btDevices.forEach { device ->
            getDeviceList()?.let { deviceList ->
                deviceList.find { it.deviceId == device.address }
                    ?.let { deviceRoom ->
                        val currentState =
                            PreviousDevicesConnectionState.CONNECTED
                        updates.setValue(
                            PreviousDeviceUpdateEvent(
                                deviceList.indexOf(deviceRoom),
                                currentState,
                            ),
                        )
                        connectionState = currentState
                    }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases all four stream subscriptions so no handler runs after the view model is gone.
        disposeSubscriptions()
    }

    fun getDeviceList(): List<BLEDevice>? {
        // Null when there is no repository or the mapped list has not been computed yet; every
        // handler then does nothing.
        return devices?.value
    }

    /**
     * marks the given device as connecting.
     *
     * @param device
     */
    fun startConnecting(device: BLEDevice) {
        pendingDevice = device
        getDeviceList()?.let { deviceList ->
            val index = deviceList.indexOf(device)
            // Only the row is marked here; connectionState changes later through the DISCONNECTED
            // handler.
            updates.setValue(
                PreviousDeviceUpdateEvent(
                    index,
                    PreviousDevicesConnectionState.CONNECTING,
                ),
            )
        }
    }

    fun loadConnectedDevices() {
        bleConnection.loadConnectedDevices()
    }

    /**
     * event for BLE Device update happened
     */
    data class PreviousDeviceUpdateEvent(
        val position: Int,
        val connectionState: PreviousDevicesConnectionState
    )
}
