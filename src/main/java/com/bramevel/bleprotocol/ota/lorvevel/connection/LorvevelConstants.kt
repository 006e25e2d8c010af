/*
 * SERVICE_UUID is the UUID that LorvevelController.connect hands to the connector.
 */
package com.bramevel.bleprotocol.ota.lorvevel.connection

import java.util.UUID

private const val EQ_CATEGORY_ID = 101
private const val CONNECT_TIMEOUT_MS = 1500L
val SERVICE_UUID: UUID = UUID.fromString("00000000-0000-0000-0099-AABBCCDDEEFF")
