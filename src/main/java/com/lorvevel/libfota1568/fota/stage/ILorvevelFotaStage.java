/*
 * What RaceFotaManager asks of the stage it runs: start and stop, the response filter and handler,
 * the command queue, retries, progress counts, errors and which queued stages to skip.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;

import java.util.LinkedList;

public interface ILorvevelFotaStage {
    enum SKIP_TYPE {
        None,
        All_stages,
        Compare_stages,
        Erase_stages,
        Program_stages,
        CompareErase_stages,
        Client_Erase_stages,
        WritePartnerStateCheckIntegrity_stages,
        Sinlge_StateUpdate_stages
    }

    void start();

    void stop();

    boolean isStopped();

    boolean isExpectedResp(int raceId, int raceType);

    boolean handleResp(int raceId, byte[] packet, int raceType);

    boolean isRespStatusSuccess();

    boolean isErrorOccurred();

    LorvevelFotaErrorEnum getErrorEnum();

    boolean isCompleted();

    int getCompletedTaskCount();

    int getTotalTaskCount();

    SKIP_TYPE getSkipType();

    LinkedList<FotaStage> getSkippedStages(SKIP_TYPE type);

    boolean isCmdQueueEmpty();

    int getWaitingRespCount();

    int getRespType();

    void pollCmdQueue();

    void prePoolCmdQueue();

    boolean isRetryUpToLimit();

    int getRespTimeoutMs();

    int getCommandCode();
}
