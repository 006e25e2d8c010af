/*
 * What FotaManager tells the application about a run: query start, progress per side, commit
 * readiness, role switches, completion and errors.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.libbase.constant.AgentPartnerEnum;

public interface FotaListener {
    void onQueryStarted();

    void onProgressChanged(int progress, AgentPartnerEnum partner);

    void onCommitReady();

    void onRoleSwitchReady();

    void onRhoNotified();

    void onDisconnectedDuringCommit();

    void onFotaCompleted();

    void onFotaError(LorvevelFotaErrorEnum error);
}
