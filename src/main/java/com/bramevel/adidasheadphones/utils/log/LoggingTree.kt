package com.bramevel.adidasheadphones.utils.log

import timber.log.Timber

/**
 * The tree planted outside production: every Timber call goes to logcat, tagged with the caller.
 */
class LoggingTree : Timber.DebugTree()
