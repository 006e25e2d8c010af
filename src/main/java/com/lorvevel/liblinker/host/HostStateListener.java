/*
 * Receives a host's link-state events: waiting connectable, connected, initialized, disconnected
 * and error codes.
 */
package com.lorvevel.liblinker.host;

public interface HostStateListener {
    void onHostWaitingConnectable();
    void onHostConnected();
    void onHostInitialized();
    void onHostDisconnected();
    void onHostError(int errorType);
}
