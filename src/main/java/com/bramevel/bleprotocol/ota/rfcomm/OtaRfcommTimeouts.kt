/*
 * Declares a millisecond timeout constant visible only inside this file.
 */
package com.bramevel.bleprotocol.ota.rfcomm

private const val TIMEOUT_MS = 3000L
