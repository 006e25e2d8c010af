/*
 * Gives each characteristic the app handles its GATT UUID. Most UUIDs are built from a short ID
 * through GattUuids, but the earbud and case battery entries take theirs from BatteryServiceUuids.
 * Most vendor entries also carry a legacy UUID from the Bluetooth base range, and supportedUuids
 * gathers the current and legacy UUID into one list per entry.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt

import battery.BatteryServiceUuids
import java.util.UUID

/**
 * legacyUuid defaults to null, so entries given one argument have only their current UUID.
 */
enum class BLECharacteristic(
    val uuid: UUID,
    val legacyUuid: UUID? = null
) {
    SERVICE_CHANGED(GattUuids.bluetooth("2a05")),
    MANUFACTURER_NAME(GattUuids.bluetooth("2a29")),
    MODEL_NAME(GattUuids.bluetooth("2a24")),
    SERIAL_NUMBER(GattUuids.bluetooth("2a25")),
    FIRMWARE_REVISION(GattUuids.bluetooth("2a26")),
    HARDWARE_REVISION(GattUuids.bluetooth("2a27")),
    BATTERY_LEVEL(GattUuids.bluetooth("2a19")),
    RIGHT_EARBUD_BATTERY_LEVEL(BatteryServiceUuids.getRightEarbudBatteryUuid()),
    LEFT_EARBUD_BATTERY_LEVEL(BatteryServiceUuids.getLeftEarbudBatteryUuid()),
    MAIN_CASE_BATTERY_LEVEL(BatteryServiceUuids.getMainCaseBatteryUuid()),
    /**
     * The first argument is the current vendor UUID and the second the legacy one, so here
     * supportedUuids is [vendor("0001"), bluetooth("aa02")], current first.
     */
    BLUETOOTH_CLASSIC_PAIRING_MODE(GattUuids.vendor("0001"), GattUuids.bluetooth("aa02")),
    RENAME(GattUuids.vendor("0003"), GattUuids.bluetooth("aa04")),
    AUTO_POWER_OFF(GattUuids.vendor("0004"), GattUuids.bluetooth("aa05")),
    VOLUME(GattUuids.vendor("0007"), GattUuids.bluetooth("aa08")),
    AUDIO_CONTROL(GattUuids.vendor("0009"), GattUuids.bluetooth("aa10")),
    AUDIO_NOW_PLAYING(GattUuids.vendor("000a"), GattUuids.bluetooth("aa11")),
    UI_SOUNDS(GattUuids.vendor("000b"), GattUuids.bluetooth("aa12")),
    ACTION_BUTTON_EVENT(GattUuids.vendor("000c"), GattUuids.bluetooth("aa13")),
    ACTION_BUTTON_CONFIGURATION(GattUuids.vendor("000d"), GattUuids.bluetooth("aa14")),
    SPEED_MODE(GattUuids.vendor("000e"), GattUuids.bluetooth("aa15")),
    GRAPHICAL_EQUALIZER(GattUuids.vendor("000f"), GattUuids.bluetooth("aa16")),
    ANC_CONFIGURATION(GattUuids.vendor("0013"), GattUuids.bluetooth("aa20")),
    TOUCH_LOCK(GattUuids.vendor("0014"), GattUuids.bluetooth("aa21")),
    EQUALIZER_SETTINGS(GattUuids.vendor("0017"), GattUuids.bluetooth("aa25")),
    EQUALIZER_SETTINGS_CUSTOM_PRESET(GattUuids.vendor("0018"), GattUuids.bluetooth("aa26")),
    ANC_TRANSPARENCY_VALUE(GattUuids.vendor("0019"), GattUuids.bluetooth("aa27")),
    ANC_NOISE_CANCELLING_VALUE(GattUuids.vendor("001a"), GattUuids.bluetooth("aa28")),
    AUDIO_SOURCE(GattUuids.vendor("001b"), GattUuids.bluetooth("aa29")),
    PARTY_MODE(GattUuids.vendor("001c"), GattUuids.bluetooth("aa2a")),
    ECO_CHARGING(GattUuids.vendor("001d"), GattUuids.bluetooth("aa2b")),
    ROOM_PLACEMENT(GattUuids.vendor("001e"), GattUuids.bluetooth("aa2c")),
    NIGHT_MODE(GattUuids.vendor("001f"), GattUuids.bluetooth("aa2d")),
    SOLAR_DATA(GattUuids.vendor("0022"), GattUuids.bluetooth("aa30")),
    HISTORIC_SOLAR_DATA(GattUuids.vendor("0023"), GattUuids.bluetooth("aa31")),
    TONE_CONTROL(GattUuids.vendor("0025"), GattUuids.bluetooth("aa33")),
    CHARGING_CABLE_STATUS(GattUuids.vendor("0026"), GattUuids.bluetooth("aa37")),
    /**
     * The wear sensor entries pass no legacy UUID, so their supportedUuids holds a single element.
     */
    WEAR_SENSOR_STATUS(GattUuids.vendor("0027")),
    WEAR_SENSOR_ACTION(GattUuids.vendor("0028"));

    /**
     * All supported UUIDs for this characteristic:
     * the current UUID and the legacy UUID, if any.
     */
    val supportedUuids: List<UUID> = listOfNotNull(uuid, legacyUuid)

    companion object {
        // Unlike the enum entries, this is a full UUID string rather than a UUID object, and it is
        // written out instead of built through GattUuids, so it must be parsed before it is
        // compared with a UUID.
        const val BATTERY_DESCRIPTOR_UUID = "00002904-0000-1000-8000-00805f9b34fb"
    }
}
