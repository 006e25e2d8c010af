/*
 * Drives the solar charging screen. It waits for the device service to connect, then watches
 * connection state. While a solar-capable device is connected, it merges solar data, charging
 * status and the simplified-label preference into a SolarDataUI on the main thread. The
 * detailed (donut) view selection has two layers: _donutState holds the user's choice, and
 * donutState publishes that choice masked by whether the current solar state can show a donut.
 * Each user toggle is persisted to preferences, and onCleared stops solar updates and clears all
 * subscriptions.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.ble.settings.ChargingSettingsController
import com.bramevel.adidasheadphones.model.battery.ChargingStatus
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.SolarData
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import device.DeviceConnectionManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import app.tiles.SolarDataUI

class SolarChargingViewModel(val context: Application) :
    AndroidViewModel(context) {
    private val connectionManager: DeviceConnectionManager = DeviceConnectionManager(
        context
    )
    private val bleSettings = ChargingSettingsController(context)
    private val preferences: CommonPreferences = CommonPreferences(context)
    private val disposables = CompositeDisposable()
    private val connectionStateSubscription = SerialDisposable().also { disposables.add(it) }

    private val _isConnected = MutableLiveData(false)
    private val _donutState = MutableLiveData<ShowDetailedSolarView>()
    private val _solarState = MutableLiveData<SolarDataUI>()
    private val _simplified = MutableLiveData<Boolean>()
    private val _enabled = MutableLiveData<Boolean>()
    /**
     * Emits only when availability flips, so a run of solar states with the same answer triggers
     * updateDonutAvailable once.
     */
    private val donutAvailable: LiveData<Boolean> =
        _solarState.map { it.isNotCharging }.distinctUntilChanged()

    private var connectionSubscription: Disposable? = null
    /**
     * Merges the user's selection from _donutState with donutAvailable; this is what donutState
     * exposes.
     */
    private val _donutStateLive = MediatorLiveData<ShowDetailedSolarView>()

    init {
        _donutStateLive.addSource(_donutState) { updateDonutState(it) }
        _donutStateLive.addSource(donutAvailable) { updateDonutAvailable(it) }

        // The service connection only starts the connection-state watch; a false value is ignored.
        disposables.add(
            connectionManager.observeServiceConnection()
                .subscribe { connected ->
                    onConnectionChanged(connected)
                })
    }


    val simplified: LiveData<Boolean>
        get() = _simplified

    val enabled: LiveData<Boolean>
        get() = _enabled


    val connected: LiveData<Boolean>
        get() = _isConnected

    val solarState: LiveData<SolarDataUI>
        get() = _solarState

    val donutState: LiveData<ShowDetailedSolarView>
        get() = _donutStateLive

    fun setDonutEnabled(enabled: Boolean) {
        preferences.setDetailedViewShown(enabled)
        // The preference is always written, but a new state, with animation on, is emitted only
        // when the selection actually changes.
        if (_donutState.value?.isSelected != enabled) {
            _donutState.value = ShowDetailedSolarView(enabled, true)
        }
    }

    fun setSimplifiedMode(enabled: Boolean) {
        preferences.setGainDrainHint(enabled)
        if (_simplified.value != enabled) {
            _simplified.value = enabled
        }
    }

    fun setSolarEnabled(enabled: Boolean) {
        preferences.setSolarSimplifiedLabel(enabled)
        if (_enabled.value != enabled) {
            _enabled.value = enabled
        }
    }

    /**
     * Solar data is enabled only if solar device is connected.
     */
    private fun subscribeToConnection() {
        // distinctUntilChanged stops repeated CONNECTED events from running onConnected again for
        // the same state, and handling is moved to the main thread because it sets LiveData
        // values.
        connectionManager.observeConnectionState()?.distinctUntilChanged()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { state ->
                handleConnectionState(state)
            }
            ?.let { connectionStateSubscription.set(it) }
    }

    private fun handleConnectionState(state: BLEDevice.ConnectionState?) {
        // States other than CONNECTED and DISCONNECTED, including null, are ignored.
        when (state) {
            BLEDevice.ConnectionState.CONNECTED -> onConnected()
            BLEDevice.ConnectionState.DISCONNECTED -> {
                _isConnected.value = false
                stopSolarUpdates()
            }
            else -> {}
        }
    }

    private fun onConnected() {
        // Devices without solar support only set connected to false; no solar data is requested.
        if (connectionManager.isSolarChargingSupported()) {
            _isConnected.value = true
            _simplified.value = preferences.isGainDrainHint()
            _enabled.value = preferences.isSolarSimplifiedLabel()
            // The initial donut state uses no transition animation, unlike user toggles.
            this._donutState.setValue(
                ShowDetailedSolarView(
                    preferences.isDetailedViewShown(),
                    false
                )
            )

            //Start receiving solar data
            stopSolarUpdates()
            connectionManager.startSolarDataUpdates()
            // combineLatest emits only after each of the three sources has produced a value, then
            // again on any later change of any one. The result is kept in connectionSubscription
            // rather than disposables, so a disconnect can stop just this stream.
            connectionSubscription = Observable.combineLatest<SolarData, ChargingStatus, Boolean, SolarDataUI>(
                connectionManager.observeSolarDataUpdates(),
                this.bleSettings.observeChargingStatus(),
                preferences.observeSolarSimplifiedLabel(),
                { solarData: SolarData, status: ChargingStatus, isSimplified: Boolean ->
                    createSolarState(this, solarData, status, isSimplified)
                }
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state: SolarDataUI ->
                    publishSolarState(
                        this,
                        state
                    )
                }

        } else {
            _isConnected.value = false
        }
    }

    private fun createSolarState(
        viewModel: SolarChargingViewModel,
        solarData: SolarData,
        chargingStatus: ChargingStatus,
        isSimplified: Boolean
    ): SolarDataUI {
        // Charging counts as active only for ChargingStatus.CONNECTED; every other status maps to
        // false.
        return SolarDataUI(
            viewModel.context,
            solarData,
            chargingStatus == ChargingStatus.CONNECTED,
            isSimplified
        )
    }

    private fun publishSolarState(viewModel: SolarChargingViewModel, state: SolarDataUI) {
        viewModel._solarState.value = state
    }

    private fun stopSolarUpdates() {
        // The guard makes repeated disconnects, or a disconnect before any solar stream exists, do
        // nothing.
        if (connectionSubscription != null && !connectionSubscription!!.isDisposed) {
            connectionSubscription!!.dispose()
        }
    }

    private fun onConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            subscribeToConnection()
        }
    }

    private fun updateDonutState(state: ShowDetailedSolarView?) {
        // Before availability is known, the user's state is forwarded unchanged; after that, the
        // selection is ANDed with availability. Example: selected true and available false publish
        // false, and only if the current published selection differs.
        donutAvailable.value?.let {
            val ds = ShowDetailedSolarView(state!!.isSelected && it, state.animateTransition)
            if (_donutStateLive.value?.isSelected != ds.isSelected) {
                _donutStateLive.value = ds
            }
        } ?: run {
            _donutStateLive.setValue(state)
        }
    }

    private fun updateDonutAvailable(isDonutViewAvailable: Boolean?) {
        _donutState.value?.let {
            // Re-applies the user's choice whenever availability changes, always with animation;
            // nothing happens until a user state exists.
            val selected = it.isSelected && isDonutViewAvailable!!
            if (_donutStateLive.value?.isSelected != selected) {
                _donutStateLive.setValue(ShowDetailedSolarView(selected, true))
            }
        }
    }

    fun toggleDonut() {
        _donutState.value?.let {
            // Does nothing until onConnected or setDonutEnabled has set a state.
            setDonutEnabled(it.isSelected.not())
        }
    }

    override fun onCleared() {
        // Solar updates are stopped only for devices that support them, matching onConnected,
        // which only starts them there.
        if (connectionManager.isSolarChargingSupported()) {
            connectionManager.stopSolarDataUpdates()
            stopSolarUpdates()
        }
        disposables.clear()
    }

    /**
     * Refresh donut current state
     */
    fun refreshDonut() {
        // Changes the current published object in place without emitting, so observers see the
        // flag only on their next read of the value.
        _donutStateLive.value?.animateTransition = false
    }
}
