/*
 * Declares file-private constants: a timeout of 90000 and a retry limit of 3.
 */
package com.bramevel.bleprotocol.ota.lorvevel.connection

private const val TIMEOUT_MS = 90000
private const val MAX_RETRIES = 3
