/*
 * Whether BleConnectionManager reconnects after a drop, and with which scan type.
 */
package autoconnect

import com.bramevel.bleprotocol.connectionservice.api.DiscoveryManager

data class AutoConnectState(
    var enabled: Boolean = false,
    var scanType: DiscoveryManager.ScanType? = null,
)
