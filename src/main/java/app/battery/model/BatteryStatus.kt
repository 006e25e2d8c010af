/*
 * Pairs a battery reading with its charging status; isConnected is true only for CONNECTED.
 */
package app.battery.model

import com.bramevel.adidasheadphones.model.battery.ChargingStatus

data class BatteryStatus(
    val battery: BatteryLevel,
    val chargingStatus: ChargingStatus,
) {
    val isConnected: Boolean
        get() = chargingStatus == ChargingStatus.CONNECTED
}
