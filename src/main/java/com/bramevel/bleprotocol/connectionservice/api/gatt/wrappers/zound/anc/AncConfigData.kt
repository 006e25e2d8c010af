/*
 * Maps the three ANC mode codes to enum constants; fromValue returns null for any unknown code.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.anc

enum class AncConfigData(val value: Int) {
    PLAYBACK_ONLY(0x00),
    CANCELLING(0x01),
    TRANSPARENCY(0x02);

    companion object {
        fun fromValue(value: Int): AncConfigData? =
                values().firstOrNull { it.value == value }
    }
}
