/*
 * Exposes one lazily created FirebaseAnalytics instance as an extension on Singleton, and adds
 * builder-style helpers that fill a fresh EventParams inside a lambda and pass its bundle to
 * logEvent or setDefaultEventParameters.
 */
package analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import singleton.Singleton
import singleton.provide

const val LIBRARY_NAME = "fire-analytics-ktx"
val LOCK = Any()
@Volatile
var instance: FirebaseAnalytics? = null

val Singleton.analytics: FirebaseAnalytics
    get() {
        // Double-checked locking: once the volatile field is set, the unlocked check skips the
        // lock, and the second check under LOCK stops two racing threads from both calling
        // getInstance.
        if (instance == null) {
            synchronized(LOCK) {
                if (instance == null) {
                    instance = FirebaseAnalytics.getInstance(Singleton.provide().applicationContext)
                }
            }
        }
        return instance!!
    }

inline fun FirebaseAnalytics.logEvent(
        name: String,
        body: EventParams.() -> Unit
) {
    val eventParams = EventParams()
    // The lambda runs on the new params before logging, so only the keys it puts are sent.
    eventParams.body()
    logEvent(name, eventParams.bundle)
}

fun FirebaseAnalytics.setDefaultEventParameters(body: EventParams.() -> Unit) {
    val defaultParams = EventParams()
    defaultParams.body()
    setDefaultEventParameters(defaultParams.bundle)
}
