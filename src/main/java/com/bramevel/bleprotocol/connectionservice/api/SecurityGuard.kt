/*
 * Runs a block and returns its result, or null if it throws SecurityException; other exceptions
 * propagate.
 */
package com.bramevel.bleprotocol.connectionservice.api

import timber.log.Timber

inline fun <R> runGuarded(block: () -> R): R? = try {
    block()
} catch (sec: SecurityException) {
    Timber.w(sec.message.toString())
    for (element in sec.stackTrace) {
        Timber.w(element.toString())
    }
    null
}
