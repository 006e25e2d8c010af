/*
 * The ways the code reaches the Application object; all return the one
 * ConnectionServiceApplication.
 */
@file:JvmName("ApplicationAccess")

package com.bramevel.adidasheadphones.utils

import android.content.Context
import com.bramevel.adidasheadphones.ConnectionServiceApplication

/**
 * The cast throws ClassCastException when the process's Application is another class.
 */
fun Context.getAdidasApplication(): ConnectionServiceApplication =
    applicationContext as ConnectionServiceApplication

/**
 * Renamed because the extension above compiles to the same static JVM signature taking a Context.
 */
@JvmName("adidasApplicationOf")
fun getAdidasApplication(context: Context): ConnectionServiceApplication = context.getAdidasApplication()

val Context.adidasApplication: ConnectionServiceApplication
    /**
     * Java calls this getter as adidasApplication(context), since its default name would clash as
     * well.
     */
    @JvmName("adidasApplication") get() = getAdidasApplication()

fun Context.getAppInstance(): ConnectionServiceApplication = getAdidasApplication()

fun Context.getMainApplication(): ConnectionServiceApplication = getAdidasApplication()
