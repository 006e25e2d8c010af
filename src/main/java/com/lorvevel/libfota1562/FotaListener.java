/*
 * Callback contract for firmware-update events; FotaListenerMgr fans each event out to every
 * registered listener. onError gets enum ordinals, so those ints follow the declaration order of
 * FotaStageEnum and FotaErrorEnum.
 */
package com.lorvevel.libfota1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;

public interface FotaListener  {
    void onLog(String msg);

    void onRespStatus(byte status, int cmdId);

    void onStageName(String stageName);

    /**
     * Fired by FotaListenerMgr.notifyStage, while onStageName is fired by notifyDeviceMessage.
     */
    void onStageStart(String stageName);

    void onProgress(String msg, int taskCount, int completedTaskCount, int taskTotalCount, int overallProgress);

    void onSingleAction (FotaSingleActionEnum fotaSingleActionEnum);

    void onPartnerEvent(AgentPartnerEnum fotaTwsPartnerEnum, String data);

    void onError(int fotaStageEnum, int errorEnum, String errorMessage);

    void onStatusChanged (FotaSingleInfo deviceStatus);

    void onDualAction (FotaDualActionEnum fotaDualActionEnum);

    void onRunningChanged(boolean isRunning);

    void onTransferResult(FotaDualInfo transferResult);

    /** The run stopped before its end (FotaListenerMgr.notifyInterrupted). */
    void onInterrupted(String message);

    /** The last queued stage completed (FotaListenerMgr.notifyCompleted). */
    void onFotaStopped(String message);
}
