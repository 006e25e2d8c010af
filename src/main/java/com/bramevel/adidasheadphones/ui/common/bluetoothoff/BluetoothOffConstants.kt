/*
 * Private log tag, visible only inside this file.
 */
package com.bramevel.adidasheadphones.ui.common.bluetoothoff

private const val TAG = "BluetoothOffActivity"
