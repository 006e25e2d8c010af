/*
 * Integer cable states: off is 0, on is 1, and unknown is -1.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

object CableStatusConstants {
    const val STATE_OFF = 0
    const val STATE_ON = 1
    const val STATE_UNKNOWN = -1
}
