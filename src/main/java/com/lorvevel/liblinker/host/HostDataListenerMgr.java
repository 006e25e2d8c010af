/*
 * Registry of named HostListener objects backed by a ConcurrentHashMap. Adding, removing, clearing
 * and timeout dispatch run under this object's monitor. Packet dispatch takes no lock and offers
 * each packet to the listeners until one reports it handled.
 */
package com.lorvevel.liblinker.host;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HostDataListenerMgr {
    static final String TAG = "HostDataListenerMgr";

    private LorvevelLogger logger;
    private ConcurrentHashMap<String, HostListener> listeners;

    public HostDataListenerMgr() {
        logger = LorvevelLogger.getInstance();
        listeners = new ConcurrentHashMap<>();
    }

    public void setLogger(LorvevelLogger logger) {
        this.logger = logger;
    }

    /**
     * Rejects a null name or listener and never replaces an entry, so adding a name again fails
     * until it is removed.
     */
    public boolean addListener(String name, HostListener listener) {
        synchronized (this) {
            if (name == null) {
                return false;
            }
            if (listener == null) {
                return false;
            }
            if (listeners.containsKey(name)) {
                return false;
            } else {
                listeners.put(name, listener);
                logger.d(TAG, "state = Listener added: " + name);
                return true;
            }
        }
    }

    public boolean clearListeners() {
        logger.d(TAG, "function = clearAllListener()");
        synchronized (this) {
            listeners.clear();
            return true;
        }
    }

    /**
     * Runs on the parsing thread without the monitor; the map's iterator tolerates concurrent adds
     * and removes. Iteration does not follow registration order, and an exception from a listener
     * is logged and ends this packet's dispatch to the rest.
     */
    public void dispatchPacket(byte[] packet) {
        try {
            Iterator iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();

                HostListener value = (HostListener) pair.getValue();

                // stop at the first listener that handles the packet
                boolean bHandled = value.onHostPacketReceived(packet);
                if (bHandled == true) {
                    break;
                }
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }


    /**
     * Every listener is called under the monitor, so none can be added or removed meanwhile; an
     * exception from a listener propagates to the caller.
     */
    public void dispatchScheduleTimeout(HostScheduler.ScheduleTask task) {
        logger.d(TAG, "function = onHostScheduleTimeout()");
        synchronized (this) {
            Iterator iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();

                HostListener value = (HostListener) pair.getValue();
                value.onHostScheduleTimeout(task);
            }
        }
    }

    public boolean removeListener(String name) {
        synchronized (this) {
            if (name == null)
                return false;
            if (!listeners.containsKey(name))
                return false;
            listeners.remove(name);
            logger.d(TAG, "state = Listener removed: " + name);
            return true;
        }
    }
}
