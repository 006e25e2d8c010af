/*
 * Holds the shared defaults for the GATT wrappers: the sampling window length and a log tag.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers

const val DEFAULT_SAMPLE_TIME: Long = 100
const val TAG: String = "BaseCharacteristic"
