/*
 * Scales EQ band values up or down by a factor of ten between app values and EqConfig values.
 */
package com.bramevel.adidasheadphones.model.ble.settings

import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EQConfig as EqConfig

internal class Scaler {

    companion object {
        private const val SCALE_FACTOR = 10

        @JvmStatic
        fun divideValues(values: IntArray): IntArray {
            // Edits the passed array in place and returns that same array, so the caller's input
            // is changed.
            values.indices.forEach { index ->
                values[index] = values[index].div(SCALE_FACTOR)
            }
            return values
        }

        @JvmStatic
        fun multiplyValues(values: IntArray): IntArray {
            values.indices.forEach { index ->
                values[index] = values[index].times(SCALE_FACTOR)
            }
            return values
        }

        /**
         * A round trip loses remainders: 25 divided gives 2, and multiplied back gives 20.
         */
        @JvmStatic
        fun toScaledValues(eqConfig: EqConfig): IntArray = multiplyValues(eqConfig.toArray().toIntArray())
    }
}
