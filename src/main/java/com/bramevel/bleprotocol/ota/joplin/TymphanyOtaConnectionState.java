/*
 * The headset's link state as OtaUpdateManager follows it during a TA (joplin) update.
 */
package com.bramevel.bleprotocol.ota.joplin;

public enum TymphanyOtaConnectionState {
    CONNECTED,
    DISCONNECTED,
    TIMEOUT
}
