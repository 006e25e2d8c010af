/*
 * What MmiDevice's replies and notifications report to a device control (Ab1562DeviceControl),
 * through DeviceModeState.
 */
package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.model.MmiDeviceData;
import com.lorvevel.libmmi1562.model.MmiKeyMapData;
import com.lorvevel.libmmi1562.model.MmiStatusData;

import java.util.List;

import keymap.KeyMapEntry;

/**
 * DeviceModeState calls these methods from its loops on whatever thread raised the report, so a
 * slow method delays the callbacks after it and a throwing method cuts them off.
 */
public interface MmiCallback {
    void notifyFirmwareVersion(byte role, String version);
    void notifyDeviceData(MmiDeviceData deviceData);
    void notifyKeyMapData(byte keyMapType, MmiKeyMapData keyMapData);
    void notifyStatus(byte flag, MmiStatusData statusData);
    void notifyDeviceName(byte flag, boolean status, boolean nameEmpty, String deviceName);
    void notifyFlag(boolean status);
    void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name);
    void notifyLinkHistory(int status, List<byte[]> history);
    void notifyFwInfo(byte role, String vidMid, String pid);
    /**
     * status is true only when the reply's status byte was 0; for example, 0x01 arrives as false.
     */
    void notifyReloadNv(byte role, boolean status);
    void notifyGetKeyMap(byte role, boolean status, List<KeyMapEntry> gestureList);
    void notifyOnBattery(byte role, byte level);
    void notifyShareModeState(byte state);
    void notifySetShareModeStatus(byte status);
    void notifySetKeyMap(byte role, boolean status);
    void notifySetKeyMapState(byte status);
    void notifyKeyMapStateChanged(byte status);
    void notifyPairingModeState(byte state);
    void notifyGameModeState(byte state);
    void notifyCustomCmd(byte[] param);
    /**
     * Called by DeviceModeState.setGameMode with the game mode now in force, whereas
     * notifyGameModeState carries the raw state byte read from module 0x000D.
     */
    void onGameModeStateChanged(boolean enabled);
    /**
     * Receives DeviceModeState's debugFlag value after it has been stored.
     */
    void notifyAgentIsRight(boolean status);
    void onModuleNotify(int sourceId, Object value);
    void notifySetVaIndex(byte role, boolean status);
    void notifyAiSet(byte role, boolean status);
    void notifyGetPassThruGain(short result);
    void notifyAncStatus(byte role, short result);
    /**
     * Gets the auto play/pause value just written (0 or 1), or 0xFF when the NV write failed.
     */
    void notifyAutoPause(byte result);
    /**
     * ByteParamStage passes the ANC filter it applied here, and only after a zero-status reply.
     */
    void notifyPassthruFilter(byte role);
    void notifyAncData(byte[] result);
    void notifyPartnerIsExisting(boolean status);
    void notifyLeakageDetectionStatus(byte side, byte status, byte[] data, AgentPartnerEnum agentPartner);
    void notifyUpdateDeviceStatus(int sourceId, int status);
    /**
     * result is -1 when the channel key held no data, and status is then false.
     */
    void notifyGetVaIndex(byte role, boolean status, byte result);
    void OnRespSuccess(String respCmdName);
    void onResponseTimeout();
    void onStopped(String reason);
    void notifySetAncPassThruGain(short result);
}
