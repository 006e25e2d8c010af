/*
 * Declares the callbacks through which device events reach application code, plus a decoder for
 * calibration status bytes. MmiListenerManager calls the matching method on every registered
 * implementation, on the thread that raised the event. A slow or throwing callback therefore
 * delays or stops delivery to the listeners after it. The boolean argument of onEnabled, onSwitch,
 * onFlagChanged, onOptionChanged and onEnabledChanged is true when the raw byte was zero. No
 * method has a default body, so every implementation must supply all of them.
 */
package com.lorvevel.libmmi;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.model.A2dpCodecInfo;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;
import com.lorvevel.libmmi.model.PlaybackParams;

import keymap.KeyMapEntry;

import java.util.List;

public interface LorvevelMmiListener {
    void onPacketReceived(byte partner, byte subId, byte[] payload, AgentPartnerEnum agentPartner);
    void onPowerChanged(boolean boolValue);
    void onResult(byte status);
    void onStopped(String message);
    void onNameListReceived(List<String> nameList);
    void onRawData(byte[] payload);
    void onEnabled(byte partner, boolean value);
    void onRhoDone(boolean status, int reason);
    void onMessage(String message);
    void onShortValue(short value);
    void onKeyEvent(byte value);
    void onSwitch(byte partner, boolean value);
    void onFlagChanged(byte flagType, boolean value);
    void onOptionChanged(byte type, boolean value);
    void onEnabledChanged(boolean value);
    void onTouchOnOff(byte event);
    void OnRespSuccess(String message);
    void onStatus(byte value);
    void onResponseTimeout();
    void onEvent(byte value);
    void onByteShort(byte partner, short value);
    void onCustomResp(byte[] data);
    void onCodeReceived(byte partner);
    void onPairEvent(int agentPartner, int event);
    void onStateChanged(byte partner, boolean connected, String name);
    void onStatusChanged(byte status);
    void onPairReceived(byte partner, byte code);
    void onFlagReport(boolean value);
    void onCodecInfo(A2dpCodecInfo codecInfo);
    void onLatencyConfig(byte partner, A2dpLatencyConfig latency);
    void onModeChanged(byte value);
    void onPartnerDetail(byte partner, String key, String value);
    void onPartnerName(byte partner, String name);
    void onStatusUpdate(byte r, boolean status, boolean flag, String name);
    void onPartnerChanged(AgentPartnerEnum agentPartner);
    void onEventCode(byte code);
    void onSwitchChanged(boolean flag);
    void onParamsInfo(byte partner, PlaybackParams params);
    void onListData(byte partner, boolean isEven, List<KeyMapEntry> keyMapArray);
    void onShortEvent(short value);
    void onTripleState(byte partner, boolean value, byte ancValue);
    void onIrOnOff(byte onoff);

    /**
     * Order matters here: convert indexes by ordinal, so reordering or inserting a constant
     * changes how every status byte decodes.
     */
    enum ANC_CALIBRATION_STATUS {
        NO_STATUS_0,
        NO_STATUS_1,
        ANC_K_STATUS_RUNNING,
        ANC_K_STATUS_DONE,
        ANC_K_STATUS_ABORT,
        ANC_K_STATUS_SMALL_VOLUME,
        ANC_K_STATUS_Compare,
        ANC_K_STATUS_KEEP_DEFAULT,
        ANC_K_STATUS_UPDATE,
        ANC_K_STATUS_UPDATE_FAIL;

        /**
         * Treats the byte as an ordinal, so 3 yields ANC_K_STATUS_DONE. A negative byte, or one
         * above 9, throws ArrayIndexOutOfBoundsException.
         */
        public static ANC_CALIBRATION_STATUS convert(byte statusByte) {
            return values()[statusByte];
        }
    }
}
