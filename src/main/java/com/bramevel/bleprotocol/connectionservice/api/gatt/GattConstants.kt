/*
 * Holds the UUID suffixes and request limits for BLE work, plus a descriptor UUID that is built
 * once through GattHandler when the object is first used.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt

import java.util.UUID

/**
 * Constants for BLE operations.
 */
object GattConstants {
    // UUID suffixes
    const val BLUETOOTH_SUFFIX = "-0000-1000-8000-00805f9b34fb"
    const val VENDOR_SUFFIX = "-1337-1dea-feed-c0ffee70c0de"
    const val CUSTOM_SUFFIX = "-d102-11e1-9b23-00025b00a5a5"

    private const val RETRY_LIMIT = 2
    private const val REQUEST_DELAY_MS = 500L
    private const val REQUEST_TIMEOUT_MS = 10000L
    private const val MAX_CONNECTIONS = 5
    private const val MAX_SERVICES = 6
    private const val COMMAND_SIZE = 13
    private const val STATUS_SIZE = 14
    private const val MTU_SIZE = 185

    /**
     * Short ID 2902 is the standard Client Characteristic Configuration descriptor.
     */
    val descriptorUuid: UUID = GattHandler.standardUuid("2902")
}
