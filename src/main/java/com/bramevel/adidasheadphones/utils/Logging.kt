package com.bramevel.adidasheadphones.utils

import android.util.Log

/**
 * Logs at debug level, tagged with the caller's class name.
 */
fun logDebug(tag: Any, msg: String) {
    Log.d(tag.javaClass.simpleName, msg)
}
