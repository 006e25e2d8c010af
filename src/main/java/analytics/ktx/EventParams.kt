/*
 * Wraps a Bundle so analytics event parameters can be filled through typed put calls, each writing
 * straight into the exposed bundle that callers then pass to logging.
 */
package analytics.ktx

import android.os.Bundle
import android.os.Parcelable

class EventParams {
    val bundle = Bundle()

    fun putDouble(key: String, value: Double) {
        bundle.putDouble(key, value)
    }

    fun putLong(key: String, value: Long) {
        bundle.putLong(key, value)
    }

    fun putBundle(key: String, value: Bundle) {
        bundle.putBundle(key, value)
    }

    fun putString(key: String, value: String) {
        bundle.putString(key, value)
    }

    fun putBundleArray(key: String, value: Array<Bundle>) {
        // Bundle implements Parcelable, so the cast only widens the array's type to what
        // putParcelableArray accepts; the elements are stored unchanged.
        bundle.putParcelableArray(key, value as Array<out Parcelable>)
    }
}
