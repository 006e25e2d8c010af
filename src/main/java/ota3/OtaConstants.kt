/*
 * Declares the numeric layout of the OTA packet format: offsets and lengths of header fields,
 * byte-size helpers, the vendor id, the command base bit and the response flag.
 */
package ota3

private const val EVENT_LENGTH = 1
private const val STATUS_LENGTH = 1
private const val EVENT_DATA_OFFSET = 1
private const val VENDOR_ID_OFFSET = 0
private const val STATUS_OFFSET = 0
private const val EVENT_OFFSET = 0
private const val WRAPPER_COMMAND_OFFSET = 0
private const val WRAPPER_RESERVED_OFFSET = 1
private const val COMMAND_ID_LENGTH = 2
/**
 * Equals 16384, bit 14 of the 16-bit command id; buildOtaCommand rejects any command id without
 * this bit.
 */
const val OTA_COMMAND_BASE = 1 shl 14
private const val WRAPPER_HEADER_LENGTH = 3
const val BITS_PER_SHORT = 16
const val VENDOR_ID = 10

private const val HEADER_LENGTH = 4
private const val COMMAND_ID_OFFSET = 2
private const val BITS_PER_BYTE = 8

private const val STATUS_PAYLOAD_OFFSET = 8

private const val PAYLOAD_OFFSET = 4
private const val DATA_HEADER_LENGTH = 4
private const val COMMAND_ID_END = 4
private const val MAX_INT_BYTES = 4

private const val FILE_PACKET_LENGTH = 7
private const val NO_OPERATION = 0

/**
 * Bit 15 of the command id; OtaPacket treats a received packet with this bit set as a response
 * whose payload starts after the 4-byte header.
 */
const val RESPONSE_FLAG = 32768

/**
 * Equals 32767, the low 15 bits, which give the command id without the response flag.
 */
const val COMMAND_ID_MASK = RESPONSE_FLAG - 1

private const val BYTE_TRUE: Byte = 0x01
private const val BYTE_FALSE: Byte = 0x00
private const val WRAPPER_RESERVED_BYTE: Byte = 0x00

private const val BYTE_MASK = 255
