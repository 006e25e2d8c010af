/*
 * Reports charging status for the selected device, using live streams only when a feature bit is
 * set.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import android.content.Context
import com.bramevel.adidasheadphones.model.battery.ChargingStatus
import com.bramevel.adidasheadphones.model.common.BatteryInfoProvider
import io.reactivex.z_2

internal class ChargingSettingsController(
    context: Context,
) : BatteryInfoProvider(context) {

    // Feature flag bit checked on the selected device
    fun isChargingFeatureSupported(): Boolean = deviceHelper.isFeatureEnabled(1099511627776L)

    fun observeChargingStatus(): z_2<ChargingStatus> {
        // Both cable status and status events go to z_2.B3 and are converted with
        // ChargingStatus.fromChargingStatus; either source is null if the service or wrapper is
        // missing.
        return when (isChargingFeatureSupported()) {
            true -> z_2.B3(
                deviceHelper.bleService?.getWrapper()?.observeChargingCableStatus(),
                deviceHelper.bleService?.getWrapper()?.observeChargingStatusEvents(),
            ).x3 { ChargingStatus.fromChargingStatus(it) }
            // Unsupported devices get UNKNOWN through z_2.j3 instead of a device stream.
            false -> z_2.j3(ChargingStatus.UNKNOWN)
        }
    }

    fun requestChargingInfo() = deviceHelper.bleService
        ?.getWrapper()
        ?.requestChargingInfoUpdate()
}
