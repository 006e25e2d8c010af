/*
 * Keeps the app's settings in the default SharedPreferences of the given Context: consent and
 * permission-prompt flags, per-device onboarding and serial values, the current BLE device, the EQ
 * preset, started OTA data, Spotify gesture mappings and the Spotify token. Simple flags are put
 * and read directly. Objects are turned into JSON with Gson on save and parsed back on read, and a
 * read returns null when the stored string is empty. Per-device values share one store by
 * appending the device id to a fixed key prefix. Writes use apply, so later reads see them at
 * once, and a change listener turns one key into an Rx stream.
 */
package com.bramevel.adidasheadphones.model

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.bramevel.adidasheadphones.service.spotify.AbGestureActionMap
import com.bramevel.adidasheadphones.service.spotify.GestureAction
import com.bramevel.adidasheadphones.service.spotify.GestureActionMap
import com.bramevel.adidasheadphones.utils.AuthToken
import com.bramevel.adidasheadphones.utils.DeviceMigrationUtils
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EQConfig as EqConfig
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import ota2.StartedOTAData as StartedOtaData

/**
 * Keys used in the shared store; some are prefixes combined with a device id, e.g. onboarding for
 * device "X1" is stored under "onboarding_done_for_device_id_X1".
 */
private const val PREFERENCE_SERIAL_FOR_DEVICE_ID_ = "serial_for_device_id_"
private const val PREFERENCE_PREVIOUSLY_USED_DEVICES = "previously_used_devices"
private const val PREFERENCE_QUALITY_PROGRAM_AGREEMENT = "quality_program_agreement"
private const val PREFERENCE_TERMS_AND_CONDITIONS_ACCEPTED = "terms_and_conditions_accepted"
private const val PREFERENCE_BACKGROUND_PERMISSION_FIRST_ASK = "background_permission_first_ask"
private const val PREFERENCE_BACKGROUND_PERMISSION_NEVER_ASK = "background_permission_never_ask"
private const val PREFERENCE_SPOTIFY_DATA = "spotifyData"
private const val PREFERENCE_MULTIPLE_SPOTIFY_DATA = "multipleSpotifyData"
private const val PREFERENCE_SPOTIFY_AUTHORIZED = "spotify_did_user_authorize"
private const val PREFERENCE_SPOTIFY_TOKEN = "spotify_web_api_token"
private const val PREFERENCE_SPOTIFY_TOKEN_EXPIRATION_TIME_STAMP =
    "spotify_web_api_token_expiration_timestamp"
private const val PREFERENCE_ONBOARDING_DONE_FOR_DEVICE_ID = "onboarding_done_for_device_id_"
private const val PREFERENCE_GA_ALREADY_SHOWN = "ga_already_shown"
private const val PREFERENCE_FW_UPDATE_UI_SHOWN = "fw_update_ui_shown"
private const val PREFERENCE_DETAILED_UI_SHOWN = "show_detailed_view"
private const val PREFERENCE_NEWSLETTER_CHECKED = "newsletter_checked"
private const val PREFERENCE_NEWSLETTER_ADDRESS = "newsletter_address"
private const val PREFERENCE_EQ_CUSTOM_PRESET = "eq_custom_preset"
private const val PREFERENCE_CURRENT_DEVICE_INFO = "current_device_info"
private const val PREFERENCE_STARTED_OTA_DATA = "startedOTAData"
private const val SOLAR_LAST_WEEKLY = "solar_last_weekly"
private const val PREFERENCE_GAIN_DRAIN_HINT = "gain_drain_hint"
private const val PREFERENCE_PERMISSION_FIRST_ASK = "permission_first_ask"
private const val PREFERENCE_SOLAR_SIMPLIFIED_LABEL = "solar_simplified_label"

/**
 * Holds only the Context and reaches the default preferences afresh on every call, so all
 * instances read and write the same stored data.
 */
class CommonPreferences(private val context: Context) {

    /**
     * Each access returns a new Editor, so every setter's put and apply form a separate edit, and
     * two writes through this property are never batched together.
     */
    private val editor: SharedPreferences.Editor
        get() = PreferenceManager.getDefaultSharedPreferences(context).edit()

    private val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * No separator is placed between prefix and id, e.g. device "A1" gives "spotifyDataA1"; the
     * multiple-data and OTA keys follow the same pattern.
     */
    private fun spotifyDataKey(deviceId: String) = PREFERENCE_SPOTIFY_DATA + deviceId

    private fun multipleSpotifyDataKey(deviceId: String) =
        PREFERENCE_MULTIPLE_SPOTIFY_DATA + deviceId

    private fun startedDataKey(deviceId: String) = PREFERENCE_STARTED_OTA_DATA + deviceId

    fun setSolarSimplifiedLabel(value: Boolean) {
        editor.putBoolean(PREFERENCE_SOLAR_SIMPLIFIED_LABEL, value).apply()
    }

    fun isSolarSimplifiedLabel() = preferences.getBoolean(PREFERENCE_SOLAR_SIMPLIFIED_LABEL, false)

    fun setGainDrainHint(value: Boolean) {
        editor.putBoolean(PREFERENCE_GAIN_DRAIN_HINT, value).apply()
    }

    /**
     * Defaults to true, so the hint counts as on until false is stored.
     */
    fun isGainDrainHint() = preferences.getBoolean(PREFERENCE_GAIN_DRAIN_HINT, true)

    fun setPreviouslyUsedDevices(devicesList: String) {
        editor.putString(
            PREFERENCE_PREVIOUSLY_USED_DEVICES,
            devicesList
        ).apply()
    }

    /**
     * Returns the empty string when nothing was saved or after clearPreviouslyUsedDevices; the
     * format is whatever the caller passed to setPreviouslyUsedDevices.
     */
    fun getPreviouslyUsedDevices(): String? {
        return preferences.getString(PREFERENCE_PREVIOUSLY_USED_DEVICES, "")
    }

    /**
     * Writes an empty string rather than removing the key, so a read after clearing looks the same
     * as a read before any save.
     */
    fun clearPreviouslyUsedDevices() {
        editor.putString(
            PREFERENCE_PREVIOUSLY_USED_DEVICES,
            ""
        ).apply()
    }

    /**
     * Stores the constant's name, which getQualityProgramState parses back with valueOf.
     */
    fun setQualityProgramState(hasAgreed: QualityProgramState) {
        editor.putString(
            PREFERENCE_QUALITY_PROGRAM_AGREEMENT,
            hasAgreed.name
        ).apply()
    }

    fun setTermsAndConditionsAccepted(value: Boolean) {
        editor.putBoolean(PREFERENCE_TERMS_AND_CONDITIONS_ACCEPTED, value).apply()
    }

    /**
     * Falls back to NOT_SET when nothing is stored; a stored name must match one of the enum
     * constants for valueOf to succeed.
     */
    fun getQualityProgramState(): QualityProgramState {
        val st = preferences.getString(
            PREFERENCE_QUALITY_PROGRAM_AGREEMENT,
            QualityProgramState.NOT_SET.name
        )
        return st?.let { QualityProgramState.valueOf(it) }
            ?: QualityProgramState.NOT_SET
    }

    fun isTermsAndConditionsAccepted(): Boolean {
        return preferences.getBoolean(PREFERENCE_TERMS_AND_CONDITIONS_ACCEPTED, false)
    }

    /**
     * Paired with clearPermissionFirstAsk and isPermissionFirstAsk; the flag reads false until
     * this is called.
     */
    fun setPermissionFirstAsk() {
        editor.putBoolean(PREFERENCE_PERMISSION_FIRST_ASK, true).apply()
    }

    fun clearPermissionFirstAsk() {
        editor.putBoolean(PREFERENCE_PERMISSION_FIRST_ASK, false).apply()
    }

    fun setBackgroundPermissionFirstAsk() {
        editor.putBoolean(PREFERENCE_BACKGROUND_PERMISSION_FIRST_ASK, true).apply()
    }

    fun isBackgroundPermissionFirstAsk(): Boolean {
        return preferences.getBoolean(PREFERENCE_BACKGROUND_PERMISSION_FIRST_ASK, false)
    }

    fun setBackgroundPermissionNeverAsk() {
        editor.putBoolean(PREFERENCE_BACKGROUND_PERMISSION_NEVER_ASK, true).apply()
    }

    fun isBackgroundPermissionNeverAsk(): Boolean {
        return preferences.getBoolean(PREFERENCE_BACKGROUND_PERMISSION_NEVER_ASK, false)
    }

    fun isPermissionFirstAsk(): Boolean {
        return preferences.getBoolean(PREFERENCE_PERMISSION_FIRST_ASK, false)
    }

    /**
     * The key includes the device id, so each device keeps its own flag, and a device never seen
     * reads as false.
     */
    fun setOnboardingDone(deviceId: String, value: Boolean) {
        editor.putBoolean(PREFERENCE_ONBOARDING_DONE_FOR_DEVICE_ID + deviceId, value).apply()
    }

    fun isOnboardingDone(deviceId: String): Boolean {
        return preferences.getBoolean(PREFERENCE_ONBOARDING_DONE_FOR_DEVICE_ID + deviceId, false)
    }

    fun setSerialForDevice(deviceId: String, serial: String) {
        editor.putString(PREFERENCE_SERIAL_FOR_DEVICE_ID_ + deviceId, serial)
            .apply()
    }

    /**
     * Gives the empty string, not null, when no serial was stored for this id.
     */
    fun getSerialForDevice(deviceId: String): String? {
        return preferences.getString(PREFERENCE_SERIAL_FOR_DEVICE_ID_ + deviceId, "")
    }

    /**
     * The whole BLEDevice is written as JSON under a single key, replacing any earlier current
     * device.
     */
    fun saveCurrentDevice(bleDevice: BLEDevice) {
        val str = Gson().toJson(bleDevice)
        editor.putString(PREFERENCE_CURRENT_DEVICE_INFO, str).apply()
    }

    /**
     * An empty store gives null. A parsed device that has an id is returned unchanged; otherwise
     * the raw JSON goes through migrateDevice and that result, which may be null, is returned.
     */
    fun getCurrentDevice(): BLEDevice? {
        val deviceJson = preferences.getString(PREFERENCE_CURRENT_DEVICE_INFO, "")

        if (deviceJson.isNullOrEmpty()) return null

        try {
            val device = Gson().fromJson(deviceJson, BLEDevice::class.java)
            // A stored device without an id is migrated and saved again
            if (device?.deviceId == null) {
                val deviceMigrated = DeviceMigrationUtils.restoreCachedDevice(deviceJson)
                // Only a non-null result is saved; when migration yields null the old JSON stays,
                // so the next read tries migration again.
                deviceMigrated?.let {
                    saveCurrentDevice(deviceMigrated)
                }
                return deviceMigrated
            }

            return device
        } catch (e: JsonSyntaxException) {
            // Malformed JSON is dropped, so later calls return null from the empty check without
            // parsing again.
            clearCurrentDeviceInfo()
        }
        return null
    }

    fun clearCurrentDeviceInfo() {
        editor.putString(PREFERENCE_CURRENT_DEVICE_INFO, "").apply()
    }

    fun setDetailedViewShown(value: Boolean) {
        editor.putBoolean(PREFERENCE_DETAILED_UI_SHOWN, value)
            .apply()
    }

    /**
     * Defaults to true, so the detailed view counts as shown until false is stored.
     */
    fun isDetailedViewShown() = preferences.getBoolean(PREFERENCE_DETAILED_UI_SHOWN, true)

    fun setFwUpdateUiShown(value: Boolean) {
        editor.putBoolean(PREFERENCE_FW_UPDATE_UI_SHOWN, value)
            .apply()
    }

    fun isFwUpdateUiShown() = preferences.getBoolean(PREFERENCE_FW_UPDATE_UI_SHOWN, false)

    fun setGaAlreadyShown() {
        editor.putBoolean(PREFERENCE_GA_ALREADY_SHOWN, true).apply()
    }

    fun isGaAlreadyShown() = preferences.getBoolean(PREFERENCE_GA_ALREADY_SHOWN, false)

    /**
     * Passing null to putString removes the key, after which getNewsletterAddress returns the
     * empty string.
     */
    fun setNewsletterAddress(address: String?) {
        editor.putString(PREFERENCE_NEWSLETTER_ADDRESS, address)
            .apply()
    }

    fun setNewsletterChecked(value: Boolean) {
        editor.putBoolean(PREFERENCE_NEWSLETTER_CHECKED, value)
            .apply()
    }

    fun isNewsletterChecked() = preferences.getBoolean(PREFERENCE_NEWSLETTER_CHECKED, false)

    fun getNewsletterAddress() = preferences.getString(PREFERENCE_NEWSLETTER_ADDRESS, "")

    fun setEqCustomPreset(jsonRawEQPreset: String) {
        editor.putString(
            PREFERENCE_EQ_CUSTOM_PRESET,
            jsonRawEQPreset
        ).apply()
    }

    /**
     * With nothing stored, the fallback is the JSON of EqConfig(0, 0, 0, 0, 0), which is parsed
     * back, so a fresh install yields a preset of five zeros; a stored string is parsed as
     * EqConfig JSON as written by setEqCustomPreset.
     */
    fun getEqCustomPreset(): EqConfig {
        val jsonDefaultPreset = Gson().toJson(EqConfig(0, 0, 0, 0, 0))
        val rawSettings = preferences.getString(PREFERENCE_EQ_CUSTOM_PRESET, jsonDefaultPreset)
        return Gson().fromJson(rawSettings, EqConfig::class.java)
    }

    /**
     * Keyed by the OTA data's address, so getStartedData and removeStartedData must be given that
     * same address as deviceId.
     */
    fun saveStartedData(startedData: StartedOtaData) {
        val key: String = startedDataKey(startedData.address)
        val json = Gson().toJson(startedData)
        editor.putString(key, json).apply()
    }

    /**
     * Returns null when no data is stored for this id, e.g. after removeStartedData.
     */
    fun getStartedData(deviceId: String): StartedOtaData? {
        val key: String = startedDataKey(deviceId)
        val json = preferences.getString(key, "")

        if (json.isNullOrEmpty()) return null

        return Gson().fromJson(json, StartedOtaData::class.java)
    }

    fun removeStartedData(deviceId: String) {
        val key: String = startedDataKey(deviceId)
        // Removes the key entirely rather than writing an empty string; the getter treats both the
        // same.
        editor.remove(key).apply()
    }

    fun setSpotifyDidUserAuthorize(value: Boolean) {
        editor.putBoolean(PREFERENCE_SPOTIFY_AUTHORIZED, value)
            .apply()
    }

    /**
     * getBoolean returns a primitive, so the result is never null: false until authorization is
     * recorded.
     */
    fun isSpotifyAuthorized(): Boolean? {
        return preferences.getBoolean(PREFERENCE_SPOTIFY_AUTHORIZED, false)
    }

    fun setSolarLastWeekly(value: Long) {
        editor.putLong(SOLAR_LAST_WEEKLY, value).apply()
    }

    fun getSolarLastWeekly(): Long {
        // 0 means the value was never set.
        return preferences.getLong(SOLAR_LAST_WEEKLY, 0L)
    }

    /**
     * Read-modify-write of one device's gesture map: the stored GestureActionMap is loaded if the
     * key exists, else an empty map is used, then this gesture's action is set and the whole map
     * is written back. E.g. a stored map {g1: x} fed (g2, y) becomes {g1: x, g2: y}; fed (g1, z)
     * it becomes {g1: z}.
     */
    fun feedSpotifyData(
        deviceId: String,
        gestureType: ABUtils.GestureType,
        spotifyData: GestureAction
    ) {
        val key: String = spotifyDataKey(deviceId)
        val gson = Gson()
        val actionMap =
            if (preferences.contains(key)) {
                gson.fromJson(
                    preferences.getString(key, null),
                    GestureActionMap::class.java
                ).gestureActions as MutableMap<ABUtils.GestureType, GestureAction>
            } else {
                mutableMapOf()
            }
        // Together with the next line this replaces any earlier action for the gesture, leaving
        // other gestures untouched.
        if (actionMap.containsKey(gestureType)) actionMap.remove(gestureType)

        actionMap[gestureType] = spotifyData
        val obj: GestureActionMap = GestureActionMap(actionMap)
        val json = gson.toJson(obj)
        editor.putString(key, json).apply()
    }

    /**
     * Returns null when nothing is stored for the device, otherwise the parsed gestureActions map.
     */
    fun getSpotifyDataMap(deviceId: String): Map<ABUtils.GestureType, GestureAction>? {
        val key: String = spotifyDataKey(deviceId)
        val json = preferences.getString(key, "")
        return if (json.isNullOrEmpty()) null else Gson().fromJson(
            json,
            GestureActionMap::class.java
        ).gestureActions
    }

    fun getSpotifyData(
        deviceId: String,
        gestureType: ABUtils.GestureType
    ): GestureAction? {
        val actionMap: Map<ABUtils.GestureType, GestureAction>? = getSpotifyDataMap(deviceId)
        // Null when either the device has no stored map or the map has no entry for this gesture.
        return actionMap?.get(gestureType)
    }

    /**
     * The same read-modify-write as feedSpotifyData, two levels deep: the outer map is keyed by
     * ABNumber, the inner by gesture. E.g. stored {ab1: {g1: x}} fed (ab2, g1, y) becomes {ab1:
     * {g1: x}, ab2: {g1: y}}.
     */
    fun feedMultipleSpotifyData(
        deviceId: String,
        abNumber: ABUtils.ABNumber,
        gestureType: ABUtils.GestureType,
        spotifyData: GestureAction
    ) {
        val key: String = multipleSpotifyDataKey(deviceId)
        val gson = Gson()

        val abGestureActions: MutableMap<
                ABUtils.ABNumber,
                MutableMap<ABUtils.GestureType, GestureAction>
                > =
            if (preferences.contains(key)) {
                Gson().fromJson(
                    preferences.getString(key, null),
                    AbGestureActionMap::class.java
                ).abGestureActions as MutableMap<ABUtils.ABNumber, MutableMap<ABUtils.GestureType, GestureAction>>
            } else {
                mutableMapOf()
            }

        val actionMap: MutableMap<ABUtils.GestureType, GestureAction> =
            abGestureActions.getOrElse(abNumber) { mutableMapOf() }
        actionMap[gestureType] = spotifyData

        // Needed so a new inner map from getOrElse is saved; for an existing one it puts back the
        // same map.
        abGestureActions[abNumber] = actionMap

        val obj = AbGestureActionMap(abGestureActions)
        val json = gson.toJson(obj)
        editor.putString(key, json).apply()
    }

    fun getMultipleSpotifyDataMap(deviceId: String): Map<ABUtils.ABNumber, Map<ABUtils.GestureType, GestureAction>>? {
        val key: String = multipleSpotifyDataKey(deviceId)
        val json = preferences.getString(key, "")
        return if (json.isNullOrEmpty()) null else Gson().fromJson(
            json,
            AbGestureActionMap::class.java
        ).abGestureActions
    }

    fun getMultipleSpotifyData(
        deviceId: String,
        abNumber: ABUtils.ABNumber,
        gestureType: ABUtils.GestureType
    ): GestureAction? {
        val dataMap = getMultipleSpotifyDataMap(deviceId)
        // Each level uses a safe lookup, so a missing device, ABNumber or gesture gives null.
        return dataMap?.let { it[abNumber]?.get(gestureType) }
    }

    /**
     * When no token was saved, getString yields the empty string, so the result is a token with an
     * empty value and timestamp 0 rather than null.
     */
    fun getSpotifyToken(): AuthToken? {
        val str =
            preferences.getString(PREFERENCE_SPOTIFY_TOKEN, "")
        val timeStamp =
            preferences.getLong(PREFERENCE_SPOTIFY_TOKEN_EXPIRATION_TIME_STAMP, 0L)
        return str?.let {
            AuthToken(str, timeStamp)
        }
    }

    /**
     * Value and expiration are written in two separate edits, since each editor access starts a
     * new one.
     */
    fun saveSpotifyToken(token: AuthToken) {
        editor.putString(PREFERENCE_SPOTIFY_TOKEN, token.value).apply()
        editor.putLong(
            PREFERENCE_SPOTIFY_TOKEN_EXPIRATION_TIME_STAMP,
            token.expirationTimestamp
        ).apply()
    }

    /**
     * The stored value is read when this method is called, not on subscribe, and becomes the first
     * emission; later emissions come from the change listener.
     */
    fun observeSolarSimplifiedLabel(): Observable<Boolean> =
        observePreference(PREFERENCE_SOLAR_SIMPLIFIED_LABEL, isSolarSimplifiedLabel())

    /**
     * Each subscription runs subscribePreference with its own emitter, so every subscriber gets
     * its own listener.
     */
    private fun <T : Any> observePreference(preferenceKey: String, defaultValue: T) =
        Observable.create<T> { emitter ->
            subscribePreference(defaultValue, preferenceKey, emitter)
        }

    // Emits the given value first, then each new value stored under the key
    private fun <T : Any> subscribePreference(
        defaultValue: T,
        preferenceKey: String,
        emitter: ObservableEmitter<T>
    ) {
        // The runtime type of defaultValue picks the matching typed getter and also serves as the
        // fallback when the key is absent, e.g. a Boolean default reads through getBoolean. Types
        // other than Boolean, String, Float, Long and Int throw from inside the listener.
        val sharedPreferencesListener =
            SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                when (key) {
                    preferenceKey -> {
                        val value: T = when (defaultValue) {
                            is Boolean -> sharedPreferences.getBoolean(key, defaultValue)
                            is String -> sharedPreferences.getString(key, defaultValue)
                            is Float -> sharedPreferences.getFloat(key, defaultValue)
                            is Long -> sharedPreferences.getLong(key, defaultValue)
                            is Int -> sharedPreferences.getInt(key, defaultValue)
                            else -> throw Exception("Unsupported type: ${defaultValue::class.simpleName}!")
                        } as T
                        emitter.onNext(value)
                    }
                }
            }
        // Set before the first emission and registration, so disposing the stream at any point
        // unregisters the listener.
        emitter.setCancellable {
            preferences.unregisterOnSharedPreferenceChangeListener(
                sharedPreferencesListener
            )
        }
        emitter.onNext(defaultValue)
        // Only changes made after this registration reach the emitter; earlier values are
        // represented only by the initial emission.
        preferences.registerOnSharedPreferenceChangeListener(
            sharedPreferencesListener
        )
    }

    /**
     * Persisted by name, so renaming a constant changes which stored values getQualityProgramState
     * can read back.
     */
    enum class QualityProgramState {
        NOT_SET,
        ACCEPTED,
        DECLINED,
    }
}
