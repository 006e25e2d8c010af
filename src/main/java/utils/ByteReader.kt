/*
 * Big-endian reads from byte arrays, as the solar characteristics send their 16-bit values.
 */
package utils

object ByteReader {
    /** The two bytes at index and index + 1, most significant first. */
    fun readShort(bytes: ByteArray, index: Int): Short =
        (((bytes[index].toInt() and 0xFF) shl 8) or (bytes[index + 1].toInt() and 0xFF)).toShort()
}

fun ByteArray.shortAt(index: Int): Short = ByteReader.readShort(this, index)

fun Int.isOdd(): Boolean = this % 2 != 0
