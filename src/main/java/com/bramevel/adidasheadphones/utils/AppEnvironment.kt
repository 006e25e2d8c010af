package com.bramevel.adidasheadphones.utils

import com.bramevel.adidasheadphones.BuildConfig

/**
 * The release build is the production environment; any other build type is not.
 */
object AppEnvironment {
    @JvmStatic
    fun isProduction(): Boolean = BuildConfig.BUILD_TYPE == "release"
}
