/*
 * Links the eco charging switch to the headset's GATT service. When the controller reports the
 * service connected, it subscribes to eco charging config updates and issues a read so the current
 * value arrives, mapping each update to a Boolean in LiveData. Writes update the LiveData at once,
 * then send the matching config to the device. All subscriptions share one CompositeDisposable
 * that is released in onCleared.
 */
package com.bramevel.adidasheadphones.ui.settings.ecocharging.viewmodels

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import connection.BleConnectionController
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EcoChargingConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EcoChargingState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable

@StabilityInferred(parameters = 0)
class EcoChargingViewModel(context: Application) : AndroidViewModel(context) {
    private val serviceConnection = BleConnectionController(context)
    private val disposables = CompositeDisposable()
    private val ecoConfigSubscription = SerialDisposable().also { disposables.add(it) }
    /**
     * Stays empty until the device reports its config or the user toggles the switch, so observers
     * receive nothing before then.
     */
    private val ecoChargingEnabled = MutableLiveData<Boolean>()

    init {
        disposables.add(
            serviceConnection
                .observeServiceStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onServiceConnectionChanged)
        )
    }

    private fun onServiceConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            observeEcoChargingState()
        }
    }

    private fun observeEcoChargingState() {
        // If the service or its gatt wrapper is null, nothing is subscribed and the read below is
        // skipped too.
        serviceConnection.getService()?.getGattWrapper()
            ?.observeEcoChargingConfigState()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::onEcoChargingStateChanged)
            ?.let { ecoConfigSubscription.set(it) }
        // Ask the device for its current eco charging state
        serviceConnection.getService()?.getGattWrapper()?.readEcoChargingConfig()
    }

    private fun onEcoChargingStateChanged(ecoChargingState: EcoChargingConfig) {
        // Only LEGACY counts as enabled; DISABLED and any other state become false.
        ecoChargingEnabled.value = ecoChargingState.state == EcoChargingState.LEGACY
    }

    override fun onCleared() {
        super.onCleared()

        disposables.clear()
    }

    fun getEcoChargingEnabled(): LiveData<Boolean> = ecoChargingEnabled

    fun setEcoChargingEnabled(value: Boolean) {
        ecoChargingEnabled.value = value

        // true maps to LEGACY and false maps to DISABLED, the same pairing that
        // onEcoChargingStateChanged uses when reading.
        val ecoState = if (value) EcoChargingState.LEGACY else EcoChargingState.DISABLED
        serviceConnection.getService()?.getGattWrapper()?.writeEcoChargingConfig(EcoChargingConfig(ecoState, null))
    }
}
