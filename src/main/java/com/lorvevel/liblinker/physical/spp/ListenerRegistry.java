/*
 * Keeps callbacks keyed by string and forwards each event to every registered callback. Every
 * method synchronizes on the registry, so a notify loop never overlaps an add, remove or clear.
 * Callbacks run on whatever thread calls notify: the reader thread for data, the main looper for
 * connect, init and disconnect, and the caller or the Timer thread for the connectable and error
 * events.
 */
package com.lorvevel.liblinker.physical.spp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ListenerRegistry {
    /**
     * ConcurrentHashMap rejects null keys and values, which is why add and remove test for null
     * first.
     */
    private ConcurrentHashMap<String, SppCallback> listeners;

    public ListenerRegistry() {
        listeners = new ConcurrentHashMap<>();
    }

    /**
     * The first registration for a key wins; adding the same key again with another callback is
     * ignored. A null key or value is also ignored without an error.
     */
    public void addListener(String key, SppCallback value) {
        synchronized (this) {
            if (key != null && value != null) {
                if (listeners.containsKey(key))
                    return;

                listeners.put(key, value);
            }
        }
    }

    public void clearListeners() {
        synchronized (this) {
            listeners.clear();
        }
    }

    /**
     * Callbacks are visited in map iteration order, not in registration order.
     */
    public void notifyConnected() {
        synchronized (this) {
            for (Map.Entry<String, SppCallback> entry : listeners.entrySet()) {
                entry.getValue().onSppConnected();
            }
        }
    }

    public void notifyDataReceived(byte[] data) {
        synchronized (this) {
            for (Map.Entry<String, SppCallback> entry : listeners.entrySet()) {
                entry.getValue().onSppData(data);
            }
        }
    }

    public void notifyDisconnected() {
        synchronized (this) {
            for (Map.Entry<String, SppCallback> entry : listeners.entrySet()) {
                entry.getValue().onSppDisconnected();
            }
        }
    }

    public void notifyError(int errorCode) {
        synchronized (this) {
            for (Map.Entry<String, SppCallback> entry : listeners.entrySet()) {
                entry.getValue().onSppError(errorCode);
            }
        }
    }

    public void notifyInitialized() {
        synchronized (this) {
            for (Map.Entry<String, SppCallback> entry : listeners.entrySet()) {
                entry.getValue().onSppInitialized();
            }
        }
    }

    public void notifyConnectable() {
        synchronized (this) {
            for (Map.Entry<String, SppCallback> entry : listeners.entrySet()) {
                entry.getValue().onSppReadyToReconnect();
            }
        }
    }

    public void notifyCheckConnectableStarted() {
        synchronized (this) {
            for (Map.Entry<String, SppCallback> entry : listeners.entrySet()) {
                entry.getValue().onSppWaitingReady();
            }
        }
    }

    /**
     * A null key or an unknown key leaves the map unchanged.
     */
    public void removeListener(String key) {
        synchronized (this) {
            if (key == null)
                return;

            listeners.remove(key);
        }
    }
}
