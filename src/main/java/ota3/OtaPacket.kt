/*
 * Models one OTA packet as a 16-bit command id, a payload and an operation code, either parsed
 * from received bytes or built for sending. Parsing reads the command id from bytes 2–3 and uses
 * it to choose how many header bytes to strip and whether a status byte is read. encode does the
 * reverse for sending, writing the vendor id and command id before the payload.
 */
package ota3

class OtaPacket {
    val commandId: Int
    val payload: ByteArray
    val operation: Int

    /**
     * Expects at least 4 bytes, and at least 8 when the command id is 16387; shorter input makes
     * the header-stripping copies throw.
     */
    constructor(response: ByteArray) {
        commandId = readCommandId(response)
        payload = readPayload(response)
        operation = readStatus(response)
    }

    constructor(
        commandId: Int,
        payload: ByteArray,
        operation: Int
    ) {
        this.commandId = commandId
        this.payload = payload
        this.operation = operation
    }

    companion object Companion {
        private fun readPayload(response: ByteArray): ByteArray {
            // A command id with bit 15 set keeps everything after the 4-byte header, 16387 keeps
            // everything after 8 bytes, and any other id gets an empty payload; 16387 has bit 15
            // clear, so the branches never overlap.
            return if (readCommandId(response) and RESPONSE_FLAG == RESPONSE_FLAG) {
                stripFourByteHeader(response)
            } else if (readCommandId(response) == 16387) {
                stripEightByteHeader(response)
            } else ByteArray(0)
        }

        private fun stripFourByteHeaderCopy(response: ByteArray): ByteArray {
            // A response shorter than 4 bytes gives a negative size here and throws
            // NegativeArraySizeException.
            val copy = ByteArray(response.size - 4)
            response.copyInto(copy, 0, 0 + 4, 4 + copy.size)
            return copy
        }

        private fun stripFourByteHeader(response: ByteArray): ByteArray {
            return stripFourByteHeaderCopy(response)
        }

        private fun stripEightByteHeader(response: ByteArray): ByteArray {

            val copy = ByteArray(response.size + 0 - 4 - 4)

            response.copyInto(copy, 0, 0 + 8, 8 + copy.size)

            return copy
        }

        private fun readStatus(response: ByteArray): Int {
            return if (readCommandId(response) == 16387) {
                // The status byte is read signed, so 0xFF gives -1.
                response[5].toInt()
            } else 0
        }

        private fun readCommandId(response: ByteArray): Int {
            // Bytes 2–3, big-endian: [.., .., 0x06, 0x42] gives 1602.
            return OtaPackets.readInt(response, 2, 2, false)
        }

        fun encode(otaPacket: OtaPacket): ByteArray {
            val dataHeaderLength = 4
            // A packet built with an operation and no payload carries that operation as its
            // upgrade header: operation and a zero length.
            val payload = if (otaPacket.payload.isEmpty() && otaPacket.operation != 0) byteArrayOf(otaPacket.operation.toByte(), 0, 0) else otaPacket.payload

            // Layout: vendor id 10 as 00 0A, then the command id in two bytes, then the payload.
            // Command 1602 with operation 12 and no payload encodes as 00 0A 06 42 0C 00 00.
            val packet = ByteArray(dataHeaderLength + payload.size)

            OtaPackets.writeInt(
                VENDOR_ID,
                packet,
                0,
                2,
                isLittleEndian = false
            )

            OtaPackets.writeInt(
                otaPacket.commandId,
                packet,
                2,
                2,
                false
            )

            payload.copyInto(packet, dataHeaderLength, 0, payload.size)

            return packet
        }
    }
}
