/*
 * Events of an SPP link, delivered through its ListenerRegistry.
 */
package com.lorvevel.liblinker.physical.spp;

public interface SppCallback {
    void onSppData(byte[] data);

    void onSppWaitingReady();

    void onSppReadyToReconnect();

    void onSppInitialized();

    void onSppError(int error);

    void onSppDisconnected();

    void onSppConnected();
}
