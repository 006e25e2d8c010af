/*
 * What RaceFotaManager asks of the stage it runs: start and stop, the response filter and handler,
 * the command queue and retries, progress counts, errors and which queued stages to skip.
 */
package com.lorvevel.libfota155x.stage;

import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

import java.util.LinkedList;

public interface ILorvevelFotaStage {
    enum SKIP_TYPE {
        None, All_stages, Compare_stages, Erase_stages, Program_stages, CompareErase_stages,
        Partner_Erase_stages, Single_StateUpdate_stages
    }

    void start();
    void stop();
    boolean isStopped();
    boolean isWaitingResp();
    boolean isExpectedResp(int raceId, int raceType, byte[] packet);
    void handleResp(int raceId, byte[] packet, int raceType);
    boolean isRespStatusSuccess();
    boolean isErrorOccurred();
    FotaStageEnum getStageEnum();
    FotaErrorEnum getErrorEnum();
    String getErrorDetail();
    boolean isCompleted();
    int getCompletedTaskCount();
    int getTotalTaskCount();
    SKIP_TYPE getSkipType();
    SKIP_TYPE getSkipScope();
    LinkedList<FotaStage> getSkippedStages(SKIP_TYPE type);
    boolean isCmdQueueEmpty();
    int getCmdInFlight();
    int getRespType();
    void pollCmdQueue();
    void prePoolCmdQueue();
    boolean isRetryUpToLimit();
}
