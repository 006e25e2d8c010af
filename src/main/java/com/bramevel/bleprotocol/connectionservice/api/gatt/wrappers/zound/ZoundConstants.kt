/*
 * Holds one private version constant, readable only inside this object.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

object ZoundConstants {
    private const val VERSION = 1
}
