/*
 * Keeps one process-wide list of device listeners, shared by every subclass instance, and sends
 * status changes and read results to each listener in the order it registered. Every read or
 * change of the list locks on the list itself, so a notification and a registration never run at
 * the same time.
 */
package com.lorvevel.sdk;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelBaseControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.LinkedList;

public abstract class SdkBaseControl implements LorvevelBaseControl {
    String logTag = "SDKBaseControl";
    LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Each subclass supplies its own handling of a Flow command and reports it through the boolean
     * result.
     */
    abstract boolean handleCommand(Flow command);

    /**
     * Static, so all instances of every subclass share one list; a listener registered through one
     * control hears notifications sent by any of them.
     */
    protected static LinkedList<LorvevelDeviceListener> deviceListeners = new LinkedList<LorvevelDeviceListener>();

    public void notifyGlobalChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        logger.d(logTag,"function = onGlobalChanged");

        // Listeners run while the lock is held, so a register or unregister on another thread
        // waits until every listener has returned.
        synchronized (deviceListeners) {
            // code must not be null because its description is read unconditionally; msg may be
            // null and is then handed to listeners as null.
            logger.d(logTag, "variable = code: " + code.getDescription());
            if(msg != null) {
                logger.d(logTag, "variable = msg: " + msg.getMsgID().getCmdName());
                logger.d(logTag, "variable = isPush: " + msg.isPush());
            }
            for(LorvevelDeviceListener listener : new LinkedList<LorvevelDeviceListener>(deviceListeners)) {
                listener.onChanged(code, msg);
            }
        }
    }

    public void notifyGlobalRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        logger.d(logTag, "function = onGlobalRead");

        synchronized (deviceListeners) {
            logger.d(logTag, "variable = code: " + code.getDescription());
            if(msg != null) {
                logger.d(logTag, "variable = msg: " + msg.getMsgID().getCmdName());
            }
            for(LorvevelDeviceListener listener : new LinkedList<LorvevelDeviceListener>(deviceListeners)) {
                listener.onRead(code, msg);
            }
        }
    }

    @Override
    public void registerGlobalListener(LorvevelDeviceListener listener) {
        logger.d(logTag,"function = registerGlobalListener");

        synchronized (deviceListeners) {
            // contains uses equals, so registering the same listener twice keeps one entry and it
            // is notified once per event.
            if(!deviceListeners.contains(listener)) {
                logger.d(logTag,"state = gDeviceListenerList.add()");
                deviceListeners.add(listener);
                logger.d(logTag,"variable = gDeviceListenerList size: " + deviceListeners.size());
            }
        }
    }

    @Override
    public void unregisterGlobalListener(LorvevelDeviceListener listener) {
        logger.d(logTag,"function = unregisterGlobalListener");

        synchronized (deviceListeners) {
            // Unregistering a listener that was never added does nothing.
            if(deviceListeners.contains(listener)) {
                logger.d(logTag,"state = gDeviceListenerList.remove()");
                deviceListeners.remove(listener);
                logger.d(logTag,"variable = gDeviceListenerList size: " + deviceListeners.size());
            }
        }
    }

}
