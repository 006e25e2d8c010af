/*
 * Maps audio-source integers 0x00–0x06 to enum entries and back to bytes. fromValue returns null
 * for any value outside that range.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class AudioSource(val value: Int) {
    BLUETOOTH_CLASSIC(0x00),
    WIFI(0x01),
    AUX(0x02),
    RCA(0x03),
    OPTICAL(0x04),
    HDMI(0x05),
    BLE_AUDIO(0x06);

    fun toByte(): Byte = value.toByte()

    companion object {
        private val map = AudioSource.values().associateBy(AudioSource::value)
        fun fromValue(type: Int): AudioSource? = map[type]
    }
}
