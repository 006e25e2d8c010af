/*
 * Bits of the wear sensor status byte: the low two bits hold the number of sensors, then one bit
 * per earbud that is on the ear.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

enum class WearSensorStatusItem(val mask: Int) {
    SENSORS_NBR(0x03),
    RIGHT_SENSOR_ON_EAR(0x04),
    LEFT_SENSOR_ON_EAR(0x08),
}
