/*
 * Converts the device's button-gesture and action bytes to enums and back. Helpers check whether a
 * configuration uses the custom 0x80–0x82 actions.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

class ABUtils {

    /**
     * The wire byte is the declaration position, so entries must not be reordered.
     */
    enum class GestureType {
        SINGLE_PRESS,
        DOUBLE_PRESS,
        TRIPLE_PRESS,
        LONG_PRESS,
        VERY_LONG_PRESS,
        NOT_DEFINED;

        /**
         * Gives SINGLE_PRESS 0 through VERY_LONG_PRESS 4, matching toGestureType. NOT_DEFINED
         * gives 5, which toGestureType maps back to NOT_DEFINED.
         */
        fun toByte(): Byte = ordinal.toByte()
    }

    enum class ActionId(val action: Int) {
        NO_ACTION(0),
        DEFAULT_VA(1),
        GOOGLE_VA(2),
        EQUALIZER_PRESETS(3),
        ANC_PBO_TRA(4),
        ANC_PBO_TRA_NC(5),
        ANC_TRA_NC(6),
        ANC_PBO_NC(7),
        EQUALIZER_SLOTS(8),
        SPOTIFY_TAP_GO(9),
        VOLUME_UP(10),
        VOLUME_DOWN(11),
        PLAY_PAUSE_ANSWER_END_CALL(12),
        SKIP_FORWARD_REJECT_CALL(13),
        SKIP_BACK(14),
        REJECT_CALL(15),
        TOGGLE_EQ_SLOTS(16),
        SOLAR_CHARGING_CHECK(0), // has the same value as NO_ACTION
        CUSTOM_SPOTIFY_PLAYLIST(0x80),
        CUSTOM_SPOTIFY_ARTIST(0x81),
        CUSTOM_SPOTIFY_ALBUM(0x82),
        CUSTOM_ADIDAS_RUNNING_START_STOP(0x85),
        CUSTOM_ADIDAS_RUNNING_PAUSE_RESUME(0x87);

        /**
         * Values above 127 wrap to negative bytes. For example, 0x87 becomes -121, and
         * toActionId(-121) maps back to CUSTOM_ADIDAS_RUNNING_PAUSE_RESUME.
         */
        fun toByte(): Byte = action.toByte()

    }

    enum class ABNumber(val id: Int ) {
        NOT_SUPPORTED(-1),
        FIRST(0),
        SECOND(1);

        companion object {
            /**
             * Any id other than 0 or 1, including -1, yields NOT_SUPPORTED.
             */
            fun fromId(value: Int): ABNumber {
                return values().firstOrNull { it.id == value } ?: ABNumber.NOT_SUPPORTED
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Both 0 and every unlisted byte map to NO_ACTION, so this never returns
         * SOLAR_CHARGING_CHECK.
         */
        fun toActionId(b:Byte):ActionId {
            return when (b) {
                0x00.toByte() -> ActionId.NO_ACTION
                1.toByte() -> ActionId.DEFAULT_VA
                2.toByte() -> ActionId.GOOGLE_VA
                3.toByte() -> ActionId.EQUALIZER_PRESETS
                4.toByte() -> ActionId.ANC_PBO_TRA
                5.toByte() -> ActionId.ANC_PBO_TRA_NC
                6.toByte() -> ActionId.ANC_TRA_NC
                7.toByte() -> ActionId.ANC_PBO_NC
                8.toByte() -> ActionId.EQUALIZER_SLOTS
                9.toByte() -> ActionId.SPOTIFY_TAP_GO
                10.toByte() -> ActionId.VOLUME_UP
                11.toByte() -> ActionId.VOLUME_DOWN
                12.toByte() -> ActionId.PLAY_PAUSE_ANSWER_END_CALL
                13.toByte() -> ActionId.SKIP_FORWARD_REJECT_CALL
                14.toByte() -> ActionId.SKIP_BACK
                15.toByte() -> ActionId.REJECT_CALL
                16.toByte() -> ActionId.TOGGLE_EQ_SLOTS
                // 0x80.toByte() is -128, so this branch matches a raw signed byte of -128.
                0x80.toByte() -> ActionId.CUSTOM_SPOTIFY_PLAYLIST
                0x81.toByte() -> ActionId.CUSTOM_SPOTIFY_ARTIST
                0x82.toByte() -> ActionId.CUSTOM_SPOTIFY_ALBUM
                0x85.toByte() -> ActionId.CUSTOM_ADIDAS_RUNNING_START_STOP
                0x87.toByte() -> ActionId.CUSTOM_ADIDAS_RUNNING_PAUSE_RESUME
                else -> ActionId.NO_ACTION
            }
        }

        /**
         * Bytes 0 to 4 map to the gestures in order, and any other byte maps to NOT_DEFINED.
         */
        fun toGestureType(b: Byte): GestureType {
            return when(b) {
                0.toByte() -> GestureType.SINGLE_PRESS
                1.toByte() -> GestureType.DOUBLE_PRESS
                2.toByte() -> GestureType.TRIPLE_PRESS
                3.toByte() -> GestureType.LONG_PRESS
                4.toByte() -> GestureType.VERY_LONG_PRESS
                else -> GestureType.NOT_DEFINED
            }
        }

        fun isCustomSpotify(actionId: ActionId): Boolean {
            return actionId == ActionId.CUSTOM_SPOTIFY_PLAYLIST
                    || actionId == ActionId.CUSTOM_SPOTIFY_ARTIST
                    || actionId == ActionId.CUSTOM_SPOTIFY_ALBUM
        }

        /**
         * Returns true as soon as any action list in any config holds one of the three custom
         * 0x80–0x82 actions. An empty configs list gives false.
         */
        fun hasCustomSpotifyAction(abConfig: ABConfig): Boolean {
            return abConfig.abConfigs.map { it.actions }
                .any { actionList -> actionList.any{ action -> isCustomSpotify(action) } }
        }
    }
}
