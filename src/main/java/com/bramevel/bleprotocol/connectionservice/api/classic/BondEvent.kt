/*
 * Pairs a device address string with a raw bond-state integer.
 */
package com.bramevel.bleprotocol.connectionservice.api.classic

data class BondEvent(val address: String, val bondState: Int)
