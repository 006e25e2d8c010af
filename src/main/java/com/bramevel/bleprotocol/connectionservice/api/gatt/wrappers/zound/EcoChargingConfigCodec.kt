/*
 * Converts an EcoChargingConfig to and from the raw bytes of a characteristic value. A 1-byte
 * payload holds only the state, and a 7-byte payload adds six extended settings of one byte each.
 * Both functions live in the companion object, so callers use them without an instance.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

class EcoChargingConfigCodec {

    companion object {

        private const val SIMPLE_LENGTH = 1

        private const val EXTENDED_LENGTH = 7

        fun encode(data: EcoChargingConfig): ByteArray {

            val value: ByteArray =
                if (data.extendedConfig != null) ByteArray(EXTENDED_LENGTH)
                else ByteArray(SIMPLE_LENGTH)

            // Byte 0 is always the state. When extendedConfig is present but the state is not
            // EXTENDED, the array stays 7 bytes long and bytes 1 to 6 stay zero.
            value[0] = data.state.toByte()
            if (data.state == EcoChargingState.EXTENDED && data.extendedConfig != null) {
                // toByte keeps only the low 8 bits, so 200 is written as -56, and decode reads it
                // back as 200.
                value[1] = data.extendedConfig.chargeLevelLimit.toByte()
                value[2] = data.extendedConfig.chargeRate.toByte()
                value[3] = data.extendedConfig.chargeCondition.toByte()
                value[4] = data.extendedConfig.lowTempLimit.toByte()
                value[5] = data.extendedConfig.highTempLimit.toByte()
                value[6] = data.extendedConfig.smartCharging.toByte()
            }

            return value
        }

        fun decode(data: ByteArray): EcoChargingConfig {

            if (data.size == SIMPLE_LENGTH) {
                // If fromValue returns null for the state byte, this path falls back to DISABLED.
                val ecoState = EcoChargingState.fromValue(data[0].toUByte().toInt()) ?: EcoChargingState.DISABLED
                return EcoChargingConfig(ecoState, null)
            }

            // Any length other than 1 or 7, including empty, yields DISABLED with no extended
            // settings.
            if (data.size != EXTENDED_LENGTH) {
                return EcoChargingConfig(EcoChargingState.DISABLED, null)
            }

            // As in the 1-byte path, a null from fromValue falls back to DISABLED.
            val ecoState = EcoChargingState.fromValue(data[0].toUByte().toInt()) ?: EcoChargingState.DISABLED
            val chargeLevelLimit = data[1].toUByte().toInt()
            val chargeRate = data[2].toUByte().toInt()
            val chargeCondition = data[3].toUByte().toInt()
            // The temperature limits are read as signed bytes, so 0xF6 becomes -10, while the
            // other fields are read unsigned as 0 to 255.
            val lowTempLimit = data[4].toInt()
            val highTempLimit = data[5].toInt()
            val smartCharging = data[6].toUByte().toInt()
            val config = EcoChargingExtendedConfig(
                chargeLevelLimit,
                chargeRate,
                chargeCondition,
                lowTempLimit,
                highTempLimit,
                smartCharging
            )

            return EcoChargingConfig(ecoState, config)
        }
    }
}
