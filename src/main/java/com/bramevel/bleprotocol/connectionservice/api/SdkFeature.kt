/*
 * Lists the SDK features a connected device can expose, each tagged as DYNAMIC or STATIC. Dynamic
 * entries carry the GATT characteristics the feature depends on. Static entries leave
 * requiredChars null, so code reading it must handle null rather than expect an empty list. Both
 * properties are internal, so only this module sees the type and the characteristic data; outside
 * callers see just the constant and its name. Some entries share characteristics, as the earbud
 * battery entries do, so one characteristic can back more than one feature.
 */
package com.bramevel.bleprotocol.connectionservice.api

import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic

/**
 * The characteristic list defaults to null: every dynamic entry below passes a non-empty list, and
 * every static entry relies on the default.
 */
enum class SdkFeature(
    internal val featureType: FeatureType,
    internal val requiredChars: List<BLECharacteristic>? = null,
) {

    // DYNAMIC FEATURES:
    DEVICE_INFO(
        FeatureType.DYNAMIC,
        listOf(
            BLECharacteristic.MANUFACTURER_NAME,
            BLECharacteristic.MODEL_NAME,
            BLECharacteristic.SERIAL_NUMBER,
            BLECharacteristic.FIRMWARE_REVISION,
            BLECharacteristic.HARDWARE_REVISION,
        ),
    ),

    AUDIO_CONTROL(FeatureType.DYNAMIC, listOf(BLECharacteristic.AUDIO_CONTROL)),
    AUDIO_NOW_PLAYING(FeatureType.DYNAMIC, listOf(BLECharacteristic.AUDIO_NOW_PLAYING)),
    ACTION_BUTTON_EVENT_NOTIFICATION(FeatureType.DYNAMIC, listOf(BLECharacteristic.ACTION_BUTTON_EVENT)),
    ACTION_BUTTON_CONFIG(FeatureType.DYNAMIC, listOf(BLECharacteristic.ACTION_BUTTON_CONFIGURATION)),
    BASIC_EQ(FeatureType.DYNAMIC, listOf(BLECharacteristic.GRAPHICAL_EQUALIZER)),
    EQ_TABS(FeatureType.DYNAMIC, listOf(BLECharacteristic.EQUALIZER_SETTINGS)),
    EQ_CUSTOM_PRESET(FeatureType.DYNAMIC, listOf(BLECharacteristic.EQUALIZER_SETTINGS_CUSTOM_PRESET)),
    RENAME(FeatureType.DYNAMIC, listOf(BLECharacteristic.RENAME)),
    AUTO_POWER_OFF(FeatureType.DYNAMIC, listOf(BLECharacteristic.AUTO_POWER_OFF)),
    VOLUME(FeatureType.DYNAMIC, listOf(BLECharacteristic.VOLUME)),
    UI_SOUNDS(FeatureType.DYNAMIC, listOf(BLECharacteristic.UI_SOUNDS)),
    SPEED_MODE(FeatureType.DYNAMIC, listOf(BLECharacteristic.SPEED_MODE)),
    TOUCH_INTERFACE_LOCK(FeatureType.DYNAMIC, listOf(BLECharacteristic.TOUCH_LOCK)),
    BATTERY_LEVEL(FeatureType.DYNAMIC, listOf(BLECharacteristic.BATTERY_LEVEL)),
    /**
     * Dynamic pairing-mode status backed by the classic pairing-mode characteristic;
     * PAIRING_MODE_STATUS_ADV further down is a separate static entry with no characteristic list.
     */
    PAIRING_MODE_STATUS(FeatureType.DYNAMIC, listOf(BLECharacteristic.BLUETOOTH_CLASSIC_PAIRING_MODE)),
    ANC_CONFIGURATION(FeatureType.DYNAMIC, listOf(BLECharacteristic.ANC_CONFIGURATION)),
    ANC_TRANSPARENCY_VALUE(FeatureType.DYNAMIC, listOf(BLECharacteristic.ANC_TRANSPARENCY_VALUE)),
    ANC_NOISE_CANCELLING_LEVEL(FeatureType.DYNAMIC, listOf(BLECharacteristic.ANC_NOISE_CANCELLING_VALUE)),
    ROOM_PLACEMENT(FeatureType.DYNAMIC, listOf(BLECharacteristic.ROOM_PLACEMENT)),
    EARBUDS_BATTERY_LEVEL(
        FeatureType.DYNAMIC, listOf(
            BLECharacteristic.RIGHT_EARBUD_BATTERY_LEVEL,
            BLECharacteristic.LEFT_EARBUD_BATTERY_LEVEL,
        ),
    ),

    /**
     * Uses the same two earbud characteristics as EARBUDS_BATTERY_LEVEL plus the case level, so
     * this list is a superset of that one.
     */
    EARBUDS_WITH_CASE_BATTERY_LEVEL(
        FeatureType.DYNAMIC,
        listOf(
            BLECharacteristic.RIGHT_EARBUD_BATTERY_LEVEL,
            BLECharacteristic.LEFT_EARBUD_BATTERY_LEVEL,
            BLECharacteristic.MAIN_CASE_BATTERY_LEVEL,
        ),
    ),

    NIGHT_MODE(FeatureType.DYNAMIC, listOf(BLECharacteristic.NIGHT_MODE)),
    AUDIO_SOURCE(FeatureType.DYNAMIC, listOf(BLECharacteristic.AUDIO_SOURCE)),
    ECO_CHARGING(FeatureType.DYNAMIC, listOf(BLECharacteristic.ECO_CHARGING)),
    TONE_CONTROL(FeatureType.DYNAMIC, listOf(BLECharacteristic.TONE_CONTROL)),
    PARTY_MODE(FeatureType.DYNAMIC, listOf(BLECharacteristic.PARTY_MODE)),
    /**
     * Depends on two wear sensor characteristics, status and action, rather than one.
     */
    AUTO_PLAY_PAUSE(
        FeatureType.DYNAMIC, listOf(
            BLECharacteristic.WEAR_SENSOR_STATUS,
            BLECharacteristic.WEAR_SENSOR_ACTION,
        ),
    ),

    // STATIC FEATURES:
    PAIRING_MODE_STATUS_ADV(FeatureType.STATIC),
    PLAY_CONTROL(FeatureType.STATIC),
    OTA_UPDATE(FeatureType.STATIC),
    FORCED_OTA_UPDATE(FeatureType.STATIC),
    LIGHT(FeatureType.STATIC),
    COUPLING_CONNECTION(FeatureType.STATIC),
    COUPLING_CHANNEL(FeatureType.STATIC),
    SOUNDS_SETTINGS(FeatureType.STATIC),
    AUX_SOURCE(FeatureType.STATIC),
    RCA_SOURCE(FeatureType.STATIC),
    SONG_INFO(FeatureType.STATIC),
    M_BUTTON(FeatureType.STATIC),
    TIMER_OFF(FeatureType.STATIC),
    AUX_SOURCE_CONFIGURABLE(FeatureType.STATIC),
    SOUNDS_SETTINGS_MEDIA_CONTROL(FeatureType.STATIC),
    SOUNDS_AND_PROMPTS_SETTINGS(FeatureType.STATIC),
    CTKD(FeatureType.STATIC),
    FAST_PAIR(FeatureType.STATIC),
    MTU_NEGOTIATION(FeatureType.STATIC),
    STACK_MODE(FeatureType.STATIC),
    IMPLICIT_BOND(FeatureType.STATIC),
    ;

    /**
     * Returns the declared constant name, so VOLUME prints as "VOLUME", the same string that
     * valueOf accepts back.
     */
    override fun toString(): String = name
}
