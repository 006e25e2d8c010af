/*
 * Declares what each update step offers: starting and stopping, building and sending requests,
 * matching and decoding replies, reporting errors and progress counts, and naming which later
 * steps may be skipped. The interface holds no state or logic of its own; implementations decide
 * how these calls interact.
 */
package com.lorvevel.libfota1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaStageEnum;

import java.util.LinkedList;

/** One step of a 1562 update as FotaManager runs it: start, feed replies, ask if done or skipping. */
public interface ILorvevelFotaStage {
    /**
     * getSkipType returns one of these values, and getSkipStages takes one and returns the
     * matching stages as a LinkedList of FotaStage.
     */
    enum SKIP_TYPE {
        None,
        All_stages,
        Compare_stages,
        Erase_stages,
        Program_stages,
        CompareErase_stages,
        Client_Erase_stages,
        Sinlge_StateUpdate_stages
    }

    void start();

    void stop();

    void prepare();

    void sendRequest();

    void sendErasePackets();

    boolean isStopped();

    boolean isWaitingResp();

    boolean isExpectedResp(int gap, int readReq, byte[] readVal);

    /**
     * handleResp returns a raw byte. The three methods after it also take the reply's status byte
     * and return a PacketStatusEnum instead.
     */
    byte handleResp(int readReq, byte[] readVal, int gap);

    PacketStatusEnum handleRespStatus(int readReq, byte[] readVal, byte dataStatus, int gap);

    PacketStatusEnum handleResponse(int readReq, byte[] readVal, byte dataStatus, int gap);

    PacketStatusEnum onResponse(int readReq, byte[] readVal, byte dataStatus, int gap);

    boolean isErrorOccurred();

    FotaErrorEnum getErrorEnum();

    String getErrorMessage();

    FotaStageEnum getStageEnum();

    boolean isCompleted();

    int getCompletedTaskCount();

    int getTotalTaskCount();

    SKIP_TYPE getSkipType();

    LinkedList<FotaStage> getSkipStages(SKIP_TYPE skipType);

    boolean isCmdQueueEmpty();

    byte getRespType();

    byte getStatus();

    boolean reSendCmd();

    boolean isRetryUpToLimit();

    void pollCmdQueue();

    void prePoolCmdQueue();
}
