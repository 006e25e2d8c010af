/*
 * Declares the device-settings calls: each returns nothing and takes an LorvevelDeviceListener,
 * through which its outcome is reported. Setters carry the new value as a message object or a
 * plain int, byte, boolean or String; most getters take only the listener, and a few also take a
 * selector such as a click type. Because it extends LorvevelBaseControl, global listener
 * registration is available beside these per-call listeners. getLorvevelMmiMgr exposes the
 * underlying MmiHandle for direct use.
 */
package com.lorvevel.sdk.api.control;

import androidx.annotation.Nullable;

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

    void getDeviceInfo(@Nullable LorvevelDeviceListener listener);

    void getBatteryInfo(@Nullable LorvevelDeviceListener listener);

    void getAncSetting(@Nullable LorvevelDeviceListener listener);

    /**
     * Like setEQSetting in PEQControl, this setter takes a needAck flag, which none of the other
     * setters here take.
     */
    void setAncSetting(LorvevelAncSettings settings, boolean needAck, @Nullable LorvevelDeviceListener listener);

    void getTouchStatus(@Nullable LorvevelDeviceListener listener);

    void setTouchStatus(int action, @Nullable LorvevelDeviceListener listener);

    /**
     * The address is passed as a raw byte array, not a string, and profile is a plain int
     * selector.
     */
    void setDeviceLink(byte[] deviceAddr, int profile, @Nullable LorvevelDeviceListener listener);

    void setGestureStatus(List<LorvevelGestureSettings> gestureSettings, @Nullable LorvevelDeviceListener listener);

    /**
     * clickType picks which gesture is read or reset, while setGestureStatus takes a list so
     * several gestures can be set in one call.
     */
    void getGestureStatus(int clickType, @Nullable LorvevelDeviceListener listener);

    void resetGestureStatus(int clickType, @Nullable LorvevelDeviceListener listener);

    /**
     * The ANC user-trigger calls form a group: start and update take settings, while stop and
     * restore take only the listener.
     */
    void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, @Nullable LorvevelDeviceListener listener);

    void stopAncUserTrigger(@Nullable LorvevelDeviceListener listener);

    void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, @Nullable LorvevelDeviceListener listener);

    void restoreAncUserTriggerCoef(@Nullable LorvevelDeviceListener listener);

    void getAutoPowerOffStatus(@Nullable LorvevelDeviceListener listener);

    void setAutoPowerOffStatus(int time, @Nullable LorvevelDeviceListener listener);

    void setDeviceName(String name, @Nullable LorvevelDeviceListener listener);

    void getFindMyBuds(@Nullable LorvevelDeviceListener listener);

    void setFindMyBuds(int option, int duration, @Nullable LorvevelDeviceListener listener);

    void getSmartSwitchStatus(@Nullable LorvevelDeviceListener listener);

    void setSmartSwitchStatus(int option, @Nullable LorvevelDeviceListener listener);

    void getLinkHistory(@Nullable LorvevelDeviceListener listener);

    void sendCustomCommand(LorvevelCmdSettings cmdSettings, @Nullable LorvevelDeviceListener listener);

    void getEnvironmentDetectionStatus(@Nullable LorvevelDeviceListener listener);

    void setEnvironmentDetectionStatus(int state, @Nullable LorvevelDeviceListener listener);

    void getEnvironmentDetectionInfo(@Nullable LorvevelDeviceListener listener);

    void setShareMode(byte state, @Nullable LorvevelDeviceListener listener);

    /**
     * Here both the settings object and the listener carry the annotation, unlike the other
     * setters, where only the listener does.
     */
    void setSidetoneState(@Nullable LorvevelSidetoneInfo info, @Nullable LorvevelDeviceListener listener);

    void getSealingStatus(@Nullable LorvevelDeviceListener listener);

    /**
     * Differs from getSealingStatus only in the musicURL string supplied with the request.
     */
    void getSealingStatusWithMusic(String musicURL, @Nullable LorvevelDeviceListener listener);

    void getAutoPlayPauseStatus(@Nullable LorvevelDeviceListener listener);

    void setAutoPlayPauseStatus(boolean status, @Nullable LorvevelDeviceListener listener);

    void getMultiAIStatus(@Nullable LorvevelDeviceListener listener);

    void setMultiAIStatus(int enable, @Nullable LorvevelDeviceListener listener);

    void getTwsConnectStatus(@Nullable LorvevelDeviceListener listener);

    void setPairingModeState(int state, @Nullable LorvevelDeviceListener listener);

    void getPairingModeState(@Nullable LorvevelDeviceListener listener);

    void getSidetoneState(@Nullable LorvevelDeviceListener listener);

    void getShareModeState(@Nullable LorvevelDeviceListener listener);

    void getEarCanalCompensationStatus(@Nullable LorvevelDeviceListener listener);

    void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo eQCanalSettings, @Nullable LorvevelDeviceListener listener);

    void getAdvancedPassthroughStatus(@Nullable LorvevelDeviceListener listener);

    void setAdvancedPassthroughStatus(int enable, @Nullable LorvevelDeviceListener listener);

    void getRunningOTAInfo(@Nullable LorvevelDeviceListener listener);

}
