/*
 * Maps an EQ step integer to an entry. The values are zero-based, so STEP_1 is 0.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class EqStep(val value: Int) {
    STEP_1(0x00),
    STEP_2(0x01),
    STEP_3(0x02);

    companion object {
        /**
         * This is a linear search that returns null for unknown values, for example 3.
         */
        fun fromValue(value: Int): EqStep? {
            return values().find { it.value == value }
        }
    }
}
