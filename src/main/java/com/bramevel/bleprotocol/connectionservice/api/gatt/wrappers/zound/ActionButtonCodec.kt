/*
 * Translates the action button characteristic between bytes and ABConfig. decode picks the layout
 * from the first byte: 0xFF marks scheme 2, with button and action counts in a header, while any
 * other value means scheme 1, with fixed five-byte records from the start. Both layouts share one
 * loop that reads a hardware button id and then its actions. encode writes the scheme 2 header
 * when the configuration carries scheme 2.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import timber.log.Timber

class ActionButtonCodec {
    companion object {
        private const val SCHEME_1_STRIDE = 5
        private const val SCHEME_2_FLAG = 0xFF.toByte()

        private const val SCHEME_2_OFFSET = 3
        private const val SCHEME_1_OFFSET = 0

        private const val SCHEME_2_BUTTONS_INDEX = 1
        private const val SCHEME_2_ACTIONS_INDEX = 2

        private const val SCHEME_1_ACTIONS = 4

        fun encode(data: ABConfig): ByteArray {
            // Every record gets the length taken from this last configuration's action count, so
            // all configurations are expected to carry the same number of actions.
            val config = data.abConfigs.last()
            val strideOffset = 1

            // stride (3): HW_BUTTON_A_INDEX|ACTION_1|ACTION_2
            // stride: HW_BUTTON_INDEX|ACTION_1|ACTION_2|ACTION_3|ACTION_4

            val stride = config.actions.size + strideOffset

            // Example: two buttons with four actions each give stride 5 and ten bytes, with button
            // ids at indexes 0 and 5.
            val records = ByteArray(data.abConfigs.size * stride).apply {
                data.abConfigs.forEachIndexed { index, conf ->
                    val offset = index * stride
                    this[offset] = conf.hardwareButton.id.toByte()

                    conf.actions.forEachIndexed { actionIndex, actionId ->
                        this[actionIndex + offset + strideOffset] = actionId.toByte()
                    }
                }
            }
            return when (data.scheme) {
                ActionButtonScheme.SCHEME_2 ->
                    byteArrayOf(SCHEME_2_FLAG, data.abConfigs.size.toByte(), config.actions.size.toByte()) + records
                ActionButtonScheme.SCHEME_1 -> records
            }
        }

        fun decode(data: ByteArray): ABConfig {
            // Reading the first byte means decode expects at least one byte.
            val buttonScheme = if (data[0] == SCHEME_2_FLAG) {
                ActionButtonScheme.SCHEME_2
            } else {
                ActionButtonScheme.SCHEME_1
            }

            // button count, action count, starting offset

            val (numberOfButtons, numberOfActions, startingIndex) = when (buttonScheme) {
                ActionButtonScheme.SCHEME_1 -> Triple(
                    data.size / SCHEME_1_STRIDE, // Divide by sum of HW ACTION_BUTTON_INDEX + *ACTIONS
                    SCHEME_1_ACTIONS, // Actions are always 4 in scheme 1
                    SCHEME_1_OFFSET // We start reading at position 0
                )

                ActionButtonScheme.SCHEME_2 -> Triple(
                    data[SCHEME_2_BUTTONS_INDEX].toInt(), // Number of buttons at index 1
                    data[SCHEME_2_ACTIONS_INDEX].toInt(), // Number of actions at index 2
                    SCHEME_2_OFFSET // We start at offset 2 + 1 in scheme 2

                )
            }

            Timber.i("Number of buttons $numberOfButtons, Number of actions $numberOfActions, Starting offset: $startingIndex")

            return fun(): ABConfig {
                // A set, so identical button configurations collapse into one entry.
                val configs = mutableSetOf<ButtonConfiguration>()

                var nextButtonIndex = startingIndex

                // Each pass reads an id byte and the numberOfActions bytes after it, then advances
                // by numberOfActions + 1. With nine bytes starting FF, 2, 2, the ids sit at
                // indexes 3 and 6 and the loop ends at 9.
                while (data.size > nextButtonIndex) {
                    configs.add(
                        ButtonConfiguration(
                            ABUtils.ABNumber.fromId(data[nextButtonIndex].toInt()),
                            (1..numberOfActions).map {
                                ABUtils.toActionId(
                                    data[it + nextButtonIndex]
                                )
                            }
                        )
                    )

                    // Move to the next button index
                    nextButtonIndex += numberOfActions + 1 // +1 for hardware button id
                }

                return ABConfig(configs, buttonScheme)
            }()
        }
    }
}
