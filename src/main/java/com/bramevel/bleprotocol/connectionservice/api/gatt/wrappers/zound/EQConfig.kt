/*
 * Five equalizer band levels; toArray returns them bass first, treble last.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

data class EQConfig(
    val bass: Int,
    val low: Int,
    val mid: Int,
    val upper: Int,
    val treble: Int,
) {
    fun toArray() = arrayOf(bass, low, mid, upper, treble)
}
