/*
 * Pairs a nullable Bluetooth device with a raw bond-state integer.
 */
package com.bramevel.bleprotocol.connectionservice.api.classic

import android.bluetooth.BluetoothDevice

data class DeviceBondEvent(val device: BluetoothDevice?, val bondState: Int)
