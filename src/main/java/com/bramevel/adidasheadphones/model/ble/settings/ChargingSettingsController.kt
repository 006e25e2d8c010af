/*
 * Reports charging status for the selected device, using live streams only when a feature bit is
 * set.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import android.content.Context
import com.bramevel.adidasheadphones.model.battery.ChargingStatus
import com.bramevel.adidasheadphones.model.common.BatteryInfoProvider
import io.reactivex.Observable

internal class ChargingSettingsController(
    context: Context,
) : BatteryInfoProvider(context) {

    // Feature flag bit checked on the selected device
    fun isChargingFeatureSupported(): Boolean = deviceHelper.isFeatureSupported(1099511627776L)

    fun observeChargingStatus(): Observable<ChargingStatus> {
        // Both cable status and status events go to Observable.merge and are converted with
        // ChargingStatus.fromCableStatus; if the service or wrapper is missing, UNKNOWN is
        // emitted instead.
        return when (isChargingFeatureSupported()) {
            true -> deviceHelper.getService()?.getGattWrapper()?.let { wrapper ->
                Observable.merge(
                    wrapper.observeChargingCableStatus(),
                    wrapper.observeChargingCableStatusState(),
                ).map { ChargingStatus.fromCableStatus(it) }
            } ?: Observable.just(ChargingStatus.UNKNOWN)
            // Unsupported devices get UNKNOWN through Observable.just instead of a device stream.
            false -> Observable.just(ChargingStatus.UNKNOWN)
        }
    }

    // Turns on the cable's notifications (observeChargingCableStatus) and reads its current state.
    fun requestChargingInfo() = deviceHelper.getService()
        ?.getGattWrapper()
        ?.run { enableChargingCableStatusOn(); resetChargingCableStatus() }
}
