/*
 * Translates the charging cable status reported over BLE into the app's charging state;
 * fromCableStatus maps only the two cable values, so it never returns UNKNOWN.
 */
package com.bramevel.adidasheadphones.model.battery

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ChargingCableStatus

enum class ChargingStatus {
    UNKNOWN,
    CONNECTED,
    NOT_CONNECTED;

    companion object {
        fun fromCableStatus(chargingCableStatus: ChargingCableStatus): ChargingStatus = when (chargingCableStatus) {
            ChargingCableStatus.NOT_CONNECTED -> NOT_CONNECTED
            ChargingCableStatus.CONNECTED -> CONNECTED
        }
    }
}
