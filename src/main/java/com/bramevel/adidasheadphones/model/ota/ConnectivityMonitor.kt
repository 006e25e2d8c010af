/*
 * Reports whether the device is online and streams changes. A default-network callback, registered
 * at construction, re-reads isOnline on each network gain or loss and pushes the result into a
 * subject seeded with the initial state; stopMonitoring unregisters it.
 */
package com.bramevel.adidasheadphones.model.ota

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ConnectivityMonitor(context: Context) {

  private val connectivityManager =
      context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

  /**
   * Seeded at construction so subscribers get the current state at once; needs connectivityManager
   * declared above it.
   */
  private val onlineSubject = BehaviorSubject.createDefault(isOnline())

  private val networkCallback: ConnectivityManager.NetworkCallback =
      object : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
          onlineSubject.onNext(isOnline())
        }

        override fun onLost(network: Network) {
          onlineSubject.onNext(isOnline())
        }
      }

  init {
    registerNetworkCallback(networkCallback)
  }

  private fun registerNetworkCallback(callback: ConnectivityManager.NetworkCallback) {
    connectivityManager.registerDefaultNetworkCallback(callback)
  }

  private fun unregisterNetworkCallback(callback: ConnectivityManager.NetworkCallback) {
    connectivityManager.unregisterNetworkCallback(callback)
  }

  fun stopMonitoring() {
    unregisterNetworkCallback(networkCallback)
  }

  fun isOnline(): Boolean {
    val networkInfo = connectivityManager.activeNetworkInfo
    // No active network yields false.
    return networkInfo?.isConnectedOrConnecting ?: false
  }

  /**
   * Equal values in a row, such as true twice, are dropped; hide stops callers casting back to the
   * subject.
   */
  fun observeConnectivity(): Observable<Boolean> =
      onlineSubject.distinctUntilChanged().hide()
}
