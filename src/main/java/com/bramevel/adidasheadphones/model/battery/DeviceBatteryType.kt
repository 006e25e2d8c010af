/*
 * Battery layouts a device can report, with UNKNOWN as a fallback.
 */
package com.bramevel.adidasheadphones.model.battery

enum class DeviceBatteryType {
    UNKNOWN,
    SINGLE,
    EARBUDS,
    EARBUDS_WITH_CASE
}
