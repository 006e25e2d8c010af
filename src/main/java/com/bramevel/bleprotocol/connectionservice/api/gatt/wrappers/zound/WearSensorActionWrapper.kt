/*
 * Maps the three-byte wear sensor action characteristic to and from WearSensorAction.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic

class WearSensorActionWrapper(gattHandler: GattHandler) :
        SampledCharacteristic<WearSensorAction>(BLECharacteristic.WEAR_SENSOR_ACTION, gattHandler) {

    override fun parseValue(data: ByteArray): WearSensorAction =
            if (data.size != 3) {
                WearSensorAction()
            } else {
                // Each byte is masked to 0..255, e.g. 0x80 becomes 128.
                WearSensorAction(
                        firstSensor = data[0].toInt() and 0xFF,
                        secondSensor = data[1].toInt() and 0xFF,
                        bothSensors = data[2].toInt() and 0xFF)
            }

    /**
     * toByte keeps only the low 8 bits, so 300 would be written as 44.
     */
    override fun encodeValue(data: WearSensorAction): ByteArray =
            byteArrayOf(data.firstSensor.toByte(), data.secondSensor.toByte(), data.bothSensors.toByte())
}
