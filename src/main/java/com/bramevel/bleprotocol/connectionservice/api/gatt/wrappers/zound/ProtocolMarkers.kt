/*
 * Framing constants: bracket start and end bytes and a fixed packet length.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

object ProtocolMarkers {
    const val START_MARKER: Byte = 0x5B // [
    const val END_MARKER: Byte = 0x5D // ]
    const val PACKET_SIZE = 9
}
