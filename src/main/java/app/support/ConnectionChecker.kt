/*
 * Tells whether the phone has a working internet connection; the help, newsletter and Spotify
 * screens check it before they go online.
 */
package app.support

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object ConnectionChecker {

    fun isConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
