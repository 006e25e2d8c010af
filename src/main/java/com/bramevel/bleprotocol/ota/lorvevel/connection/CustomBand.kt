/*
 * Holds one band's frequency, optional fixed gain, Q value and band type.
 */
package com.bramevel.bleprotocol.ota.lorvevel.connection

data class CustomBand(val frequency: Int, val fixedGain: Float?, val qValue: Float, val bandType: Int)
