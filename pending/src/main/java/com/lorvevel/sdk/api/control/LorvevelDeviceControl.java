/*
 * Declares the device-settings calls: each returns nothing and takes an LorvevelDeviceListener,
 * through which its outcome is reported. Setters carry the new value as a message object or a
 * plain int, byte, boolean or String; most getters take only the listener, and a few also take a
 * selector such as a click type. Because it extends LorvevelBaseControl, global listener
 * registration is available beside these per-call listeners. getLorvevelMmiMgr exposes the
 * underlying MmiHandle for direct use.
 */
package com.lorvevel.sdk.api.control;

import androidx.annotation.p0_2;

import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;

import mmi.MmiHandle;

import java.util.List;

public interface LorvevelDeviceControl extends LorvevelBaseControl {

    MmiHandle getLorvevelMmiMgr();

    void getDeviceInfo(@p0_2 LorvevelDeviceListener listener);

    void getBatteryInfo(@p0_2 LorvevelDeviceListener listener);

    void getAncSetting(@p0_2 LorvevelDeviceListener listener);

    /**
     * Like setEQSetting in PEQControl, this setter takes a needAck flag, which none of the other
     * setters here take.
     */
    void setAncSetting(LorvevelAncSettings settings, boolean needAck, @p0_2 LorvevelDeviceListener listener);

    void getTouchStatus(@p0_2 LorvevelDeviceListener listener);

    void setTouchStatus(int action, @p0_2 LorvevelDeviceListener listener);

    /**
     * The address is passed as a raw byte array, not a string, and profile is a plain int
     * selector.
     */
    void setDeviceLink(byte[] deviceAddr, int profile, @p0_2 LorvevelDeviceListener listener);

    void setGestureStatus(List<LorvevelGestureSettings> gestureSettings, @p0_2 LorvevelDeviceListener listener);

    /**
     * clickType picks which gesture is read or reset, while setGestureStatus takes a list so
     * several gestures can be set in one call.
     */
    void getGestureStatus(int clickType, @p0_2 LorvevelDeviceListener listener);

    void resetGestureStatus(int clickType, @p0_2 LorvevelDeviceListener listener);

    /**
     * The ANC user-trigger calls form a group: start and update take settings, while stop and
     * restore take only the listener.
     */
    void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, @p0_2 LorvevelDeviceListener listener);

    void stopAncUserTrigger(@p0_2 LorvevelDeviceListener listener);

    void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, @p0_2 LorvevelDeviceListener listener);

    void restoreAncUserTriggerCoef(@p0_2 LorvevelDeviceListener listener);

    void getAutoPowerOffStatus(@p0_2 LorvevelDeviceListener listener);

    void setAutoPowerOffStatus(int time, @p0_2 LorvevelDeviceListener listener);

    void setDeviceName(String name, @p0_2 LorvevelDeviceListener listener);

    void getFindMyBuds(@p0_2 LorvevelDeviceListener listener);

    void setFindMyBuds(int option, int duration, @p0_2 LorvevelDeviceListener listener);

    void getSmartSwitchStatus(@p0_2 LorvevelDeviceListener listener);

    void setSmartSwitchStatus(int option, @p0_2 LorvevelDeviceListener listener);

    void getLinkHistory(@p0_2 LorvevelDeviceListener listener);

    void sendCustomCommand(LorvevelCmdSettings cmdSettings, @p0_2 LorvevelDeviceListener listener);

    void getEnvironmentDetectionStatus(@p0_2 LorvevelDeviceListener listener);

    void setEnvironmentDetectionStatus(int state, @p0_2 LorvevelDeviceListener listener);

    void getEnvironmentDetectionInfo(@p0_2 LorvevelDeviceListener listener);

    void setShareMode(byte state, @p0_2 LorvevelDeviceListener listener);

    /**
     * Here both the settings object and the listener carry the annotation, unlike the other
     * setters, where only the listener does.
     */
    void setSidetoneState(@p0_2 LorvevelSidetoneInfo info, @p0_2 LorvevelDeviceListener listener);

    void getSealingStatus(@p0_2 LorvevelDeviceListener listener);

    /**
     * Differs from getSealingStatus only in the musicURL string supplied with the request.
     */
    void getSealingStatusWithMusic(String musicURL, @p0_2 LorvevelDeviceListener listener);

    void getAutoPlayPauseStatus(@p0_2 LorvevelDeviceListener listener);

    void setAutoPlayPauseStatus(boolean status, @p0_2 LorvevelDeviceListener listener);

    void getMultiAIStatus(@p0_2 LorvevelDeviceListener listener);

    void setMultiAIStatus(int enable, @p0_2 LorvevelDeviceListener listener);

    void getTwsConnectStatus(@p0_2 LorvevelDeviceListener listener);

    void setPairingModeState(int state, @p0_2 LorvevelDeviceListener listener);

    void getPairingModeState(@p0_2 LorvevelDeviceListener listener);

    void getSidetoneState(@p0_2 LorvevelDeviceListener listener);

    void getShareModeState(@p0_2 LorvevelDeviceListener listener);

    void getEarCanalCompensationStatus(@p0_2 LorvevelDeviceListener listener);

    void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo eQCanalSettings, @p0_2 LorvevelDeviceListener listener);

    void getAdvancedPassthroughStatus(@p0_2 LorvevelDeviceListener listener);

    void setAdvancedPassthroughStatus(int enable, @p0_2 LorvevelDeviceListener listener);

    void getRunningOTAInfo(@p0_2 LorvevelDeviceListener listener);

}
