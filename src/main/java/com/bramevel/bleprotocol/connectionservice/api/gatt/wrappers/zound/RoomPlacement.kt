/*
 * Speaker placement choices as single-byte wire numbers 0 to 5. toByte is used for sending, and
 * fromValue gives null for any other number.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class RoomPlacement(val value: Int) {
    CLOSE_EDGE_WALL(0),
    CLOSE_EDGE_CORNER(1),
    CLOSE_EDGE_FREE(2),
    FAR_EDGE_WALL(3),
    FAR_EDGE_CORNER(4),
    FAR_EDGE_FREE(5);

    fun toByte() = value.toByte()

    companion object {
        private val map = values().associateBy { it.value }
        fun fromValue(type: Int) = map[type]
    }
}
