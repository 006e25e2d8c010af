package com.bramevel.adidasheadphones.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Starts the launcher screen in a new task and closes the caller's screens, so the app runs its
 * normal start again.
 */
fun restartApp(context: Context) {
    val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
    context.startActivity(Intent.makeRestartActivityTask(launchIntent.component))
    if (context is Activity) {
        context.finishAffinity()
    }
}
