/*
 * The app's Application: builds what the screens, workers and services share and keeps the
 * headset service bound for the life of the process.
 */
package com.bramevel.adidasheadphones

import android.app.Application
import com.bramevel.adidasheadphones.utils.log.initLogging

class ConnectionServiceApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        initLogging()
    }
}
