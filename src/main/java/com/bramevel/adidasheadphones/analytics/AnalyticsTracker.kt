/*
 * Funnels the app's usage events to the analytics library through one gate. Every track method
 * builds a Bundle and hands it to logEvent, which forwards it only while isAnalyticsEnabled is
 * true. ConnectionServiceApplication sets the flag at start from the stored quality program
 * answer.
 */
package com.bramevel.adidasheadphones.analytics

import android.content.Context
import android.os.Bundle
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.AudioControlCommand
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the app's usage events to the analytics service. Nothing is sent until the user accepts
 * the quality program (setAnalyticsEnabled(true)).
 */
class AnalyticsTracker(context: Context) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Volatile, so a change made on one thread is seen by events logged on another.
     */
    @Volatile
    var isAnalyticsEnabled = false
        private set

    fun setAnalyticsEnabled(enabled: Boolean) {
        isAnalyticsEnabled = enabled
    }

    fun logEvent(name: String, params: Bundle = Bundle()) {
        if (isAnalyticsEnabled) {
            firebaseAnalytics.logEvent(name, params)
        }
    }

    fun trackEvent(name: String, deviceType: EventDeviceType? = null) {
        logEvent(name, deviceParams(deviceType))
    }

    fun track(name: String, deviceType: EventDeviceType) = trackEvent(name, deviceType)

    fun trackScreen(screenName: String) {
        logEvent("screen_view", Bundle().apply {
            putString("screen_name", screenName)
        })
    }

    fun trackPreset(preset: Enum<*>, deviceType: EventDeviceType) {
        // Enum names go out lowercased, so a constant named ROCK is sent as rock.
        logEvent("eq_preset_selected", deviceParams(deviceType).apply {
            putString("preset", preset.name.lowercase())
        })
    }

    fun trackAncMode(mode: Enum<*>, deviceType: EventDeviceType) {
        logEvent("anc_mode_selected", deviceParams(deviceType).apply {
            putString("mode", mode.name.lowercase())
        })
    }

    fun trackAudioCommand(command: AudioControlCommand, deviceType: EventDeviceType) {
        logEvent("audio_command", deviceParams(deviceType).apply {
            putString("command", command.name.lowercase())
        })
    }

    /**
     * device_type carries the enum's value string. Without a device type, the Bundle starts empty.
     */
    private fun deviceParams(deviceType: EventDeviceType?) = Bundle().apply {
        deviceType?.let { putString("device_type", it.value) }
    }
}
