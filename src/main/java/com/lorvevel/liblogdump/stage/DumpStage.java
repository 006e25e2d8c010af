/*
 * What DumpManager asks of the stage it runs: start and stop, the response filter and handler,
 * the result, retries and the command queue.
 */
package com.lorvevel.liblogdump.stage;

public interface DumpStage {
    void start();

    void stop();

    boolean isStopped();

    boolean isExpectedResp(int id, int type, byte[] packet);

    void handleResp(int cmdId, byte[] packet, int respType);

    boolean isRespStatusSuccess();

    boolean isErrorOccurred();

    boolean isCompleted();

    boolean doRetry();

    boolean isRetryUpToLimit();

    boolean isStopWhenFail();

    String getErrorReason();

    String getSimpleName();

    byte getStatus();

    byte getRespType();

    int getCompletedTaskCount();

    int getTotalTaskCount();

    boolean isCmdQueueEmpty();

    void pollCmdQueue();

    void prePoolCmdQueue();
}
