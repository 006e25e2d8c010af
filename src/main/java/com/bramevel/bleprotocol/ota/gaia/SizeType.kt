/*
 * Lists the kinds of chunk size, each with a default read from ChunkSizeHolder once, when the enum
 * is first initialised. EXPECTED takes the last chunk size and the other three take the current
 * one, so later holder changes never reach these defaults.
 */
package com.bramevel.bleprotocol.ota.gaia

enum class SizeType(val default: Int) {
    /**
     * The expected mChunkSize expected to receive from the device.
     */
    EXPECTED(ChunkSizeHolder.lastChunkSize),
    /**
     * The mChunkSize successfully setup on the device.
     */
    SET(ChunkSizeHolder.chunkSize),
    /**
     * The mChunkSize available as returned by the device.
     */
    AVAILABLE(ChunkSizeHolder.chunkSize),
    /**
     * The mChunkSize default.
     */
    DEFAULT(ChunkSizeHolder.chunkSize);

    companion object {
        // Cached copy of values() so it is not re-created on every call.
        private val values = values()

        /**
         * Returns the one shared cached array rather than a fresh copy, so any change a caller
         * makes to it is seen by every other caller.
         */
        fun allValues(): Array<SizeType> {
            return values
        }
    }
}
