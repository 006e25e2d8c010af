/*
 * The GAIA protocol version a device speaks; value is the number the upload options take.
 */
package com.bramevel.bleprotocol.ota.gaia

enum class GaiaVersion(val value: Int) {
    V2(2),
    V3(3)
}
