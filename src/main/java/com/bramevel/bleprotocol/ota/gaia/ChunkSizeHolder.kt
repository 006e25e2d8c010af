/*
 * A single shared object, so every reader and writer in the process sees the same two sizes,
 * starting at 250 and -1.
 */
package com.bramevel.bleprotocol.ota.gaia

/**
 * Holder for the current chunk size and the last saved one.
 *
 * @property chunkSize - current chunk size
 * @property lastChunkSize - last saved chunk size
 */
object ChunkSizeHolder {
    @Suppress("MagicNumber")
    var chunkSize: Int = 250
    var lastChunkSize: Int = -1
}
