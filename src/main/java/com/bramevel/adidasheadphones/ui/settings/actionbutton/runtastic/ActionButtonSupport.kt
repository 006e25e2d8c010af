/*
 * Gives the overlay-permission request code and decides whether that permission still has to be
 * requested.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic

import android.content.Context
import android.os.Build
import android.provider.Settings

const val REQUEST_CODE = 11

/**
 * Returns true only on API 29 (Q) or later when overlays are not allowed; below Q it always
 * returns false.
 */
fun needsOverlayPermission(context: Context): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)

/**
 * True when the running app, which the running actions start and pause, is installed.
 */
fun isRuntasticSupported(context: Context): Boolean = try {
    context.packageManager.getPackageInfo("com.runtastic.android", 0)
    true
} catch (notInstalled: android.content.pm.PackageManager.NameNotFoundException) {
    false
}

/**
 * True while the running app is installed and drawing over other apps is still to be allowed: what
 * the dialog asking for that permission waits for.
 */
fun isRuntasticAvailable(context: Context): Boolean = isRuntasticSupported(context) && needsOverlayPermission(context)
