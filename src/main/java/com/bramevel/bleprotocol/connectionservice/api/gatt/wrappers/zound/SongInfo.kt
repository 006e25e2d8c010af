/*
 * Parses a now-playing payload into a title and an artist when the object is built. For payloads
 * of nine bytes or more, a leading byte 91 and a trailing byte 93 are removed first. Two strings
 * are then read one after another, and each read advances the shared offset cursor. If a short or
 * damaged payload causes an IndexOutOfBoundsException, it is caught and logged, and any field not
 * yet read stays unset.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import java.nio.ByteBuffer

import timber.log.Timber

class SongInfo(
  var data: ByteArray
) {
  private var offset = 0

  var title: String? = null
  var artist: String? = null
  var album: String? = null
  var duration: Long = 0L

  private val unknownValues = listOf("0 not provided", "not provided")

  private fun filterPlaceholder(str: String): String =
    if (unknownValues.any { it.equals(str, ignoreCase = true) }) "" else str

  private fun sliceBuffer(
    size: Int,
    offset: Int
  ): ByteBuffer {
    val buff = ByteArray(size)
    System.arraycopy(data, offset, buff, 0, size)
    return ByteBuffer.wrap(buff)
  }

  private fun readString(): String =
    if (offset > data.size) {
      ""
    } else {
      // the 2-byte string length sits 6 bytes past the current offset
      offset += LENGTH_SIZE
      offset += 2
      // The length is a big-endian signed short. For example, if bytes 6 and 7 are 0x00 0x05, the
      // string is the five bytes at 8..12, and offset ends at 13 ready for the artist.
      val strLen =
        sliceBuffer(2, offset).short.toInt()
      offset += 2
      String(
        ByteArray(strLen).also {
          System.arraycopy(data, offset, it, 0, strLen)
        },
        Charsets.UTF_8
      ).trim().also { offset += strLen }
    }

  private fun stripBrackets() {
    if (data.first().toInt() == 91) {
      data = data.drop(1).toByteArray()
    }

    if (data.last().toInt() == 93) {
      data = data.dropLast(1).toByteArray()
    }
  }

  init {
    if (data.size >= 9) {
      stripBrackets()
      if (data.isNotEmpty()) {
        try {
          title = filterPlaceholder(readString())
          artist = readString()
        } catch (e: IndexOutOfBoundsException) {
          Timber.e(e, "Got corrupted song info data")
        } catch (e: NegativeArraySizeException) {
          Timber.e(e, "Got corrupted song info data")
        }
      }
    }
  }

  override fun toString(): String = title?.let { "$it by $artist" } ?: "not playing"

  private companion object {
    const val LENGTH_SIZE = 4
  }
}
