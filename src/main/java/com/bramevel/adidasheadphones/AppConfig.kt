/*
 * Process-wide flag telling the activities that the app was started through its launcher screen.
 * HomeActivity enables it; any other activity that finds it off (the process was recreated
 * behind a restored screen) restarts the app.
 */
package com.bramevel.adidasheadphones

object AppConfig {
    @Volatile
    private var enabled = false

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic
    fun isInitialized(): Boolean = enabled
}
