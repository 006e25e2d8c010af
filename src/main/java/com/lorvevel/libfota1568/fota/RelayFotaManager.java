/*
 * Drives a two-image firmware update in which the role-switch step is replaced by a relay sequence
 * aimed at the partner, on top of the inherited FotaManager state. The public entry points
 * (queryDualFotaInfo, startTwsCommitWithCount and doRoleSwitch) rebuild the shared stageQueue and
 * run it. notifyDualAction reacts to the action the device asks for and dispatches the work on the
 * main looper after a delay. The second image and path sit beside the inherited first ones and are
 * always passed together into the dual-FOTA start calls. Per-stage progress is mapped into one
 * overall percentage, which reaches listeners2 only during StartFota or TwsCommit.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleCheckStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleStartStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.WriteStateStage;
import com.lorvevel.libfota1568.fota.stage.forTws.GetVersionStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsCommitStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsEraseFlashStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsGetBatteryStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsProgramDiffStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsQueryStateStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsWriteFlashStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsWriteStateStage;

import java.io.File;

public class RelayFotaManager extends FotaManager {

    /**
     * Second image, paired with the inherited binaryData; it is used only when filePath is null
     * at dispatch time.
     */
    protected byte[] mBinaryFile2 = null;
    /**
     * Path of the second image, logged as relayFilePath and passed with filePath to
     * startDualFotaFile.
     */
    protected String mFilePath2 = "";

    public RelayFotaManager(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the relay TAG3; the Context constructor keeps the superclass
     * value.
     */
    public RelayFotaManager(LinkManager linkManager, LinkParam linkParam) {
        super(linkManager, linkParam);
        TAG3 = "AirohaFotaMgr1568Relay";
    }

    /**
     * Builds and starts the relay sequence: write a state value, program the diff, start, write
     * the role-switch state, check, write the second state value, then query state. Queue order is
     * execution order, so reordering the offers changes the commands the device receives.
     */
    private void doRelayFota() {
        logger.d(TAG3, "function = doRelayFOTA Ver:3.4.2.2022101918");
        logger.d(TAG3, "state = relayFilePath:" + mFilePath2);
        // Called first so that the offers below go into a renewed queue.
        renewStageQueue();
        dualAction = DualActionEnum.StartFota;
        // Set before the stages are created and started, so they run with the partner as the
        // current target.
        RaceFotaManager.currentPartner = AgentPartnerEnum.PARTNER;
        WriteStateStage agentWriteStage = new WriteStateStage(this, 0x310);
        TwsProgramDiffStage twsProgramDiffStage = new TwsProgramDiffStage(this);
        SingleCheckStage mSingleCheckStage = new SingleCheckStage(this, (byte) 0);
        WriteStateStage ParterWriteStage = new WriteStateStage(this, 0x311);
        FotaStage mStartStage = new SingleStartStage(this);
        TwsWriteStateStage toRoleSwitchStage = new TwsWriteStateStage(this, 0x311);
        TwsQueryStateStage mQueryStage = new TwsQueryStateStage(this);
        mStartStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, toRoleSwitchStage);//to skip toRoleSwitchStage
        stageQueue.offer(agentWriteStage);
        stageQueue.offer(twsProgramDiffStage);
        stageQueue.offer(mStartStage);
        stageQueue.offer(toRoleSwitchStage);
        stageQueue.offer(mSingleCheckStage);
        stageQueue.offer(ParterWriteStage);
        stageQueue.offer(mQueryStage);
        startStageQueue();
    }

    /**
     * Stores both images without checks, and either may be null. notifyDualAction falls back to
     * these bytes only when filePath is null.
     */
    public void setBinaryFiles(@NonNull byte[] binBinaryFile, @NonNull byte[] binBinaryFile2) {
        this.binaryData= binBinaryFile;
        this.mBinaryFile2 = binBinaryFile2;
    }

    public void setFilePaths(@NonNull String filePath, @NonNull String filePath2) {
        this.filePath = filePath;
        this.mFilePath2 = filePath2;
        // A null path skips its existence check. The first path is checked before the second, so
        // only one missing file is ever reported.
        if(filePath != null && !(new File(filePath).exists()))
            throw new IllegalArgumentException("file(filePath) not found");
        else if(mFilePath2 != null && !(new File(mFilePath2).exists()))
            throw new IllegalArgumentException("file(relayFilePath) not found");

    }

    @Override
    protected void notifyProgress(AgentPartnerEnum partner, ILorvevelFotaStage stage, int offset, int total) {
        // A negative range start means this stage contributes nothing to the overall percentage.
        ProgressRange progressRange = calculateStageRange(stage);
        if(progressRange.start < 0) return;

        int progress = 0;

        // For erase, write and diff stages the fraction is (weight - total + offset) / weight. It
        // reaches 1 when offset equals total and falls short of 1 by (total - offset) / weight
        // otherwise.
        if(stage instanceof TwsEraseFlashStage) {
            progress = (int) (progressRange.start + (float) (FotaStage.eraseTotal - total + offset) / FotaStage.eraseTotal * progressRange.span);

        } else if (stage instanceof TwsWriteFlashStage) {
            progress = (int) (progressRange.start + (float) ((FotaStage.writeTotal - total + offset)) / FotaStage.writeTotal * progressRange.span);

        } else if (stage instanceof  TwsProgramDiffStage) {
            progress = (int) (progressRange.start + (float) ((FotaStage.writeTotal - total + offset)) / FotaStage.writeTotal * progressRange.span);

        }else {
            // Plain ratio within the stage's range. For example, start 10, span 40, offset 50 and
            // total 200 give 10 + 0.25 * 40 = 20.
            progress = (int) (progressRange.start + (float) offset / total * progressRange.span);
        }

        logger.d(TAG3, "state = over-all progress: " + progress + "; " + stage.getClass().getSimpleName());

        // Progress is forwarded only while a FOTA or commit action is acting; in any other action
        // it is only logged.
        if(dualAction == DualActionEnum.StartFota
            || dualAction == DualActionEnum.TwsCommit){
            for(FotaListener listener : listeners2) {
                if(listener != null)
                    listener.onProgressChanged(progress, partner);
            }
        }

    }

    /**
     * Unlike the other entry points, this starts the first stage directly instead of through
     * startStageQueue, and it sets totalStageCount itself.
     */
    @Override
    public void startTwsCommitWithCount(int threshold) {
        logger.d(TAG3, "function = startTwsCommit(): batteryThrd: " + threshold);
        deviceCancelled = false;
        committing = true;

        dualFotaConfig.batteryThreshold = threshold;
        renewStageQueue();
        TwsGetBatteryStage twsBatteryStage = new TwsGetBatteryStage(this, (byte) 0);
        TwsCommitStage twsCommitStage = new TwsCommitStage(this);

        stageQueue.offer(twsBatteryStage);
        stageQueue.offer(twsCommitStage);
        // Always 2 here: the battery stage and the commit stage.
        totalStageCount = stageQueue.size();

        currentStage = stageQueue.poll();
        currentStage.start();

        rhoOrCommitCounter++;
        return;
    }

    /**
     * Handles the next action the device requests. A repeated StartFota while StartFota is already
     * acting is ignored. A notification that arrives during an acting commit ends the update
     * instead of starting a new action.
     */
    @Override
    protected void notifyDualAction(final DualActionEnum actionEnum){
        logger.d(TAG3, "function = notifyDualAction()");
        logger.d(TAG3, "state = actionEnum: " + actionEnum);
        logger.d(TAG3, "state = mActingDualAction: " + dualAction);
        logger.d(TAG3, "state = mIsDoingCommit: " + committing);
        if(DualActionEnum.StartFota == actionEnum && DualActionEnum.StartFota == dualAction) {
            return;
        }

        if(committing && DualActionEnum.TwsCommit == dualAction) {
            fotaRunning = false;
            committing = false;
            filePath = null;
            binaryData = null;
            dualAction = DualActionEnum.UNKNOWN;
            logger.d(TAG3, "state = mActingDualAction: " + dualAction);
            // The commit counts as successful only when both sides report 257; any other pair
            // reports COMMIT_FAIL.
            if(agentQueryState == 257
                && partnerQueryState == 257) {
                onFotaStopped();
            } else{
                notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
            }
            return;
        }

        // Recorded even when flash operations are refused below, so a later repeated StartFota is
        // dropped by the first check.
        dualAction = actionEnum;

        if(!autoRetry){
            logger.d(TAG3, "error: mIsFlashOperationAllowed: " + autoRetry);
            return;
        }

        Handler handler = new Handler(linker.getContext().getMainLooper());
        // The chosen work runs on the main thread after 1000 ms. The checks above are not repeated
        // when it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(DualActionEnum.StartFota == actionEnum) {
                    if(filePath != null) {
                        // File paths take priority over byte arrays when both are set.
                        startDualFotaFile(filePath, mFilePath2, dualFotaConfig, blockSize);

                    } else if(binaryData != null) {
                        startDualFotaBytes(binaryData, mBinaryFile2,
                            dualFotaConfig, blockSize);
                    } else {
                        logger.d(TAG3, "state = Both filePath and mBinayFile are null!");
                    }
                }

                // On commit, every non-null listener gets progress 100 for the partner and then
                // onComplete, in that order.
                if(DualActionEnum.TwsCommit == actionEnum) {
                    startPingTimerTask();
                    for(FotaListener listener : listeners2) {
                        if(listener != null)
                            listener.onProgressChanged(100, AgentPartnerEnum.PARTNER);
                    }

                    for(FotaListener listener : listeners2) {
                        if(listener != null)
                            listener.onCommitReady();
                    }
                }
                // RoleSwitch goes to doRoleSwitch, which in this class starts the relay sequence.
                if(DualActionEnum.RoleSwitch == actionEnum) {
                    doRoleSwitch();
                }
            }
        }, 1000);
    }

    /**
     * Reads battery, version and state from the device in that order, after clearing the response
     * flag.
     */
    @Override
    public void queryDualFotaInfo() {
        deviceCancelled = false;
        logger.d(TAG3, "function = queryDualFotaInfo");
        renewStageQueue();
        RacePacket.setResponseFlag(false);

        TwsGetBatteryStage twsBatteryStage = new TwsGetBatteryStage(this, (byte) 0);
        GetVersionStage getVersionStage = new GetVersionStage(this, (byte) 0);
        TwsQueryStateStage twsQueryStateStage = new TwsQueryStateStage(this);
        stageQueue.offer(twsBatteryStage);
        stageQueue.offer(getVersionStage);
        stageQueue.offer(twsQueryStateStage);
        startStageQueue();
    }

    @Override
    protected ProgressRange calculateStageRange(ILorvevelFotaStage stage) {
        // The diff stage always gets a fixed range built from 0 and 99, whatever its position in
        // the queue; all other stages use the inherited range.
        if(stage instanceof TwsProgramDiffStage) {
            return new ProgressRange(0, 99);
        }
        return super.calculateStageRange(stage);
    }

    /**
     * Replaces the role switch with the relay sequence. The retry and long-packet timers are
     * cancelled before the new sequence is built. The sequence is built on a new thread, so the
     * caller, which may be the main-thread runnable above, returns at once.
     */
    @Override
    public void doRoleSwitch(){
        logger.d(TAG3, "function = doRoleSwitch(): don't need RHO, continue to relay fota");
        cancelRetryTimers();
        cancelLongPacketTimer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                doRelayFota();
            }
        }).start();
    }
}
