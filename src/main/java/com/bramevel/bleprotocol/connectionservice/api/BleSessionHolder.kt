/*
 * Process-wide holder for the current device and the one GATT handler all connection code shares.
 */
package com.bramevel.bleprotocol.connectionservice.api

import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

object BleSessionHolder {
    var currentDevice: BLEDevice? = null
    var gattHandler: GattHandler = GattHandler()
}
