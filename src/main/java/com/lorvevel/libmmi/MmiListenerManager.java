/*
 * Fans device events out to every registered LorvevelMmiListener. One process-wide instance, created
 * lazily under a static lock, holds the listeners in a ConcurrentHashMap keyed by a caller-chosen
 * name. Add, remove and clear take the instance's monitor, but each notify method walks the map's
 * values without it, so a listener added or removed during a broadcast may or may not see that
 * event. Most notifiers pass their arguments straight through. A few turn a byte into a boolean
 * (zero means true), decode a name list, or swap an AgentPartnerEnum for its id. Listeners are
 * called in no set order and without exception handling.
 */
package com.lorvevel.libmmi;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.model.A2dpCodecInfo;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;
import com.lorvevel.libmmi.model.PlaybackParams;

import keymap.KeyMapEntry;
import util.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MmiListenerManager {
    private static final String TAG = "LorvevelMmiListenerMgr";
    /**
     * Guards only the lazy creation in getInstance; instance methods lock on the manager itself.
     */
    private static Object lock = new Object();
    private static MmiListenerManager instance;
    /**
     * Maps each name to its listener; the name is the only handle removeListener accepts.
     * ConcurrentHashMap throws NullPointerException on a null key or value, so callers must filter
     * nulls before put or remove.
     */
    private ConcurrentHashMap<String, LorvevelMmiListener> listeners = new ConcurrentHashMap<>();
    LorvevelLogger logger = LorvevelLogger.getInstance();

    /** A manager of its own, apart from the shared one getInstance returns (libmmi158x's). */
    public MmiListenerManager() {
    }

    /**
     * The first call creates the manager while holding lock, so concurrent first calls all end up
     * sharing one instance.
     */
    public static MmiListenerManager getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new MmiListenerManager();
        }
        return instance;
    }

    /**
     * Logs before the null check, so a null name still appears in the log. Removing a name that is
     * not registered changes nothing.
     */
    public void removeListener(String name) {
        logger.d(TAG, "removeListener: tag = " + name);
        synchronized (this) {
            // ConcurrentHashMap.remove throws on a null key, so this guard must run first.
            if (name == null) {
                return;
            }
            listeners.remove(name);
            logger.d(TAG, "removed");
        }
    }

    /**
     * Silently ignores a null name or a null listener.
     */
    public void addListener(String name, LorvevelMmiListener listener) {
        synchronized (this) {
            if (name != null && listener != null) {
                if (listeners.containsKey(name)) {
                    return;
                }
                logger.d(TAG, "addListener: tag = " + name);
                listeners.put(name, listener);
            }
        }
    }

    /**
     * Drops every listener. A broadcast already running may still reach listeners its iterator has
     * fetched.
     */
    public void clearListener() {
        logger.d(TAG, "clearListener");
        synchronized (this) {
            listeners.clear();
            logger.d(TAG, "cleared");
        }
    }

    public void notifyMessage(final String msg) {
        // A plain pass-through. Every notifier below uses this same loop over the live map values.
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null)
                listener.onMessage(msg);
        }
    }

    /**
     * Logs the raw byte in hex before broadcasting; most pass-through notifiers log nothing.
     */
    public void notifyIrOnOff(byte value) {
        logger.d(TAG, "notifyIrOnOff: " + ByteUtils.byteToHex(value));
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null)
                listener.onIrOnOff(value);
        }
    }

    public void notifyTouchOnOff(byte status) {
        logger.d(TAG, "notifyTouchOnOff: " + ByteUtils.byteToHex(status));
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null)
                listener.onTouchOnOff(status);
        }
    }

    public void notifyStatus(byte status) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null)
                listener.onStatus(status);
        }
    }

    public void notifyEvent(byte event) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null)
                listener.onEvent(event);
        }
    }


    /**
     * Every listener receives the same payload array reference, so a listener that changes it
     * changes what later listeners see.
     */
    public void notifyPacketReceived(final byte partner, final byte subId, final byte[] payload, final AgentPartnerEnum agentPartner) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onPacketReceived(partner, subId, payload, agentPartner);
            }
        }
    }

    public void notifyPowerChanged(final boolean status) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onPowerChanged(status);
            }
        }
    }

    public void notifyResult(final byte code) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onResult(code);
            }
        }
    }

    /**
     * The log line carries the callback's name rather than this method's.
     */
    public void notifyStopped(final String reason) {
        logger.d(TAG, "onStopped: " + reason);
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onStopped(reason);
            }
        }
    }

    /**
     * Builds the list inside the loop, so each listener gets its own ArrayList, and no decoding
     * happens when no listener is registered.
     */
    public void notifyNameListReceived(final byte[] data) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                List<String> nameList = new ArrayList<>();
                // each entry is two bytes, stored low byte first
                for (int i = 0; i < data.length; i += 2) {
                    // Each pair is reversed before conversion: data {0x34, 0x12} hands
                    // wordToString {0x12, 0x34}. An odd-length array throws
                    // ArrayIndexOutOfBoundsException on its unpaired last byte, before the current
                    // listener is called.
                    nameList.add(ByteUtils.wordToString(new byte[]{data[1 + i], data[i]}));
                }
                listener.onNameListReceived(nameList);
            }
        }
    }

    public void notifyRawData(final byte[] payload) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onRawData(payload);
            }
        }
    }

    public void notifyEnabled(final byte status, final byte index) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                // Index 0 becomes true and any other value, including 1, becomes false. Status is
                // forwarded unchanged as the partner argument.
                listener.onEnabled(status, index == 0);
            }
        }
    }

    /**
     * Logs both values so the result of each role handover can be traced.
     */
    public void notifyRhoDone(boolean status, int agentChannel) {
        logger.d(TAG, "notifyRhoDone: status= " + status + ", agentChannel= " + agentChannel);
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onRhoDone(status, agentChannel);
            }
        }
    }

    public void notifyShortValue(final short successRate) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onShortValue(successRate);
            }
        }
    }

    public void notifyKeyEvent(final byte keyEvent) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onKeyEvent(keyEvent);
            }
        }
    }

    public void notifySwitch(final byte partner, final byte status) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                // A status of 0 arrives as true; every nonzero status arrives as false.
                listener.onSwitch(partner, status == 0);
            }
        }
    }

    public void notifyFlagChanged(final byte type, final byte flag) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                // Uses the same zero-is-true conversion as notifySwitch; type passes through
                // unchanged.
                listener.onFlagChanged(type, flag == 0);
            }
        }
    }

    public void notifyOptionChanged(final byte type, final byte flag) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                // Uses the same zero-is-true conversion on flag; type is forwarded as is.
                listener.onOptionChanged(type, flag == 0);
            }
        }
    }

    public void notifyEnabledChanged(final byte flag) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                // Zero becomes true and nonzero becomes false.
                listener.onEnabledChanged(flag == 0);
            }
        }
    }

    public void notifyResponseTimeout() {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onResponseTimeout();
            }
        }
    }

    public void notifyRespSuccess(final String msg) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                // Forwards to the capitalised OnRespSuccess callback.
                listener.OnRespSuccess(msg);
            }
        }
    }

    public void notifyByteShort(final byte partner, final short value) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onByteShort(partner, value);
            }
        }
    }

    public void notifyCustomResp(final byte[] data) {
        // Logs the whole payload in hex before any listener runs.
        logger.d(TAG, "notifyCustomResp: " + ByteUtils.bytesToHex(data));
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onCustomResp(data);
            }
        }
    }

    public void notifyPairReceived(final byte partner, final byte data) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onPairReceived(partner, data);
            }
        }
    }

    /**
     * Takes int values, unlike the byte-coded notifiers, and forwards them without conversion.
     */
    public void notifyPairEvent(final int agentPartner, final int event) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onPairEvent(agentPartner, event);
            }
        }
    }

    public void notifyStateChanged(final byte partner, final boolean status, final String msg) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onStateChanged(partner, status, msg);
            }
        }
    }

    public void notifyStatusChanged(byte status) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onStatusChanged(status);
            }
        }
    }

    public void notifyEventCode(byte code) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onEventCode(code);
            }
        }
    }

    public void notifyShortEvent(short value) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onShortEvent(value);
            }
        }
    }

    public void notifyFlagReport(boolean status) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onFlagReport(status);
            }
        }
    }

    /**
     * Arguments keep their order: status becomes r, postStr becomes status, postRr becomes flag,
     * and postQc becomes name.
     */
    public void notifyStatusUpdate(byte status, boolean postStr, boolean postRr, String postQc) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onStatusUpdate(status, postStr, postRr, postQc);
            }
        }
    }

    /**
     * booleanArrayStr is delivered as value and booleanArrayRr as ancValue.
     */
    public void notifyTripleState(byte partner, boolean booleanArrayStr, byte booleanArrayRr) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onTripleState(partner, booleanArrayStr, booleanArrayRr);
            }
        }
    }

    public void notifyModeChanged(byte mode) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onModeChanged(mode);
            }
        }
    }

    public void notifySwitchChanged(boolean status) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onSwitchChanged(status);
            }
        }
    }

    public void notifyPartnerDetail(AgentPartnerEnum agentPartner, String type, String accessKey) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                // Replaces the enum with its getId byte. A null agentPartner therefore throws
                // NullPointerException whenever at least one listener is registered.
                listener.onPartnerDetail(agentPartner.getId(), type, accessKey);
            }
        }
    }

    public void notifyListData(byte partner, boolean type, List<KeyMapEntry> rltList) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onListData(partner, type, rltList);
            }
        }
    }

    public void notifyCodeReceived(byte partner) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onCodeReceived(partner);
            }
        }
    }

    public void notifyPartnerName(AgentPartnerEnum agentPartner,String name) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                // Converts the enum to its id in the same way as notifyPartnerDetail, with the
                // same null behaviour.
                listener.onPartnerName(agentPartner.getId(), name);
            }
        }
    }



    public void notifyParamsInfo(byte partner, PlaybackParams parseAndGetParams) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onParamsInfo(partner, parseAndGetParams);
            }
        }
    }

    public void notifyCodecInfo(A2dpCodecInfo a2dpCodecInfo) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onCodecInfo(a2dpCodecInfo);
            }
        }
    }

    public void notifyLatencyConfig(byte partner, A2dpLatencyConfig latency) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onLatencyConfig(partner, latency);
            }
        }
    }

    /**
     * Passes the enum itself through, unlike the two notifiers above that reduce it to an id.
     */
    public void notifyPartnerChanged(AgentPartnerEnum partner) {
        for (LorvevelMmiListener listener : listeners.values()) {
            if (listener != null) {
                listener.onPartnerChanged(partner);
            }
        }
    }
}
