/*
 * Private millisecond timeouts and a log tag, visible only within this file.
 */
package com.bramevel.adidasheadphones.model.ble.settings

private const val CONNECT_TIMEOUT_MS = 3000L
private const val COMMAND_TIMEOUT_MS = 3000L
private const val TRANSFER_TIMEOUT_MS = 20_000L
private const val TAG = "OTAController"
