/*
 * Callbacks through which the state machine reports link events, data and errors to its owner.
 */
package com.lorvevel.liblinker.statemachine;

public interface StateListener {
    void onInitialized();

    void onData(byte[] data);

    void onDisconnected();

    void onConnected();

    void onMtuChanged(int mtu);

    void onWaitingReady();

    void onError(int errCode);
}
