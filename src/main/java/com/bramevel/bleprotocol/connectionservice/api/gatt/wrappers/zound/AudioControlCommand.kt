/*
 * Maps playback command integers to enum entries. fromValue returns null for any unknown integer,
 * for example 4.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class AudioControlCommand(val value: Int) {
    PAUSE(0),
    PLAY(1),
    PREV(2),
    NEXT(3);

    companion object {
        private val valueMap = AudioControlCommand.values().associateBy(AudioControlCommand::value)
        fun fromValue(givenValue: Int): AudioControlCommand? = valueMap[givenValue]
    }
}
