/*
 * The MmiCallbacks registered with the AB1562 MMI device, shared by the whole process (like the
 * libmmi listener manager), and the partner and agent-side flags the replies set: each report
 * reaches every callback.
 */
package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.model.MmiDeviceData;
import com.lorvevel.libmmi1562.model.MmiKeyMapData;
import com.lorvevel.libmmi1562.model.MmiStatusData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import keymap.KeyMapEntry;

/**
 * Every caller gets the one eager instance, so stages and device controls that register or notify
 * from anywhere share one callback map and one pair of flags.
 */
public class DeviceModeState {
    /**
     * Created when the class loads, so getInstance needs no lock and never returns null.
     */
    private static final DeviceModeState instance = new DeviceModeState();
    /**
     * Keyed by caller id, so adding under an id that is already present replaces the earlier
     * callback. The concurrent map lets callbacks be added or removed while a notify loop runs
     * without a ConcurrentModificationException, though such a callback may or may not hear that
     * report. It rejects a null id or callback with a NullPointerException. Its iteration order is
     * unspecified, so no callback can count on hearing a report before another.
     */
    private final Map<String, MmiCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * Volatile, so a read on another thread sees the last value set without any locking.
     */
    private volatile boolean partnerExisting;
    private volatile boolean debugFlag;

    public static DeviceModeState getInstance() {
        return instance;
    }

    /**
     * For example, adding "a" with callback X and then "a" with Y leaves only Y to be told.
     */
    public void addListener(String id, MmiCallback callback) {
        callbacks.put(id, callback);
    }

    public void removeListener(String id) {
        // Removes whatever callback the id holds; an unknown id changes nothing.
        callbacks.remove(id);
    }

    /** Removes the callback only while id still maps to it, so a newer one under the id stays. */
    public void removeListener(String id, MmiCallback callback) {
        callbacks.remove(id, callback);
    }

    public boolean isPartnerExisting() {
        return partnerExisting;
    }

    /** Tells the callbacks when the partner appears or goes. */
    public void setPartnerExisting(boolean existing) {
        // Stored before the loop, so a callback that calls isPartnerExisting while it is being
        // told already reads the new value.
        partnerExisting = existing;
        // The callbacks are told on every call, even when the value has not changed. If one of
        // them throws, the loop stops and the callbacks after it miss this report.
        for (MmiCallback c : callbacks.values()) c.notifyPartnerIsExisting(existing);
    }

    /** Whether the agent is the right bud (the AB1562 channel reply), told to the callbacks. */
    public void setDebugFlag(boolean debugFlag) {
        this.debugFlag = debugFlag;
        // Same order as setPartnerExisting: the flag is stored first, then each callback hears it
        // through notifyAgentIsRight.
        for (MmiCallback c : callbacks.values()) c.notifyAgentIsRight(debugFlag);
    }

    public boolean getDebugFlag() {
        return debugFlag;
    }

    /** The game mode now in force, told to the callbacks. */
    public void setGameMode(boolean enabled) { for (MmiCallback c : callbacks.values()) c.onGameModeStateChanged(enabled); }
    /**
     * From here on, each notify method passes its arguments unchanged to the matching callback
     * method, except where a byte status is turned into a boolean. Nothing is stored here, so a
     * callback added later cannot ask for an earlier report.
     */
    public void notifyFirmwareVersion(byte role, String version) { for (MmiCallback c : callbacks.values()) c.notifyFirmwareVersion(role, version); }
    public void notifyDeviceData(MmiDeviceData data) { for (MmiCallback c : callbacks.values()) c.notifyDeviceData(data); }
    public void notifyKeyMapData(byte type, MmiKeyMapData data) { for (MmiCallback c : callbacks.values()) c.notifyKeyMapData(type, data); }
    public void notifyStatus(byte flag, MmiStatusData data) { for (MmiCallback c : callbacks.values()) c.notifyStatus(flag, data); }
    public void notifyDeviceName(byte flag, boolean status, boolean nameEmpty, String name) { for (MmiCallback c : callbacks.values()) c.notifyDeviceName(flag, status, nameEmpty, name); }
    public void notifyFlag(boolean status) { for (MmiCallback c : callbacks.values()) c.notifyFlag(status); }
    public void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) { for (MmiCallback c : callbacks.values()) c.notifyLinkDeviceStatus(oldStatus, newStatus, address, name); }
    public void notifyLinkHistory(int status, List<byte[]> history) { for (MmiCallback c : callbacks.values()) c.notifyLinkHistory(status, history); }
    public void notifyFwInfo(byte role, String vidMid, String pid) { for (MmiCallback c : callbacks.values()) c.notifyFwInfo(role, vidMid, pid); }
    /** A zero status is a successful reload. */
    public void notifyReloadNv(byte role, byte status) { for (MmiCallback c : callbacks.values()) c.notifyReloadNv(role, status == 0); }
    public void notifyGetKeyMap(byte role, boolean status, List<KeyMapEntry> list) { for (MmiCallback c : callbacks.values()) c.notifyGetKeyMap(role, status, list); }
    public void notifyOnBattery(byte role, byte level) { for (MmiCallback c : callbacks.values()) c.notifyOnBattery(role, level); }
    /**
     * Forwards to notifyShareModeState, which is the callback's name for this report.
     */
    public void notifyShareModeStatus(byte state) { for (MmiCallback c : callbacks.values()) c.notifyShareModeState(state); }
    public void notifySetShareModeStatus(byte status) { for (MmiCallback c : callbacks.values()) c.notifySetShareModeStatus(status); }
    /** A zero status is a successful write. */
    public void notifySetKeyMap(byte role, byte status) { for (MmiCallback c : callbacks.values()) c.notifySetKeyMap(role, status == 0); }
    public void notifyPairingModeState(byte state) { for (MmiCallback c : callbacks.values()) c.notifyPairingModeState(state); }
    public void notifyGameModeState(byte state) { for (MmiCallback c : callbacks.values()) c.notifyGameModeState(state); }
    public void notifyCustomCmd(byte[] param) { for (MmiCallback c : callbacks.values()) c.notifyCustomCmd(param); }
    /**
     * Delivered as onModuleNotify, with sourceId and value passed through untouched.
     */
    public void notifyUpdateDeviceData(int sourceId, Object value) { for (MmiCallback c : callbacks.values()) c.onModuleNotify(sourceId, value); }
    /** A zero status is a successful write. */
    public void notifySetVaIndex(byte role, byte status) { for (MmiCallback c : callbacks.values()) c.notifySetVaIndex(role, status == 0); }
    /** A zero status is a successful write. */
    public void notifyAiSet(byte role, byte status) { for (MmiCallback c : callbacks.values()) c.notifyAiSet(role, status == 0); }
    public void notifyGetPassThruGain(short result) { for (MmiCallback c : callbacks.values()) c.notifyGetPassThruGain(result); }
    public void notifyAncStatus(byte role, short result) { for (MmiCallback c : callbacks.values()) c.notifyAncStatus(role, result); }
    public void notifyAutoPause(byte result) { for (MmiCallback c : callbacks.values()) c.notifyAutoPause(result); }
    /**
     * Unlike notifySetVaIndex, the status here already arrives as a boolean and is passed as it
     * is. ChannelInfoStage sends -1 as the result when the key held no bytes.
     */
    public void notifyGetVaIndex(byte role, boolean status, byte result) { for (MmiCallback c : callbacks.values()) c.notifyGetVaIndex(role, status, result); }
    public void notifyPassthruFilter(byte filter) { for (MmiCallback c : callbacks.values()) c.notifyPassthruFilter(filter); }
    public void notifyAncData(byte[] result) { for (MmiCallback c : callbacks.values()) c.notifyAncData(result); }
    public void notifyLeakageDetectionStatus(byte side, byte status, byte[] data, AgentPartnerEnum agentPartner) { for (MmiCallback c : callbacks.values()) c.notifyLeakageDetectionStatus(side, status, data, agentPartner); }
    public void notifyUpdateDeviceStatus(int sourceId, int status) { for (MmiCallback c : callbacks.values()) c.notifyUpdateDeviceStatus(sourceId, status); }
    /**
     * Becomes OnRespSuccess and carries the name of the stage that succeeded.
     */
    public void notifyStageSuccess(String stageName) { for (MmiCallback c : callbacks.values()) c.OnRespSuccess(stageName); }
    /**
     * Carries no stage name, so callbacks learn only that a reply did not arrive in time.
     */
    public void notifyResponseTimeout() { for (MmiCallback c : callbacks.values()) c.onResponseTimeout(); }
    public void notifyStopped(String reason) { for (MmiCallback c : callbacks.values()) c.onStopped(reason); }
    public void notifySetAncPassThruGain(short result) { for (MmiCallback c : callbacks.values()) c.notifySetAncPassThruGain(result); }
}
