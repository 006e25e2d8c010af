package com.bramevel.adidasheadphones.analytics

import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

/**
 * The device model an analytics event is about, sent as the "device_type" parameter.
 */
enum class EventDeviceType(val value: String) {
    ARNOLD("arnold"),
    FREEMAN("freeman"),
    DESIR("desir"),
    OWENS("owens"),
    DUPLANTIS("duplantis"),
    INFINITE("infinite"),
    ASLLANI("asllani"),
    KALLA("kalla"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Maps a device type to its event value; ASLLANI_RAW counts as ASLLANI, and types without
         * an entry (or no device) give UNKNOWN.
         */
        @JvmStatic
        fun from(type: BLEDevice.Type?): EventDeviceType = when (type) {
            BLEDevice.Type.ASLLANI_RAW -> ASLLANI
            null -> UNKNOWN
            else -> values().firstOrNull { it.name == type.name } ?: UNKNOWN
        }
    }
}
