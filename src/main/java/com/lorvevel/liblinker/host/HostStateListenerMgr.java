/*
 * Named HostStateListeners of one host; each host event goes to every one of them.
 */
package com.lorvevel.liblinker.host;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

class HostStateListenerMgr {
    static final String TAG = "HostStateListenerMgr";

    private LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Keyed by name so each name holds at most one listener; add and remove are synchronized so
     * the check and the put in addListener happen as one step, while the dispatch methods read the
     * map without that lock.
     */
    private final ConcurrentHashMap<String, HostStateListener> listeners = new ConcurrentHashMap<>();

    void setLogger(LorvevelLogger logger) {
        this.logger = logger;
    }

    /** False for a null name or listener, or a name already registered. */
    synchronized boolean addListener(String name, HostStateListener listener) {
        // A second registration under a name already taken returns false and keeps the first
        // listener, so replacing one needs removeListener first.
        if (name == null || listener == null || listeners.containsKey(name)) return false;
        listeners.put(name, listener);
        logger.d(TAG, "state = Listener added: " + name);
        return true;
    }

    synchronized boolean removeListener(String name) {
        // remove returns null when the name was never registered, which is what makes the result
        // false for an unknown name.
        if (name == null || listeners.remove(name) == null) return false;
        logger.d(TAG, "state = Listener removed: " + name);
        return true;
    }

    synchronized void clearListeners() {
        listeners.clear();
    }

    /**
     * The copy fixes who hears an event before any listener runs, so a listener that adds or
     * removes listeners while handling it does not change that event's recipients; order follows
     * the map's iteration, not the order of registration.
     */
    private ArrayList<HostStateListener> snapshot() {
        return new ArrayList<>(listeners.values());
    }

    void dispatchWaitingConnectable() {
        for (HostStateListener l : snapshot()) l.onHostWaitingConnectable();
    }

    void dispatchConnected() {
        for (HostStateListener l : snapshot()) l.onHostConnected();
    }

    void dispatchInitialized() {
        for (HostStateListener l : snapshot()) l.onHostInitialized();
    }

    void dispatchDisconnected() {
        for (HostStateListener l : snapshot()) l.onHostDisconnected();
    }

    void dispatchError(int error) {
        // The error code is the one event that is logged as well as dispatched.
        logger.d(TAG, "function = dispatchError: " + error);
        for (HostStateListener l : snapshot()) l.onHostError(error);
    }
}
