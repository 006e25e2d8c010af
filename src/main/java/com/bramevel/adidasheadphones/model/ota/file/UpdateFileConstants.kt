/*
 * Sets OTA data chunk sizes for small and large device types and the MD5 read buffer size.
 */
package com.bramevel.adidasheadphones.model.ota.file

internal object UpdateFileConstants {
    private const val TAG = "UpdateFileManager"
    const val LARGE_CHUNK_SIZE = 64
    const val SMALL_CHUNK_SIZE = 51
    const val DEFAULT_CHUNK_SIZE = SMALL_CHUNK_SIZE
    const val READ_BUFFER_SIZE = 1024
}
