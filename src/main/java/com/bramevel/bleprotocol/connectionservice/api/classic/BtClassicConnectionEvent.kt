/*
 * Pairs a device address with whether its link is connected.
 */
package com.bramevel.bleprotocol.connectionservice.api.classic

data class BtClassicConnectionEvent(val address: String, val connectionState: Boolean)
