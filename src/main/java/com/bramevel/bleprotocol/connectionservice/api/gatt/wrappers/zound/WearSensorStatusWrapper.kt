/*
 * Decodes the wear sensor status from its first byte, read as unsigned, into a sensor count and
 * the on-ear state of each side, using masks from WearSensorStatusItem; an empty payload reads as
 * no sensors.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

internal class WearSensorStatusWrapper(
    gattHandler: GattHandler
) : SampledCharacteristic<WearSensorStatus>(
    bleCharacteristic = BLECharacteristic.WEAR_SENSOR_STATUS,
    gattHandler = gattHandler
) {
    /**
     * True only when every bit of mask is set, because the infix and binds tighter than ==, so the
     * masked bits are compared with the mask.
     */
    private fun isMaskSet(flags: Int, mask: Int): Boolean { return flags and mask == mask }

    override fun parseValue(data: ByteArray): WearSensorStatus {
        val dataInt = data.firstOrNull()?.toInt()?.and(0xFF) ?: 0
        return WearSensorStatus(
            sensorsNumber = dataInt and WearSensorStatusItem.SENSORS_NBR.mask,
            rightOnEar = isMaskSet(dataInt,WearSensorStatusItem.RIGHT_SENSOR_ON_EAR.mask),
            leftOnEar = isMaskSet(dataInt,WearSensorStatusItem.LEFT_SENSOR_ON_EAR.mask)
        )
    }
}
