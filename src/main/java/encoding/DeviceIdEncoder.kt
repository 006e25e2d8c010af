/*
 * Turns the six id bytes of an advertisement into the device id, written like a MAC address
 * (AA:BB:CC:DD:EE:FF), since the id is later used to reach the device over classic Bluetooth.
 */
package encoding

object DeviceIdEncoder {
    /** Upper-case hex, two digits per byte: [0x0A, 0xFF] gives "0AFF". */
    fun encode(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it.toInt() and 0xFF) }

    /** Puts a colon between each pair of hex digits: "0AFF" gives "0A:FF". */
    fun format(hex: String): String = hex.chunked(2).joinToString(":")
}
