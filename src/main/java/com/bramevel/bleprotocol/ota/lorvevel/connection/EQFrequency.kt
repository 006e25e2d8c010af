/*
 * Centre frequencies in Hz of the five adjustable bands, matched exactly.
 */
package com.bramevel.bleprotocol.ota.lorvevel.connection

enum class EQFrequency(val frequency: Int) {
    BASS(220),
    LOW(400),
    MID(1000),
    UPPER(2500),
    HIGH(4500)
}
