/*
 * What AncController reports to the device controls (Ab1562DeviceControl, AB1568DeviceControl):
 * environment detection, ANC filter changes, ear canal compensation, the ANC user-trigger result,
 * and how each queued run ended.
 */
package com.lorvevel.libanc;

import com.lorvevel.libanc.model.AncUserTriggerSettings;

import ancutil.EnvironmentDetectionData;

public interface AncCallback {
    void onEnvironmentDetectionInfo(EnvironmentDetectionData data);

    void onEnvironmentDetectionStatus(byte status, byte currentMode);

    void onModuleNotify(int id, Object param);

    void onAncTurnOn(byte status);

    void onEarCanalCompensationStatus(byte ec, byte currentFilter, byte defaultFilter);

    void onStringEvent(String content);

    void onShortValue(short value);

    void onPairEvent(int eventId, int value);

    void onByteShort(byte status, short value);

    void onAncUserTriggerSettings(AncUserTriggerSettings settings);

    void OnRespSuccess(String stageName);

    void onResponseTimeout();

    void onStopped(String reason);
}
