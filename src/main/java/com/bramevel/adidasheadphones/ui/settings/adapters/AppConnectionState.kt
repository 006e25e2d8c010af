/*
 * Connection states that an app-connection row can show in its status text.
 */
package com.bramevel.adidasheadphones.ui.settings.adapters

enum class AppConnectionState { REFRESH_NEEDED, CONNECTED, DISCONNECTED }
