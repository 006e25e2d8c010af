/*
 * Hex rendering of byte arrays for log lines.
 */
package utils

object HexUtils {
    fun toHexString(bytes: ByteArray): String = util.ByteFormatter.toHexString(bytes)
}

object HexFormatter {
    fun format(bytes: ByteArray): String = util.ByteFormatter.toHexString(bytes)
}
