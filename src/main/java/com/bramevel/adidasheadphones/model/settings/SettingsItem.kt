/*
 * Describes one row of a settings list: id tells which setting the row stands for, type says
 * whether it is a section header, a device row or a general row, and name may be null.
 */
package com.bramevel.adidasheadphones.model.settings

class SettingsItem(val id: SettingId, val type: SettingRowType, val name: String?) {
    enum class SettingId {
        SECTION_DEVICE, DEVICE_NAME, EQUALIZER, EQUALIZER_SETTINGS, ACTION_BUTTON, INTERACTION_SOUNDS, AUTO_OFF_TIMER, BLUETOOTH_DEVICES, WEAR_DETECTION, SOFTWARE_UPDATE, ABOUT_THIS_DEVICE, SPOTIFY_TAP, AUTO_PAUSE_RESUME, HELP, SECTION_GENERAL, ABOUT_THIS_APP, APP_CONNECTIONS, NEWSLETTER, QUALITY_PROGRAM, FORGET, CUSTOM_ACTIONS, CUSTOM_ACTIONS_PAGER, ECO_CHARGING, NOISE_CONTROL, TOUCH_CONTROL, POWERFOYLE, BATTERY_PRESERVATION, ABOUT_US
    }

    enum class SettingRowType {
        SECTION, DEVICE_ITEM, GENERAL_ITEM
    }
}
