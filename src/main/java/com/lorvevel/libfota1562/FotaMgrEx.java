/*
 * Drives a firmware-over-the-air update of one device or of a pair (TWS) on top of the base
 * FotaManager. It connects through LinkManager and reacts to device state codes reported by the
 * query handlers. It turns those codes into single or dual actions that start the transfer,
 * restore a file system, commit or reset. State is shared through the singleAction and dualAction
 * fields and through base-class flags such as isFotaRunning, isAbortRequested and
 * needFileSystemUpdate, and every outward event goes through the FotaExListenerMgr instance. The
 * expected order is: set the file paths, call startFota, let a query result reach
 * notifySingleAction or notifyDualAction (which starts the transfer one second later), finish with
 * startCommitProcess or its battery variant, and let onFotaStopped clean up after completion or
 * cancel.
 */
package com.lorvevel.libfota1562;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaErrorMessages;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1562.stage.forSingle.ComparePartitionFsStage;
import com.lorvevel.libfota1562.stage.forSingle.CheckIntegrityStorageStage;
import com.lorvevel.libfota1562.stage.forSingle.ErasePartitionStage;
import com.lorvevel.libfota1562.stage.forSingle.SingleProgramStage;
import com.lorvevel.libfota1562.stage.forSingle.StartTransactionStage;
import com.lorvevel.libfota1562.stage.forTws.CheckIntegrityStorageRelayStage;
import com.lorvevel.libfota1562.stage.forTws.ComparePartitionFsRelayStage;
import com.lorvevel.libfota1562.stage.forTws.ErasePartitionRelayStage;
import com.lorvevel.libfota1562.stage.forTws.DetachResetRelayStage;
import com.lorvevel.libfota1562.stage.forTws.WriteFlashRelayStage;
import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;

import java.util.HashMap;

/**
 * FOTA manager that drives single and TWS updates.
 */
public class FotaMgrEx extends FotaManager {
    /**
     * Used both as the log tag and as the key under which this manager registers its listeners;
     * destroy also sends it as a message.
     */
    private static final String TAG = "AirohaFotaMgrEx1562";

    /**
     * Obtained from FotaExListenerMgr.getInstance() in both constructors; every progress, status,
     * error and completion report leaves this class through it.
     */
    private FotaExListenerMgr fotaController;
    /**
     * Link description for the current device; startFotaWithBuffer overwrites it and reads the
     * device address from it, and getHostModel returns it.
     */
    private LinkParam linkParam;

    /**
     * Last recorded dual action, where UNKNOWN means idle. It gates progress reporting and decides
     * what onFotaStopped reports. The delayed runnable in notifyDualAction also changes it on the
     * main looper.
     */
    private FotaDualActionEnum dualAction = FotaDualActionEnum.UNKNOWN;
    /**
     * Single-device counterpart of dualAction, also changed inside the delayed runnable in
     * notifySingleAction.
     */
    private FotaSingleActionEnum singleAction = FotaSingleActionEnum.UNKNOWN;
    /**
     * Firmware image for the right or only side, image for the left side, and file-system image.
     * Any of them may be null; a null binFilePath together with a RestoreNewFileSystem action
     * selects the file-system-only path.
     */
    private String binFilePath, leftFilePath, fileSystemPath;

    /**
     * Registered with the base class under TAG; it translates base-class callbacks into
     * FotaExListenerMgr notifications and leaves most callbacks empty.
     */
    FotaListener fotaListener = new FotaListener() {
        @Override
        public void onLog(String message) {
        }

        @Override
        public void onRespStatus(byte type, int status) {
        }

        @Override
        public void onStageName(String stageName) {
        }

        @Override
        public void onStageStart(String stageName) {
        }

        @Override
        public void onInterrupted(String message) {
            fotaController.notifyErrorEnum(FotaErrorEnum.INTERRUPTED);
        }

        @Override
        public void onFotaStopped(String message) {
            logger.d(TAG, "mActingSingleAction= " + singleAction);
            logger.d(TAG, "mActingDualAction= " + dualAction);
            // Completion is recognized only if FotaComplete was recorded earlier by
            // notifyDualAction or notifySingleAction. The dual check comes first, so it wins if
            // both are set. A stop in any other action state is ignored.
            if (FotaDualActionEnum.FotaComplete == dualAction) {
                isFotaRunning = false;
                binFilePath = null;
                leftFilePath = null;
                fileSystemPath = null;
                // Clears the static flag that notifyDualAction checks before reporting a reboot
                // for a file-system-only run.
                FotaStage.cmdPending = false;
                dualAction = FotaDualActionEnum.UNKNOWN;
                fotaController.notifyRebooted();
                logger.d(TAG, "mActingDualAction= " + dualAction);
            } else if (FotaSingleActionEnum.FotaComplete == singleAction) {
                isFotaRunning = false;
                binFilePath = null;
                leftFilePath = null;
                fileSystemPath = null;
                FotaStage.cmdPending = false;
                singleAction = FotaSingleActionEnum.UNKNOWN;
                fotaController.notifyRebooted();
                logger.d(TAG, "mActingSingleAction= " + singleAction);
            } else if (FotaSingleActionEnum.Cancel == singleAction || FotaDualActionEnum.Cancel == dualAction) {
                isFotaRunning = false;
                binFilePath = null;
                leftFilePath = null;
                fileSystemPath = null;
                singleAction = FotaSingleActionEnum.UNKNOWN;
                dualAction = FotaDualActionEnum.UNKNOWN;
                fotaController.notifyErrorEnum(FotaErrorEnum.USER_CANCELLED);
            }
        }

        @Override
        public void onProgress(String message, int first, int second, int third, int fourth) {
        }

        @Override
        public void onSingleAction(FotaSingleActionEnum actionEnum) {
            // Feeds the action into notifySingleAction, the same path that query results take.
            notifySingleAction(actionEnum);
        }

        @Override
        public void onPartnerEvent(AgentPartnerEnum role, String message) {
        }

        @Override
        public void onError(int stageEnum, int errorEnum, String message) {
            fotaController.notifyError(stageEnum, errorEnum);
        }

        @Override
        public void onStatusChanged(FotaSingleInfo info) {
            // Only retry type 2 is reported as true; every other value is reported as false.
            boolean isRetryTypeTwo = info.retryType == 2;
            fotaController.notifyRunning(isRetryTypeTwo);
        }

        @Override
        public void onDualAction(FotaDualActionEnum actionEnum) {
        }

        @Override
        public void onRunningChanged(boolean enabled) {
        }

        @Override
        public void onTransferResult(FotaDualInfo info) {
            boolean isRetryTypeTwo = info.agentRetryType == 2;
            fotaController.notifyRunning(isRetryTypeTwo);
        }
    };


    /**
     * Creates its own LinkManager from the application context; getHostModel returns null until
     * startFota or setLinkParam sets linkParam.
     */
    public FotaMgrEx(Context context) {
        super(context);
        fotaController = FotaExListenerMgr.getInstance();
        logger.d(TAG, "LorvevelFotaMgrEx constructor");
        this.linker = new LinkManager(context);
        this.addListener(TAG, fotaListener);
    }

    /**
     * Uses the caller's LinkManager and link parameters instead of creating its own.
     */
    public FotaMgrEx(String id, LinkManager iLinker, LinkParam lp) {
        super(id, iLinker);
        fotaController = FotaExListenerMgr.getInstance();
        linkParam = lp;
        addListener(TAG, fotaListener);
    }

    @Override
    public LinkParam getHostModel() {
        return linkParam;
    }

    /**
     * Maps a single-device query state code to the next step and returns at once for dual FOTA.
     * Code 0x0102 reports a device-side failure. Codes 0x0211 and 0x0222 either restart after an
     * abort request, or ask the app to commit or reset and report the transfer as complete. 0xFFFF
     * is acted on only while a run is active, and any unlisted code falls through to StartFota.
     * Branches that return early never call notifySingleAction.
     */
    @Override
    protected void handleQueriedStates(int result) {
        logger.d(TAG, "handleQueriedStates()");
        logger.d(TAG, "queryState= " + result);
        if (isDualFota) {
            return;
        }
        FotaSingleActionEnum nextAction;
        switch (result) {
            case 0x0101:
                // A pending file-system update takes priority: the app is told, the restore
                // begins, and no transaction stage is queued.
                if (needFileSystemUpdate) {
                    appCallback.notifySingleAction(FotaSingleActionEnum.RestoreNewFileSystem);
                    notifySingleAction(FotaSingleActionEnum.RestoreNewFileSystem);
                    return;
                }
                // With auto query the start-transaction stage is queued and FotaComplete is
                // recorded; that value only waits for onFotaStopped.
                if (isAutoQuery) {
                    stageQueue.offer(new StartTransactionStage(this));
                    nextAction = FotaSingleActionEnum.FotaComplete;
                } else {
                    nextAction = FotaSingleActionEnum.StartFota;
                }
                break;
            case 0x0102:
                fotaController.notifyErrorEnum(FotaErrorEnum.DEVICE_CANCELLED_FOTA_FAIL);
                return;
            case 0x0211:
                // startFotaWithBuffer sets isAbortRequested, so the first query after a start
                // restarts the transfer instead of asking for a commit. The flag is then cleared,
                // so a later query with the same code asks for the commit.
                if (isAbortRequested) {
                    isAbortRequested = false;
                    nextAction = FotaSingleActionEnum.StartFota;
                } else {
                    appCallback.notifySingleAction(FotaSingleActionEnum.Commit);
                    fotaController.notifyTransferCompleted();
                    return;
                }
                break;
            case 0x0222:
                // Same one-shot flag as above, but the restart goes through RestoreNewFileSystem.
                if (isAbortRequested) {
                    isAbortRequested = false;
                    nextAction = FotaSingleActionEnum.RestoreNewFileSystem;
                } else {
                    appCallback.notifySingleAction(FotaSingleActionEnum.Reset);
                    fotaController.notifyTransferCompleted();
                    return;
                }
                break;
            case 0xFFFF:
                // If the recorded action is Reset, the run is marked FotaComplete; any other
                // active state restarts with StartFota.
                if (isFotaRunning || FotaSingleActionEnum.UNKNOWN != singleAction) {
                    if (FotaSingleActionEnum.Reset == singleAction) {
                        nextAction = FotaSingleActionEnum.FotaComplete;
                    } else {
                        nextAction = FotaSingleActionEnum.StartFota;
                    }

                } else {
                    // nothing is running, so the response is ignored
                    return;
                }
                break;
            default:
                // Any code not listed above restarts the transfer.
                nextAction = FotaSingleActionEnum.StartFota;
                break;
        }
        notifySingleAction(nextAction);
    }

    /**
     * Dual counterpart of handleQueriedStates2, using both sides' states. A step is taken only
     * when agent and partner report the same code; any mismatch or unlisted pair falls through to
     * StartFota at the end.
     */
    @Override
    protected void handleTwsQueriedStates() {
        logger.d(TAG, "handleTwsQueriedStates()");
        logger.d(TAG, "mAgentFotaState= " + agentQueryState);
        logger.d(TAG, "mPartnerFotaState= " + partnerQueryState);
        logger.d(TAG, "mActingDualAction= " + dualAction);
        if (0x0101 == agentQueryState && 0x0101 == partnerQueryState) {
            if (!needFileSystemUpdate) {
                if (isAutoQuery) {
                    // With auto query the reset stage and then the transaction stage are queued in
                    // that order before FotaComplete is recorded.
                    stageQueue.offer(new DetachResetRelayStage(this));
                    stageQueue.offer(new StartTransactionStage(this));
                    notifyDualAction(FotaDualActionEnum.FotaComplete);
                } else {
                    notifyDualAction(FotaDualActionEnum.StartFota);
                }
                return;
            } else if (!isFotaRunning && FotaDualActionEnum.UNKNOWN == dualAction) {
                dualAction = FotaDualActionEnum.StartFota;
                return;
            } else {
                appCallback.notifyDualAction(FotaDualActionEnum.RestoreNewFileSystem);
                notifyDualAction(FotaDualActionEnum.RestoreNewFileSystem);
                return;
            }
        } else if (0x0311 == agentQueryState && 0x0311 == partnerQueryState) {
            if (isAbortRequested) {
                isAbortRequested = false;
                notifyDualAction(FotaDualActionEnum.StartFota);
            } else {
                // Partner progress is reported as 50 while a file-system image still has to
                // follow, matching the halving in notifyProgress; otherwise it is 100.
                if (needFileSystemUpdate) {
                    fotaController.notifyPartnerEvent(AgentPartnerEnum.PARTNER, 50);
                } else {
                    fotaController.notifyPartnerEvent(AgentPartnerEnum.PARTNER, 100);
                }
                fotaController.notifyTransferCompleted();
            }
            return;
        } else if (0x0322 == agentQueryState && 0x0322 == partnerQueryState) {
            if (isAbortRequested) {
                isAbortRequested = false;
                notifyDualAction(FotaDualActionEnum.RestoreNewFileSystem);
            } else {
                fotaController.notifyPartnerEvent(AgentPartnerEnum.PARTNER, 100);
                fotaController.notifyTransferCompleted();
            }
            return;
        } else if (0xFFFF == agentQueryState && 0xFFFF == partnerQueryState) {
            // If a run is active but the action is not Reset, control falls through to StartFota
            // below.
            if (isFotaRunning || FotaDualActionEnum.UNKNOWN != dualAction) {
                if (FotaDualActionEnum.Reset == dualAction) {
                    notifyDualAction(FotaDualActionEnum.FotaComplete);
                    return;
                }
            } else {
                // nothing is running, so the response is ignored
                return;
            }
        }
        notifyDualAction(FotaDualActionEnum.StartFota);
    }

    /**
     * Converts a stage's packet counts into a percentage for one side. Stages without a range
     * (negative start) are dropped. Erase and write stages measure against the per-side
     * errorCounts and ackCounts totals, offset by the packets counted before sentPackets; other
     * stages divide accumulativeCount by sentPackets.
     */
    @Override
    protected void notifyProgress(AgentPartnerEnum partner, ILorvevelFotaStage stage, int accumulativeCount, int sentPackets) {
        int id = partner.getId();
        ProgressRange range = getProgressRange(id, stage);
        if (range.rangeStart < 0) {
            return;
        }

        int convertedProgress;
        if (stage instanceof ErasePartitionStage || stage instanceof ErasePartitionRelayStage) {
            // Example: range (0, 20), errorCounts 20, sentPackets 20, accumulativeCount 5 gives 0
            // + 5/20*20 = 5; the float cast keeps the division from truncating to zero.
            convertedProgress = (int) (range.rangeStart + ((float) (accumulativeCount + (FotaStage.errorCounts[id] - sentPackets))) / FotaStage.errorCounts[id] * range.rangeSize);
        } else if (stage instanceof SingleProgramStage || stage instanceof WriteFlashRelayStage) {
            // Example: range (20, 79), ackCounts 80, sentPackets 80, accumulativeCount 40 gives 20
            // + 40/80*79 = 59.5, which the int cast truncates to 59.
            convertedProgress = (int) (range.rangeStart + ((float) (accumulativeCount + (FotaStage.ackCounts[id] - sentPackets))) / FotaStage.ackCounts[id] * range.rangeSize);
        } else {
            convertedProgress = (int) (range.rangeStart + ((float) accumulativeCount) / sentPackets * range.rangeSize);
        }
        // Progress is forwarded only while a start or restore action is recorded; commit, reset,
        // cancel and idle states return without reporting.
        if (FotaDualActionEnum.StartFota == dualAction
                || FotaDualActionEnum.RestoreNewFileSystem == dualAction
                || FotaSingleActionEnum.StartFota == singleAction
                || FotaSingleActionEnum.RestoreNewFileSystem == singleAction) {
            // When a file-system image is part of the run, the firmware fills the lower half and
            // the file system the upper half. For example, 60 becomes 30, or 80 when only the
            // file-system image is being sent.
            if (needFileSystemUpdate && (fileSystemPath != null || isSkipFileSystem())) {
                convertedProgress = convertedProgress / 2;
                if (binFilePath == null && fileSystemPath != null) {
                    // update new file system only
                    convertedProgress += 50;
                }
            }
        } else {
            return;
        }

        logger.d(TAG, "role:" + partner + ", convertedProgress: " + convertedProgress);
        fotaController.notifyPartnerEvent(partner, convertedProgress);

    }

    /**
     * Reports completion on every disconnect. Without auto query both actions are cleared; with
     * auto query they are kept, so a FotaComplete or Reset recorded before the link dropped still
     * steers onFotaStopped and the next query.
     */
    @Override
    protected void onDisconnected() {
        fotaController.notifyCompleted();
        if (!isAutoQuery) {
            singleAction = FotaSingleActionEnum.UNKNOWN;
            dualAction = FotaDualActionEnum.UNKNOWN;
        }
    }

    /**
     * Registers listener under key in FotaExListenerMgr, which receives every notification this
     * class sends.
     */
    public void setStageCallback(String key, FotaExListener listener) {
        fotaController.addListener(key, listener);
    }

    /**
     * Cancel the current FOTA process.
     */
    public void cancel() {
        logger.d(TAG, "Cancel()");
        // The action is set to Cancel before the base cancel runs, so that onFotaStopped reports
        // USER_CANCELLED instead of ignoring the stop.
        if(isDualFota) {
            dualAction = FotaDualActionEnum.Cancel;
            cancelDualFota();
        } else {
            singleAction = FotaSingleActionEnum.Cancel;
            cancelSingleFota();
        }
    }

    /**
     * Clears the listeners and releases the host of the device.
     */
    public void release() {
        // Clears the listeners held by FotaExListenerMgr, then releases the host for
        // deviceAddress.
        fotaController.clearListeners();
        linker.releaseHost(deviceAddress);
    }

    /**
     * Splits the percentage between the erase and write stages by their share of packets, keeping
     * 99 to 100 for the integrity and compare stages. Example: errorCounts 20 and ackCounts 80
     * give sizeWOCmd = 20/100*100 = 20, so erase uses 0 to 20 and write starts at 20 with size 79.
     * With errorCounts 0 or 1, sizeWOCmd stays 0, erase stages get no range and write covers 0 to
     * 99.
     */
    ProgressRange getProgressRange(int id, ILorvevelFotaStage stage) {
        int sizeWOCmd = 0;
        if (FotaStage.errorCounts[id] > 1) {
            sizeWOCmd = (int) (((float) FotaStage.errorCounts[id]) / (FotaStage.ackCounts[id] + (float) FotaStage.errorCounts[id]) * 100);
        }

        if (stage instanceof ErasePartitionStage && FotaStage.errorCounts[id] > 1) {
            return new ProgressRange(0, sizeWOCmd);
        } else if (stage instanceof SingleProgramStage) {
            return new ProgressRange(sizeWOCmd, 99 - sizeWOCmd);
        } else if (stage instanceof ErasePartitionRelayStage && FotaStage.errorCounts[id] > 1) {
            return new ProgressRange(0, sizeWOCmd);
        } else if (stage instanceof WriteFlashRelayStage) {
            return new ProgressRange(sizeWOCmd, 99 - sizeWOCmd);
        } else if (stage instanceof CheckIntegrityStorageStage) {
            return new ProgressRange(99, 1);
        } else if (stage instanceof CheckIntegrityStorageRelayStage) {
            return new ProgressRange(99, 1);
        } else if (stage instanceof ComparePartitionFsStage) {
            return new ProgressRange(99, 1);
        } else if (stage instanceof ComparePartitionFsRelayStage) {
            return new ProgressRange(99, 1);
        } else {
            // Any other stage gets a negative start, which notifyProgress treats as nothing to
            // report.
            return new ProgressRange(-1, 0);
        }
    }

    /**
     * Records a dual action and, if flash operations are allowed, schedules the transfer on the
     * main looper one second later. FotaComplete is only stored, for onFotaStopped. TwsCommit is
     * held back entirely while isSkipFileSystem() is true, leaving the commit to
     * startCommitProcess.
     */
    void notifyDualAction(FotaDualActionEnum actionEnum) {
        logger.d(TAG, "notifyDualAction");
        logger.d(TAG, "actionEnum= " + actionEnum);
        logger.d(TAG, "mActingDualAction= " + dualAction);
        logger.d(TAG, "gIsDoingCommit= " + FotaStage.cmdPending);

        // NO other action should be triggered except reset is completed.
        if (FotaDualActionEnum.FotaComplete == actionEnum) {
            dualAction = actionEnum;
            logger.d(TAG, "wait for reset FOTA state");
            return;
        } else if (FotaDualActionEnum.TwsCommit == actionEnum) {
            if (isSkipFileSystem() ) {
                logger.d(TAG, "wait for user trigger commit");
                return;
            }
        }
        dualAction = actionEnum;
        logger.d(TAG, "mIsFlashOperationAllowed= " + twsEnabled);
        // When twsEnabled is false nothing is scheduled and INTERRUPTED is reported instead.
        if (twsEnabled) {
            dualModel.action = dualAction;
            // runs on the main looper after one second
            new Handler(linker.getContext().getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The start test uses the captured argument, while the restore test reads
                    // dualAction when the runnable runs, one second after it was posted.
                    if (FotaDualActionEnum.StartFota == actionEnum || FotaDualActionEnum.RestoreNewFileSystem == dualAction) {
                        logger.d(TAG, "mIsAgentRightSide = " + isRetryPartner);
                        logger.d(TAG, "mActingDualAction = " + dualAction);

                        String filePath_R, filePath_L;
                        // A restore with no firmware path sends the file-system image to both
                        // sides. Every other case is turned into StartFota with the right and left
                        // firmware images.
                        if (binFilePath == null && FotaDualActionEnum.RestoreNewFileSystem == dualAction) {
                            filePath_R = fileSystemPath;
                            filePath_L = fileSystemPath;
                            leftFilePath = null;
                        } else {
                            dualAction = FotaDualActionEnum.StartFota;
                            dualModel.action = dualAction;
                            filePath_R = binFilePath;
                            filePath_L = leftFilePath;
                        }
                        logger.d(TAG, "filePath_R = " + filePath_R);
                        logger.d(TAG, "filePath_L = " + filePath_L);
                        if (filePath_R != null && filePath_L != null) {
                            FotaStage.cmdPending = false;
                            // The argument order depends on isRetryPartner; on the
                            // file-system-only path both arguments hold the same image.
                            if (isRetryPartner) {
                                startDualFota(filePath_R, filePath_L, dualModel);
                            } else {
                                startDualFota(filePath_L, filePath_R, dualModel);
                            }
                        } else {
                            logger.d(TAG, "Error: FilePath is null");
                            // A file-system-only restore with a pending command but no path is
                            // treated as finished: the action and flag are cleared and a reboot is
                            // reported.
                            if (FotaDualActionEnum.RestoreNewFileSystem == dualAction && FotaStage.cmdPending) {
                                dualAction = FotaDualActionEnum.UNKNOWN;
                                FotaStage.cmdPending = false;
                                fotaController.notifyRebooted();
                                logger.d(TAG, "mActingDualAction= " + dualAction);
                            }
                        }
                    }
                }
            }, 1000);
        } else {
            fotaController.notifyErrorEnum(FotaErrorEnum.INTERRUPTED);
        }
    }

    /**
     * Single-device counterpart of notifyDualAction. It keeps the same FotaComplete and
     * skipped-commit rules and the same one-second delayed start on the main looper, but uses
     * agentModel and the agent id.
     */
    void notifySingleAction(FotaSingleActionEnum actionEnum) {
        logger.d(TAG, "actionEnum= " + actionEnum);
        logger.d(TAG, "mActingSingleAction= " + singleAction);

        // NO other action should be triggered except reset is completed.
        if (FotaSingleActionEnum.FotaComplete == actionEnum) {
            singleAction = actionEnum;
            logger.d(TAG, "wait for reset FOTA state");
            return;
        } else if (FotaSingleActionEnum.Commit == actionEnum) {
            if (isSkipFileSystem()) {
                logger.d(TAG, "wait for user trigger commit");
                return;
            }
        }
        singleAction = actionEnum;
        logger.d(TAG, "mIsFlashOperationAllowed= " + twsEnabled);
        if (twsEnabled) {
            agentModel.action = singleAction;
            // runs on the main looper after one second
            new Handler(linker.getContext().getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String filePath;
                    // Without a firmware path, a restore sends the file-system image. Otherwise
                    // the action becomes StartFota with binFilePath, and a null path only logs.
                    if (binFilePath == null && FotaSingleActionEnum.RestoreNewFileSystem == singleAction) {
                        filePath = fileSystemPath;
                        leftFilePath = null;
                    } else {
                        singleAction = FotaSingleActionEnum.StartFota;
                        agentModel.action = singleAction;
                        filePath = binFilePath;
                    }

                    if (filePath != null) {
                        startSingleFota(filePath, agentModel, AgentPartnerEnum.AGENT.getId());
                    } else {
                        logger.d(TAG, "FOTA file path is null!");
                    }
                }
            }, 1000);
        } else {
            fotaController.notifyErrorEnum(FotaErrorEnum.INTERRUPTED);
        }
    }

    /**
     * Stores addr as deviceAddress, which release and the connection check in startFotaWithBuffer
     * use.
     */
    public void setDeviceAddress(String addr) {this.deviceAddress = addr;}

    /**
     * Removes the listener registered under key by setStageCallback.
     */
    public void removeStageCallback(String key) {fotaController.removeListener(key);}

    /**
     * Sets the paths for a single-device run and clears leftFilePath. A null binPath makes
     * notifySingleAction send only the file-system image on a restore.
     */
    public void setFilePaths(String binPath, String filePath) {
        logger.d(TAG, "setFilePath");
        logger.d(TAG, "binFilePath = " + binPath);
        logger.d(TAG, "fileSystemPath = " + filePath);
        binFilePath = binPath;
        leftFilePath = null;
        fileSystemPath = filePath;
    }

    /**
     * rightPath goes into binFilePath, so a null rightPath also selects the file-system-only path
     * in notifyDualAction.
     */
    public void setDualFilePaths(String rightPath, String leftPath, String filePath) {
        logger.d(TAG, "setFilePath");
        logger.d(TAG, "rightFilePath = " + rightPath);
        logger.d(TAG, "leftFilePath = " + leftPath);
        logger.d(TAG, "fileSystemPath = " + filePath);
        binFilePath = rightPath;
        leftFilePath = leftPath;
        fileSystemPath = filePath;
    }

    public void setLinkParam(LinkParam m) {linkParam = m;}

    /**
     * Starts the FOTA process with a buffer size of 2048.
     */
    public void startFota(LinkParam linkType, int timeOut, boolean isAutoQuery, boolean isTws, boolean isSkipCmp) {
        startFotaWithBuffer(linkType, timeOut, isAutoQuery, isTws, isSkipCmp, 2048);
    }

    /**
     * After the base cleanup, TAG is sent as a message.
     */
    @Override
    public void destroy() {
        logger.d(TAG, "destroy()");
        super.destroy();
        notifyMessage(TAG);
    }

    /**
     * Resets both actions and the stage queue, and sets isAbortRequested so the first query
     * restarts the transfer rather than committing. If the device is already connected it queries
     * at once; otherwise it connects and attaches the state and data listeners to the new host.
     */
    void startFotaWithBuffer(LinkParam m, int timeOut, boolean isAutoQuery, boolean isTws, boolean isSkipCmp, int bufferSize) {
        logger.d(TAG, "start()");
        linkParam = m;
        deviceAddress = linkParam.getAddress();
        isDualFota = isTws;
        this.isAutoQuery = isAutoQuery;

        dualModel.timeout = timeOut;
        agentModel.timeout = timeOut;

        dualAction = FotaDualActionEnum.UNKNOWN;
        singleAction = FotaSingleActionEnum.UNKNOWN;

        resetStageQueue();
        isAbortRequested = true;
        isFotaRunning = true;
        if (linker.isConnected(deviceAddress)) {
            queryAfterConnected();
        } else {
            HashMap<String, HostStateListener> listenerMap = new HashMap<>();
            listenerMap.put(TAG, hostStateListener);

            // Only SPP and GATT_LE are handled; for any other link type host is not assigned here.
            switch (m.getLinkType()) {
                case SPP:
                    host = linker.connectBrEdr((BrEdrLinkParam) m, listenerMap);
                    break;
                case GATT_LE:
                    host = linker.connectGatt((GattLinkParam) m, listenerMap);
                    break;
            }

            if (host != null) {
                host.addHostStateListener(TAG, hostStateListener);
                host.addDataListener(TAG, hostDataListener);
            }
        }
    }

    /**
     * Indexes FotaErrorEnum by ordinal; values at or past the enum size return the fixed text.
     */
    @Override
    public String getErrorMessage(int v) {
        if (v < FotaErrorEnum.values().length) {
            return FotaErrorMessages.getMessage(FotaErrorEnum.values()[v]);
        } else {
            return "Unknown Error";
        }
    }

    /**
     * Finishes a run. For a pair, agent state 0x0311 selects commit and any other state selects
     * reset; for one device, 0x0211 selects commit. Firmware paths are cleared before a commit, so
     * a later notify call finds a null path and cannot restart the transfer.
     */
    public void startCommitProcess() {
        logger.d(TAG, "startCommitProcess()");
        logger.d(TAG, "mAgentFotaState: " + agentQueryState);
        logger.d(TAG, "mIsTws: " + isDualFota);
        if (isDualFota) {
            if (0x0311 == agentQueryState) {
                binFilePath = null;
                leftFilePath = null;
                dualAction = FotaDualActionEnum.TwsCommit;
                startTwsCommit();
            } else {
                dualAction = FotaDualActionEnum.Reset;
                startTwsReset();
            }
        } else {
            if (0x0211 == agentQueryState) {
                binFilePath = null;
                leftFilePath = null;
                singleAction = FotaSingleActionEnum.Commit;
                startSingleCommit();
            } else {
                singleAction = FotaSingleActionEnum.Reset;
                startSingleReset();
            }
        }
        // Set back to AGENT after either branch.
        agentPartner = AgentPartnerEnum.AGENT;
    }

    /**
     * Same as startCommitProcess() with an additional battery threshold.
     * @param batteryThrd battery threshold passed to the commit or reset process
     */
    public void startCommitProcessWithBattery(int batteryThrd) {
        // Same branching as startCommitProcess, with batteryThrd passed to each commit or reset
        // call.
        logger.d(TAG, "startCommitProcess: " + "batteryThrd= " + batteryThrd);
        logger.d(TAG, "mAgentFotaState: " + agentQueryState);
        if (isDualFota) {
            if (0x0311 == agentQueryState) {
                binFilePath = null;
                leftFilePath = null;
                dualAction = FotaDualActionEnum.TwsCommit;
                startTwsCommitWithMode(batteryThrd);
            } else {
                dualAction = FotaDualActionEnum.Reset;
                startTwsResetWithMode(batteryThrd);
            }
        } else {
            if (0x0211 == agentQueryState) {
                binFilePath = null;
                leftFilePath = null;
                singleAction = FotaSingleActionEnum.Commit;
                startSingleCommitWithMode(batteryThrd);
            } else {
                singleAction = FotaSingleActionEnum.Reset;
                startSingleResetWithMode(batteryThrd);
            }
        }
        agentPartner = AgentPartnerEnum.AGENT;
    }

    /**
     * Start and size of a progress band in percent; a negative start marks a stage that reports no
     * progress.
     */
    class ProgressRange {
        int rangeStart;
        int rangeSize;

        public ProgressRange(int rangeStart, int rangeSize) {
            this.rangeSize = rangeSize;
            this.rangeStart = rangeStart;
        }
    }
}
