/*
 * Converts between a two-byte little-endian bit field and UISoundsData, with one Boolean per
 * UISoundItem bit. decode builds the field from both bytes and tests each item's mask. encode ORs
 * each flag in at its item's shift and splits the result back into low and high bytes, so both
 * directions depend on the same bit numbering.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import timber.log.Timber

object UISoundsDataProcessor {

    private const val PAYLOAD_LENGTH = 2
    /**
     * All twelve item bits, 0 to 11, set; encode compares against it.
     */
    private const val ALL_SET_MASK = 0xFFF


    private fun isValidPayload(data: ByteArray): Boolean {
        // Only exactly two bytes are accepted; a shorter or longer payload makes decode fall back
        // to all-false defaults.
        return data.isNotEmpty() && data.size == PAYLOAD_LENGTH
    }

    private fun hasFlag(value: Int, mask: Int): Boolean = (value and mask) == mask

    private fun toShiftedBit(flag: Boolean, shift: Int): Int = (if (flag) 1 else 0) shl shift

    /**
     * Function to convert a UINT16 byte array to UISoundsData
     */
    fun decode(data: ByteArray): UISoundsData {
        return if (isValidPayload(data)) {
            // Low byte first: bytes 0x05, 0x01 give 0x0105, so UI_SOUNDS, AUDIO_PLAYBACK and ANC
            // are on.
            val flags = (data[0].toInt() and 0xFF) or ((data[1].toInt() and 0xFF) shl 8)

            UISoundsData(
                uiSounds = hasFlag(flags, UISoundItem.UI_SOUNDS.mask),
                connection = hasFlag(flags, UISoundItem.CONNECTION.mask),
                audioPlayback = hasFlag(flags, UISoundItem.AUDIO_PLAYBACK.mask),
                volume = hasFlag(flags, UISoundItem.VOLUME.mask),
                callHandling = hasFlag(flags, UISoundItem.CALL_HANDLING.mask),
                charging = hasFlag(flags, UISoundItem.CHARGING.mask),
                actionButton = hasFlag(flags, UISoundItem.ACTION_BUTTON.mask),
                voicePrompts = hasFlag(flags, UISoundItem.VOICE_PROMPTS.mask),
                anc = hasFlag(flags, UISoundItem.ANC.mask),
                batteryLevel = hasFlag(flags, UISoundItem.BATTERY_LEVEL.mask),
                touchControl = hasFlag(flags, UISoundItem.TOUCH_CONTROL.mask),
                wearDetect = hasFlag(flags, UISoundItem.WEAR_DETECT.mask),
            )
        } else {
            Timber.d("byteArrayToUISoundsData: data not valid, return default false values")
            UISoundsData()
        }
    }

    fun encode(data: UISoundsData): ByteArray {
        var flags = 0

        flags = flags or toShiftedBit(data.uiSounds, UISoundItem.UI_SOUNDS.shift)
        flags = flags or toShiftedBit(data.connection, UISoundItem.CONNECTION.shift)
        flags = flags or toShiftedBit(data.audioPlayback, UISoundItem.AUDIO_PLAYBACK.shift)
        flags = flags or toShiftedBit(data.volume, UISoundItem.VOLUME.shift)
        flags = flags or toShiftedBit(data.callHandling, UISoundItem.CALL_HANDLING.shift)
        flags = flags or toShiftedBit(data.charging, UISoundItem.CHARGING.shift)
        flags = flags or toShiftedBit(data.actionButton, UISoundItem.ACTION_BUTTON.shift)
        flags = flags or toShiftedBit(data.voicePrompts, UISoundItem.VOICE_PROMPTS.shift)
        flags = flags or toShiftedBit(data.anc, UISoundItem.ANC.shift)
        flags = flags or toShiftedBit(data.batteryLevel, UISoundItem.BATTERY_LEVEL.shift)
        flags = flags or toShiftedBit(data.touchControl, UISoundItem.TOUCH_CONTROL.shift)
        flags = flags or toShiftedBit(data.wearDetect, UISoundItem.WEAR_DETECT.shift)

        // The low byte holds items 0 to 7 and the high byte items 8 to 11. When all twelve are
        // set, the high byte is sent as 0xFF instead of 0x0F, which decode still reads as all set
        // because it tests single bits.
        return byteArrayOf(
            (flags and 0xFF).toByte(),
            if (flags == ALL_SET_MASK) 0xFF.toByte() else (flags ushr 8).toByte(),
        )
    }

    private enum class UISoundItem(val shift: Int) {
        UI_SOUNDS(0),
        CONNECTION(1),
        AUDIO_PLAYBACK(2),
        VOLUME(3),
        CALL_HANDLING(4),
        CHARGING(5),
        ACTION_BUTTON(6),
        VOICE_PROMPTS(7),
        ANC(8),
        BATTERY_LEVEL(9),
        TOUCH_CONTROL(10),
        WEAR_DETECT(11);

        /**
         * Single-bit mask derived from shift; for example, WEAR_DETECT at shift 11 gives 0x800.
         */
        val mask: Int
            get() = 1 shl shift
    }
}
