/*
 * Replies of Mmi1568Controller's requests, as AB1568DeviceControl receives them.
 */
package com.lorvevel.libmmi1568;

public interface Mmi1568Listener {
    /**
     * Carries the auto play/pause byte from Mmi1568Controller, or -1 when the read or write
     * failed.
     */
    void onIrOnOff(byte onOff);

    void onTouchOnOff(byte status);

    void onAutoPowerOffTime(byte status, int seconds);

    void onSetAutoPowerOffStatus(byte status);

    void onReserved(byte reserved);

    void onSidetoneState(byte isOn);

    void onSidetoneLevel(short level);

    void onAdvancedPassthroughStatus(byte status);

    void onShareModeState(byte state);

    void onShareModeStatus(byte status);

    void onRawData(byte[] data);

    /**
     * Heard once for each request the controller drops after RESPONSE_TIMEOUT_MS without a claimed
     * reply.
     */
    void onResponseTimeout();
}
