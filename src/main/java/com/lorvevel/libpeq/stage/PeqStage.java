/*
 * Contract for one request/response step: a caller starts it, feeds it packets, and polls its
 * busy, waiting and completed state.
 */
package com.lorvevel.libpeq.stage;

public interface PeqStage {

    void onPacket(int cmdId, byte[] data, int packetLength);

    boolean isBusy();

    void cancel();

    boolean doRetry();

    String getSimpleName();

    boolean isCompleted();

    boolean isWaitingResp();

    void start();
}
