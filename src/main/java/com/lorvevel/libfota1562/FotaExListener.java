/*
 * A smaller callback set for update milestones, with stage, error and partner values passed as
 * plain ints.
 */
package com.lorvevel.libfota1562;

public interface FotaExListener {
    void onRunningChanged(boolean isRunning);

    void onRebooted();

    void onTransferCompleted();

    void onCompleted();

    void onError(int fotaStageEnum, int errorEnum);

    void onPartnerEvent(int fotaTwsPartnerEnum, int data);
}
