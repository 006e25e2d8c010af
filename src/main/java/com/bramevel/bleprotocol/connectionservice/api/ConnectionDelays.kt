/*
 * Millisecond delays for postponed reconnection scheduling and connecting after a scan match.
 */
package com.bramevel.bleprotocol.connectionservice.api

const val RECONNECT_DELAY_MS = 30000L
const val CONNECT_DELAY_MS = 500L
