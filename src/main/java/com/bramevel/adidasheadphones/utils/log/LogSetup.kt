/*
 * Plants a LoggingTree in Timber only when the environment is not production.
 */
package com.bramevel.adidasheadphones.utils.log

import com.bramevel.adidasheadphones.utils.AppEnvironment
import timber.log.Timber

fun initLogging() = with(Timber) {
    if (!AppEnvironment.isProduction()) {
        plant(LoggingTree())
    }
}
