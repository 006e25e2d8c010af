/*
 * Kind of historic solar data: the byte the app writes to the historic solar characteristic to
 * ask the device for that series.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging

enum class DataType(val byteValue: Byte) {
    GAIN(0x01),
    DRAIN(0x02),
    BATTERY(0x03),
}
