/*
 * Keeps the headphones' eco charging config for the settings screen. When the connection service
 * reports connected, it subscribes to config updates from the gatt wrapper, requests the current
 * config and publishes each one through state. setChargeLimit turns a slider level into a preset,
 * applies it to the held config, republishes it and writes it to the device. All subscriptions are
 * gathered in disposables and released in onCleared.
 */
package com.bramevel.adidasheadphones.ui.settings.batterypreservation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EcoChargingConfig
import com.bramevel.uicomponents.batterypreservation.BatteryPreservationType
import connection.BleConnectionController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable

class BatteryPreservationViewModel(context: Application) : AndroidViewModel(context) {
  /**
   * Each view model gets its own connection controller.
   */
  private val connection = BleConnectionController(context)
  private val disposables = CompositeDisposable()
  private val ecoConfigSubscription = SerialDisposable().also { disposables.add(it) }
  private val stateData = MutableLiveData<EcoChargingConfig>()

  val state: LiveData<EcoChargingConfig> = stateData

  init {
    disposables.add(
        connection.observeServiceStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { serviceConnectionState -> onServiceConnectionChanged(serviceConnectionState) }
    )
  }

  private fun onServiceConnectionChanged(isConnected: Boolean) {
    // A disconnect does nothing, so the last config stays shown.
    if (isConnected) subscribeToEcoConfig()
  }

  private fun subscribeToEcoConfig() {
    connection.getService()?.getGattWrapper()
        ?.observeEcoChargingConfigState()
        ?.observeOn(AndroidSchedulers.mainThread())
        ?.subscribe { ecoConfig ->
                updateState(ecoConfig)
        }
        ?.let { ecoConfigSubscription.set(it) }

    connection.getService()?.getGattWrapper()?.requestEcoChargingConfig()
  }

  private fun updateState(config: EcoChargingConfig?) {
    stateData.setValue(config)
  }

  override fun onCleared() {
    super.onCleared()
    disposables.clear()
  }

  fun setChargeLimit(limit: Int) {
    // Nothing is written until a config has arrived or when the level matches no preset.
    val config = stateData.getValue() ?: return
    val type = BatteryPreservationType.fromLevel(limit) ?: return
    // This mutates the object already held in stateData, and republishing it makes observers
    // redraw with the new preset.
    BatteryPreservationMapper.applyTo(config, type)
    stateData.setValue(config)
    connection.getService()?.getGattWrapper()?.writeEcoChargingConfig(config)
  }
}
