/*
 * Collects the string keys under which app state is kept in preferences: device info, permission
 * prompts, the quality program agreement, Spotify Web API authorization and token expiry, the
 * equalizer preset, newsletter choices, firmware update state, solar views and per-device flags.
 * Every key is private const, so it is visible only inside this object.
 */
package app.preferences

object StorageKeys {
    private const val CURRENT_DEVICE_INFO_KEY = "current_device_info"
    private const val PERMISSION_FIRST_ASK_KEY = "permission_first_ask"
    private const val BACKGROUND_PERMISSION_FIRST_ASK_KEY = "background_permission_first_ask"
    private const val BACKGROUND_PERMISSION_NEVER_ASK_KEY = "background_permission_never_ask"
    private const val QUALITY_PROGRAM_AGREEMENT_KEY = "quality_program_agreement"
    private const val PREVIOUSLY_USED_DEVICES_KEY = "previously_used_devices"
    private const val SPOTIFY_DID_USER_AUTHORIZE_KEY = "spotify_did_user_authorize"
    private const val SPOTIFY_WEB_API_TOKEN_KEY = "spotify_web_api_token"
    /**
     * The stored key ends in "_timestamp" though the constant name does not, and changing the
     * literal would stop existing saved values from being found.
     */
    private const val SPOTIFY_WEB_API_TOKEN_EXPIRATION_KEY =
        "spotify_web_api_token_expiration_timestamp"
    private const val EQ_CUSTOM_PRESET_KEY = "eq_custom_preset"
    private const val NEWSLETTER_CHECKED_KEY = "newsletter_checked"
    private const val NEWSLETTER_ADDRESS_KEY = "newsletter_address"
    private const val FW_UPDATE_UI_SHOWN_KEY = "fw_update_ui_shown"
    /**
     * This key is camel case, unlike the snake case of the others; renaming it to match would lose
     * data already saved under it.
     */
    private const val STARTED_OTA_DATA_KEY = "startedOTAData"
    private const val GA_ALREADY_SHOWN_KEY = "ga_already_shown"
    private const val SHOW_DETAILED_VIEW_KEY = "show_detailed_view"
    private const val GAIN_DRAIN_HINT_KEY = "gain_drain_hint"
    private const val SOLAR_SIMPLIFIED_LABEL_KEY = "solar_simplified_label"
    private const val SOLAR_LAST_WEEKLY_KEY = "solar_last_weekly"
    /**
     * Unlike the full keys, this value ends in an underscore and is named as a prefix for a key
     * per device id.
     */
    private const val SERIAL_FOR_DEVICE_ID_PREFIX = "serial_for_device_id_"
    private const val ONBOARDING_DONE_FOR_DEVICE_ID_PREFIX = "onboarding_done_for_device_id_"
    private const val TERMS_AND_CONDITIONS_ACCEPTED_KEY = "terms_and_conditions_accepted"
}
