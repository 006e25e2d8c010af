/*
 * Declares the callbacks through which an update reports its start result, device data, progress,
 * action requests, retries, errors and final result. The interface has no default methods, so
 * every implementation must provide them all.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;

import config.FotaError;
import config.FotaResult;

public interface FotaCallback {

    void onStartResult(boolean status);

    void onFileNameReceived(String fileName);

    void onErrorCode(byte errorType, int errorCode);

    void onVersionInfo(String payload);

    void onDeviceName(String payload);

    /**
     * Carries a per-stage figure and a total figure, each as a percent and remaining seconds, and
     * names the stage with a string code.
     */
    void onProgressUpdate(String stageCode, int stagePercent, int stageRemainingSec, int totalPercent, int totalRemainingSec);

    void onPartnerInfo(byte isSupport, String payload);

    void onFotaCompleted();

    void onMessage(String message);

    void onRoleChanged(boolean isAgent);

    void onDeviceStatus(byte statusType, String payload2, int payload3);

    void onSingleAction(SingleActionEnum singleActionEnum);

    void onDualAction(DualActionEnum dualActionEnum);

    void onRetry();

    void onDataReceived(byte type, short status);

    void onAbort();

    void onResult(FotaResult result);

    void onError(FotaError error);
}
