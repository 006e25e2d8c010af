/*
 * Builds the outgoing OTA packets and reads and writes integers in byte arrays. Most builders
 * return command id 1602 with an operation code and an empty payload, leaving OtaPacket.encode to
 * expand the operation into a three-byte header. The data, file and wrapped builders place that
 * header in the payload themselves. readInt, readLong and readShort combine up to 4, 8 or 2 bytes
 * into a number, big-endian unless reverse is set, and writeInt does the opposite into a target
 * array.
 */
package ota3

import java.io.File

class OtaPackets {

    companion object {
        /**
         * Three data bytes in the last packet give the payload 04 00 04 01 d0 d1 d2; the length
         * counts the flag byte too. Only the low 16 bits of data.size + 1 fit in the length field.
         */
        fun buildDataPacket(isLastPacket: Boolean, data: ByteArray): OtaPacket {
            // Upgrade data header: operation 4, the length that follows (flag and data), and
            // the last-packet flag.
            val header = byteArrayOf(4, ((data.size + 1) shr 8).toByte(), (data.size + 1).toByte(), if (isLastPacket) 1 else 0)
            val all = ByteArray(data.size + 4)
            header.copyInto(all, 0, 0, 4)
            data.copyInto(all, 4)
            // Because the payload is not empty, encode sends it as is and does not use the
            // operation 4.
            return OtaPacket(1602, all, 4)
        }

        fun buildFilePacket(file: File): OtaPacket {
            val someData = byteArrayOf(0)
            val someParsedData = ByteArray(7)
            // Upgrade header: operation 19 and the 4 bytes that follow.
            byteArrayOf(19, 0, 4).copyInto(someParsedData, 0, 0, 3)
            // Bytes 4–6 keep their zero from allocation, so the payload is 13 00 04 00 00 00 00.
            someData.copyInto(someParsedData, 3, 0, 1)
            return OtaPacket(1602, someParsedData, 19)
        }

        /**
         * This builder and the other 1602 builders with an empty payload encode as the operation
         * followed by two zeros; here that is 0E 00 00.
         */
        fun buildPostRebootCommitPacket(): OtaPacket {
            return OtaPacket(1602, byteArrayOf(), 14)
        }

        fun buildAbortPacket(): OtaPacket {
            return OtaPacket(1602, byteArrayOf(), 7)
        }

        fun readHeaderInt(data: ByteArray): Int {
            // The first 4 bytes, big-endian: 00 0A 06 42 gives 656962.
            return readInt(data, 0, 4, reverse = false)
        }

        fun readInt(
            source: ByteArray,
            offset: Int,
            length: Int,
            reverse: Boolean
        ): Int {
            var valueA = 0
            // Only the length is checked; an offset outside source throws from the array access. A
            // length of 0 runs no loop and returns 0, and a length of 4 can return a negative
            // number, since FF FF FF FF gives -1.
            if (length < 0 || length > 4) {
                throw IndexOutOfBoundsException("Length must be between 0 and 4")
            }

            var shift = (length - 1) * 8
            val endValue = offset + length

            if (!reverse) {
                var index = offset

                while (index < endValue) {
                    // The mask undoes sign extension, so the byte -1 becomes 255.
                    val value = source[index].toInt() and 0xFF
                    valueA = valueA or (value shl shift)
                    shift -= 8
                    index++
                }

                return valueA
            } else {
                // Reverse starts at the last byte and gives it the highest place, so 42 06 read
                // with reverse gives 0x0642, which is 1602.
                var index = endValue - 1

                if (offset <= index) {
                    // The loop test compares the index before it is decremented, so the byte at
                    // offset is still read before the loop stops.
                    do {
                        val value = source[index].toInt() and 0xFF
                        valueA = valueA or (value shl shift)
                        shift -= 8
                    } while (index-- != offset)
                }

                return valueA
            }
        }

        fun buildValidationPacket(): OtaPacket {
            return OtaPacket(1602, byteArrayOf(), 22)
        }

        fun readLeadingByte(data: ByteArray): Int {
            // Returns the first byte unsigned, from 0 to 255.
            return readInt(data, 0, 1, reverse = false)
        }

        fun buildPacket1602Op21(): OtaPacket {
            return OtaPacket(1602, byteArrayOf(), 21)
        }

        fun buildStartDataPacket(): OtaPacket {
            // Command 49155 has bit 15 set; its one-byte payload is sent as is by encode.
            return OtaPacket(49155, byteArrayOf(0), 0)
        }

        fun buildAcknowledgementPacket(): OtaPacket {
            // With operation 0 and an empty payload, encode sends only the 4-byte header.
            return OtaPacket(686, byteArrayOf(), 0)
        }

        fun buildRwcpPacket(isRwcpEnabled: Boolean): OtaPacket {
            return OtaPacket(558, byteArrayOf(), 0)
        }

        fun readLength(data: ByteArray): Int {
            // Bytes 4–7, big-endian; data must have at least 8 bytes.
            return readInt(data, 4, 4, reverse = false)
        }

        fun readStatusByte(data: ByteArray): Int {
            return readInt(data, 0, 1, reverse = false)
        }

        fun buildRebootPacket(): OtaPacket {
            return OtaPacket(1602, byteArrayOf(), 12)
        }

        fun buildCommitPacket(): OtaPacket {
            return OtaPacket(1602, byteArrayOf(), 16)
        }

        fun buildUpgradeStartPacket(): OtaPacket {
            return OtaPacket(1602, byteArrayOf(), 1)
        }

        fun readLeadingLong(data: ByteArray): Long {
            // Two bytes as a Long, so the result is from 0 to 65535 and never negative.
            return readLong(data, 0, 2, reverse = false)
        }

        fun readLong(
            source: ByteArray,
            offset: Int,
            length: Int,
            reverse: Boolean
        ): Long {
            var valueA = 0L
            if (length > 8 || length < 0) {
                throw IndexOutOfBoundsException("Length must be between 0 and 8")
            }

            var shift = (length - 1) * 8
            val endValue = offset + length

            if (!reverse) {
                var index = offset

                while (index < endValue) {
                    val value = source[index].toInt() and 0xFF
                    // Each byte is widened to Long before shifting; an Int shift of 32 or more
                    // would wrap the shift count and lose the high bytes of an 8-byte read.
                    valueA = valueA or (value.toLong() shl shift)
                    shift -= 8
                    index++
                }

                return valueA
            } else {
                var index = endValue - 1

                if (offset <= index) {
                    do {
                        val value = source[index].toInt() and 0xFF
                        valueA = valueA or (value.toLong() shl shift)
                        shift -= 8
                    } while (index-- != offset)
                }

                return valueA
            }
        }

        fun readShort(
            source: ByteArray,
            offset: Int,
            length: Int,
            reverse: Boolean
        ): Short {
            var valueA: Short = 0
            if (length < 0 || length > 2) {
                throw IndexOutOfBoundsException("Length must be between 0 and 2")
            }

            var shift = (length - 1) * 8
            val endValue = offset + length

            if (!reverse) {
                var index = offset

                while (index < endValue) {
                    val value = source[index].toInt() and 0xFF
                    // The value is built as an Int and then cut to a Short, so two bytes at 0x8000
                    // or above come out negative: FF FE gives -2.
                    valueA = ((value shl shift) or valueA.toInt()).toShort()
                    shift -= 8
                    index++
                }

                return valueA
            } else {
                var index = endValue - 1

                if (offset <= index) {
                    do {
                        val value = source[index].toInt() and 0xFF
                        valueA = ((value shl shift) or valueA.toInt()).toShort()
                        shift -= 8
                    } while (index-- != offset)
                }

                return valueA
            }
        }

        fun buildOtaCommand(
            commandID: Int,
            event: Int,
            data: ByteArray?
        ): OtaPacket {
            // The id must have bit 14 set: 16385 passes and 1602 throws.
            if (commandID and OTA_COMMAND_BASE != OTA_COMMAND_BASE) {
                throw IllegalStateException("Wrong OTA command")
            }

            // The payload is the event byte followed by data, or the event byte alone when data is
            // null. It is never empty, so encode ignores the operation.
            val packet = if (data != null) {
                ByteArray(1 + data.size).apply {
                    set(0, event.toByte())
                    data.copyInto(this, 1)
                }
            } else {
                byteArrayOf(event.toByte())
            }

            return OtaPacket(commandID, packet, OTA_COMMAND_BASE)
        }

        fun buildOtaWrapped(otaPacket: OtaPacket): OtaPacket {

            // Only the inner payload is carried, behind 1F 00 and a one-byte length. That byte
            // keeps only the low 8 bits, so a 300-byte payload is recorded as 44.
            val dataSize = 3

            val dataHeader = byteArrayOf(
                    31,
                    0,
                    otaPacket.payload.size.toByte()
            )

            val finalPayload = ByteArray(dataSize + otaPacket.payload.size + (0 - 0))

            dataHeader.copyInto(finalPayload)

            otaPacket.payload.copyInto(
                    finalPayload,
                    dataSize,
                    0,
                    otaPacket.payload.size
            )

            return OtaPacket(
                    1602,
                    finalPayload,
                    dataHeader[0].toInt()
            )
        }

        fun writeInt(
            data: Int,
            target: ByteArray,
            offset: Int,
            byteLength: Int,
            isLittleEndian: Boolean
        ) {
            var index: Int
            var shift: Int
            // Bits of data above byteLength are dropped: writing 70000 into 2 bytes big-endian
            // gives 11 70.
            if (byteLength < 0 || byteLength > 4) {
                throw IndexOutOfBoundsException("Length must be between 0 and 4")
            }

            if (target.size < offset + byteLength) {
                throw IndexOutOfBoundsException(
                    "The targeted location must be contained in the " +
                            "target array."
                )
            }

            index = 0
            shift = 0
            if (isLittleEndian) {
                var remaining = byteLength - 1

                while (remaining > -1) {
                    target[index + offset] =
                        (((0xFF shl shift) and data) shr shift).toByte()
                    shift += 8
                    remaining--
                    index++
                }
            } else {
                // The big-endian branch starts from the highest byte, so 1602 in 2 bytes is 06 42.
                shift = (byteLength - 1) * 8

                while (index < byteLength) {
                    target[index + offset] =
                        (((0xFF shl shift) and data) shr shift).toByte()
                    shift -= 8
                    ++index
                }
            }
        }
    }
}
