/*
 * Package-level constants: the location permissions to request, built for the running API level,
 * plus the HTML placeholder and asset base URL used by AppUtils.loadBodyIntoWebView.
 */
package com.bramevel.adidasheadphones.ui.utils

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.os.Build

/**
 * Location permissions required by the application.
 */
val requiredPermissions = arrayOf(
	ACCESS_FINE_LOCATION,
	ACCESS_COARSE_LOCATION
).let {
	// Background location is appended only on API 29 and above, where it exists; the array is
	// fixed once, when this file's class is initialized.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		it + ACCESS_BACKGROUND_LOCATION
	} else it
}

private const val SETTINGS_PACKAGE = "com.android.settings"
private const val BLUETOOTH_SETTINGS_CLASS = "$SETTINGS_PACKAGE.bluetooth.BluetoothSettings"

/**
 * The escaped dollar makes this the literal text ${body}, not a string template.
 */
const val BODY_PLACEHOLDER = "\${body}"

const val ASSET_BASE_URL = "file:///android_asset/"

private const val LOG_TAG = "UTILS"
