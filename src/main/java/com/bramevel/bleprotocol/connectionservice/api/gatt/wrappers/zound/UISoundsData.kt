/*
 * Holds one on/off flag per UI sound category; every flag defaults to false, so callers need to
 * name only the ones that are enabled.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

data class UISoundsData(
    val uiSounds: Boolean = false,
    val connection: Boolean = false,
    val audioPlayback: Boolean = false,
    val volume: Boolean = false,
    val callHandling: Boolean = false,
    val charging: Boolean = false,
    val actionButton: Boolean = false,
    val voicePrompts: Boolean = false,
    val anc: Boolean = false,
    val batteryLevel: Boolean = false,
    val touchControl: Boolean = false,
    val wearDetect: Boolean = false,
)
