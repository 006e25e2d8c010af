/*
 * Hex rendering of byte arrays for log lines.
 */
package util

object ByteFormatter {
    /** "0A FF" for [0x0A, 0xFF]; "null" for null. */
    fun toHexString(bytes: ByteArray?): String = bytes?.let { ByteUtils.toHex(it) } ?: "null"
}
