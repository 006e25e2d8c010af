/*
 * Renders an OTA packet's bytes for the log.
 */
package app.version

import util.ByteUtils

object OtaPacketFormatter {
    fun format(bytes: ByteArray): String = ByteUtils.toHex(bytes)
}
