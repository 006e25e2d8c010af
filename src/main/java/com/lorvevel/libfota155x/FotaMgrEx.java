/*
 * Drives a single-device or two-device (agent and partner) update session on top of
 * RaceFotaManager and reports it through the shared FotaExListenerMgr. The constructor registers
 * an internal FotaListener with the base class that turns role, interruption, battery, error and
 * code events into FotaExListener calls. startInternal resets per-session flags, applies the mode
 * settings, and either queries the device at once or connects first. Queried states are turned
 * into an action by handleQueriedStates or handleTwsQueriedStates; notifyDualAction and
 * notifySingleAction record it and, when autoRetry is set, run it on the main thread a second
 * later. Stage progress is mapped onto a 0 to 100 scale by calculateProgressRange and
 * reportProgress.
 */
package com.lorvevel.libfota155x;

import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaErrorMessages;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
import com.lorvevel.libfota155x.stage.ILorvevelFotaStage;
import com.lorvevel.libfota155x.stage.StageWeights;
import com.lorvevel.libfota155x.stage.common.CheckIntegrityStage;
import com.lorvevel.libfota155x.stage.forSingle.SingleStageOne;
import com.lorvevel.libfota155x.stage.forSingle.SingleStageTwo;
import com.lorvevel.libfota155x.stage.forTws.TwsStageOne;
import com.lorvevel.libfota155x.stage.forTws.TwsStageTwo;
import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;

import java.util.HashMap;

import util.ByteUtils;

public class FotaMgrEx extends RaceFotaManager {
    private static final String TAG2 = "LorvevelFotaMgrEx";
    private LinkParam linkParam;
    /**
     * Process-wide singleton, so every FotaMgrEx instance, and destroy, act on the same client
     * listener set.
     */
    private FotaExListenerMgr listenerMgr = FotaExListenerMgr.getInstance();
    /**
     * Update images kept for automatic restarts; paths take priority over byte arrays, and all
     * four are cleared when a start is requested while a commit is in progress.
     */
    private String agentFilePath;
    private byte[] agentFileBytes;
    private String partnerFilePath;
    private byte[] partnerFileBytes;
    /**
     * Last action chosen for the dual and single flows; reset to UNKNOWN at start and after a
     * commit, they block duplicate starts and decide which progress reports reach clients.
     */
    private FotaDualActionEnum actingDualAction;
    private FotaSingleActionEnum actingSingleAction;
    /**
     * True when the internal listener last saw the agent report the right side; decides the
     * argument order of the dual restart.
     */
    private boolean agentRightSide;
    FotaListener internalListener;

    public FotaMgrEx(String tag, LinkManager linkManager,LinkParam param) {
        super(tag, linkManager );
        this.actingDualAction = FotaDualActionEnum.UNKNOWN;
        this.actingSingleAction = FotaSingleActionEnum.UNKNOWN;
        // Only role, interruption, battery, detailed-error and code events are translated; the
        // other callbacks do nothing, so those events never reach FotaExListener clients.
        this.internalListener = new FotaListener() {
            @Override
            public void onRoleReceived(boolean channel) {
                // Stored before broadcasting so a restart scheduled later uses the latest side.
                FotaMgrEx.this.agentRightSide = channel;
                FotaMgrEx.this.logger.d("LorvevelFotaMgrEx", "onAgentChannelReceived: mIsAgentRightSide = " + FotaMgrEx.this.agentRightSide);
                FotaMgrEx.this.listenerMgr.notifyRoleReceived(FotaMgrEx.this.agentRightSide);
            }

            @Override
            public void onLog(String msg) {
            }

            @Override
            public void onValue(byte byteValue, int dataLen) {
            }

            @Override
            public void onInterrupted(String entry) {
                FotaMgrEx.this.listenerMgr.notifyErrorEnum(FotaErrorEnum.INTERRUPTED);
            }

            @Override
            public void onPathUpdate(String path) {
            }

            @Override
            public void onRawDataUpdate(byte rspId, String data) {
            }

            @Override
            public void onExternalBatteryLow() {
                FotaMgrEx.this.listenerMgr.notifyErrorEnum(FotaErrorEnum.BATTERY_LOW);
            }

            @Override
            public void onErrorDetailMsg(int stageEnum, int errorEnum, String msg) {
                // Stage and error ordinals pass through unchanged and the message text is dropped.
                FotaMgrEx.this.listenerMgr.notifyError(stageEnum, errorEnum);
            }

            @Override
            public void onCode(int val) {
                FotaMgrEx.this.listenerMgr.notifyValue(val);
            }

            @Override
            public void onRspDataUpdate(byte rspId, String rspData, int dataLen) {
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onVersion(String version) {
            }

            @Override
            public void onCommit(String res, int uCheckSum, int uReadResult, int uReadAddr, int uDataLen, int uDualAddr) {
            }

            @Override
            public void onDoubleAction(FotaDualActionEnum ade) {
            }

            @Override
            public void onSingleAction(FotaSingleActionEnum se) {
            }
        };
        linkParam=param;
        // Registration comes after internalListener and linkParam are set, so any callback from
        // the base class sees both initialised.
        super.registerListener("LorvevelFotaMgrEx", this.internalListener);
    }

    @Override
    protected void handleQueriedStates() {
        this.logger.d("LorvevelFotaMgrEx", "handleQueriedStates()");
        this.logger.d("LorvevelFotaMgrEx", "mHistoryState= " + this.historyState);
        // When historyState equals 529 the ping timer starts and clients are told the transfer
        // completed; every other value goes to notifySingleAction, which may start, restart or
        // finish the single flow.
        if (this.historyState == 529) {
            this.startPingTimerTask();
            this.listenerMgr.notifyTransferCompleted();
        } else {
            this.notifySingleAction();
        }

    }

    @Override
    protected void handleTwsQueriedStates() {
        this.logger.d("LorvevelFotaMgrEx", "handleTwsQueriedStates()");
        this.logger.d("LorvevelFotaMgrEx", "mAgentFotaState= " + this.agentFotaState);
        this.logger.d("LorvevelFotaMgrEx", "mPartnerFotaState= " + this.partnerFotaState);
        FotaDualActionEnum fdae;
        // StartFota is chosen outright when the agent is 65535 with the partner at 65535 or 785,
        // or the agent is 257 with the partner at 257 or 785. Otherwise agent and partner both at
        // 785 lead to TwsCommit if a StartFota was acting (else StartFota); an agent at 785 with
        // any other partner sets fotaActive and asks for RoleSwitch; every other pair asks for
        // StartFota. Example: agent 785, partner 257 passes both tests and yields RoleSwitch.
        if ((this.agentFotaState != 65535 || this.partnerFotaState != 65535 && this.partnerFotaState != 785) && (this.agentFotaState != 257 || this.partnerFotaState != 257 && this.partnerFotaState != 785)) {
            if (this.agentFotaState == 785) {
                if (this.partnerFotaState == 785) {
                    if (this.actingDualAction == FotaDualActionEnum.StartFota) {
                        // The ping timer starts before the TwsCommit action is scheduled.
                        this.startPingTimerTask();
                        this.notifyDualAction(FotaDualActionEnum.TwsCommit);
                    } else {
                        this.notifyDualAction(FotaDualActionEnum.StartFota);
                    }

                    // Returning skips the shared notifyDualAction call below, because the branches
                    // above already made it.
                    return;
                }

                this.fotaActive = true;
                fdae = FotaDualActionEnum.RoleSwitch;
            } else {
                fdae = FotaDualActionEnum.StartFota;
            }
        } else {
            fdae = FotaDualActionEnum.StartFota;
        }

        this.notifyDualAction(fdae);
    }

    @Override
    protected void reportProgress(AgentPartnerEnum rs, ILorvevelFotaStage stage, int gatyChkSize, int gatyBaseSize) {
        FotaMgrEx.ProgressRange range = this.calculateProgressRange(stage);
        // Stages without a window (start -1) produce no report at all.
        if (range.start < 0) return;

        float fraction;
        float total;
        float done;
        int attach;
        // For the four weighted stages the fraction is (weight - remaining) / weight, with
        // remaining = gatyBaseSize - gatyChkSize; the int difference is divided by a float, so
        // nothing is truncated. Example: weight 70, base 100, chk 65 gives remaining 35 and
        // fraction 0.5.
        if (stage instanceof TwsStageOne) {
            total      = (float) StageWeights.stageOneWeight;
            attach     = StageWeights.stageOneWeight;
            int remain = gatyBaseSize - gatyChkSize;
            fraction   = (float) ((attach - remain) / total);

        } else if (stage instanceof TwsStageTwo) {
            total      = (float) StageWeights.stageTwoWeight;
            attach     = StageWeights.stageTwoWeight;
            int remain = gatyBaseSize - gatyChkSize;
            fraction   = (float) ((attach - remain) / total);

        } else if (stage instanceof SingleStageOne) {
            total      = (float) StageWeights.stageOneWeight;
            attach     = StageWeights.stageOneWeight;
            int remain = gatyBaseSize - gatyChkSize;
            fraction   = (float) ((attach - remain) / total);

        } else if (!(stage instanceof SingleStageTwo)) {
            // Only CheckIntegrityStage reaches this branch, because calculateProgressRange returns
            // start -1 for every type not handled above; the fraction is plain chk / base.
            done     = (float) gatyChkSize;
            total    = (float) gatyBaseSize;
            fraction = (float) (done / total);

        } else {
            total      = (float) StageWeights.stageTwoWeight;
            attach     = StageWeights.stageTwoWeight;
            int remain = gatyBaseSize - gatyChkSize;
            fraction   = (float) ((attach - remain) / total);

        }

        // Example for TwsStageTwo with weights 30 and 70: start 30, span 69, fraction 0.5 gives 30
        // + 34.5 = 64.5, truncated to 64.
        int progress = (int) (range.start + fraction * range.span);
        this.logger.d("LorvevelFotaMgrEx", "over-all progress: " + progress + ", " + stage.getClass().getSimpleName());
        // Only the dual StartFota or TwsCommit actions and the single StartFota action forward
        // progress; a single Commit, or UNKNOWN, only logs it.
        if (this.actingDualAction == FotaDualActionEnum.StartFota
                || this.actingDualAction == FotaDualActionEnum.TwsCommit
                || this.actingSingleAction == FotaSingleActionEnum.StartFota) {
            this.listenerMgr.notifyProgress(rs, progress);
        }

    }

    @Override
    protected void onReconnected() {
        this.logger.d("LorvevelFotaMgrEx", "queryAfterConnected()");
        // dualMode comes from the latest startInternal call.
        if (this.dualMode) {
            this.queryDualFotaInfo();
        } else {
            this.querySingleFotaInfo();
        }

    }

    public void addListener(String tag, FotaExListener listener) {
        this.listenerMgr.addListener(tag, listener);
    }

    /**
     * Reverses the ordinal mapping used by error callbacks: the error int from onError indexes
     * FotaErrorEnum.values(). Indexes at or past the end give Unknown Error, and the index must
     * not be negative.
     */
    public String getErrorMessage(int index) {
        FotaErrorEnum[] errors = FotaErrorEnum.values();
        return index < errors.length ? FotaErrorMessages.getMessage(errors[index]) : "Unknown Error";
    }

    public LinkParam getLinkParam() {
        return linkParam;
    }

    /**
     * Splits the scale into a stage-one share, a stage-two share ending at 99, and a final 1 for
     * integrity checking; percent is stageOneWeight over the weight sum times 100, computed only
     * when stageOneWeight exceeds 1. Example: weights 30 and 70 give 30.0, so stage one gets start
     * 0 span 30, stage two start 30 span 69, integrity start 99 span 1. With stageOneWeight of 1
     * or less, percent stays 0, stage-one stages get start -1 and stage two covers 0 to 99.
     */
    FotaMgrEx.ProgressRange calculateProgressRange(ILorvevelFotaStage stage) {
        float percent = 0.0F;
        if (StageWeights.stageOneWeight > 1) {
            percent = (float)StageWeights.stageOneWeight / (float)(StageWeights.stageOneWeight + StageWeights.stageTwoWeight) * 100.0F;
        }

        if (stage instanceof TwsStageOne && StageWeights.stageOneWeight > 1) {
            return new FotaMgrEx.ProgressRange(0, (int)percent);
        } else if (stage instanceof TwsStageTwo) {
            return new FotaMgrEx.ProgressRange((int)percent, 99 - (int)percent);
        } else if (stage instanceof CheckIntegrityStage) {
            return new FotaMgrEx.ProgressRange(99, 1);
        } else if (stage instanceof SingleStageOne && StageWeights.stageOneWeight > 1) {
            return new FotaMgrEx.ProgressRange(0, (int)percent);
        } else {
            return stage instanceof SingleStageTwo ? new FotaMgrEx.ProgressRange((int)percent, 99 - (int)percent) : new FotaMgrEx.ProgressRange(-1, 0);
        }
    }

    void notifyDualAction(FotaDualActionEnum action) {
        this.logger.d("LorvevelFotaMgrEx", "notifyDualAction");
        this.logger.d("LorvevelFotaMgrEx", "actionEnum= " + action);
        this.logger.d("LorvevelFotaMgrEx", "mActingDualAction= " + this.actingDualAction);
        this.logger.d("LorvevelFotaMgrEx", "mIsDoingCommit= " + this.commitInProgress);
        // If a StartFota is already acting, a new StartFota request is ignored.
        if (FotaDualActionEnum.StartFota != this.actingDualAction || FotaDualActionEnum.StartFota != action) {
            // A StartFota request while a commit is in progress ends the session instead: flags
            // and stored images are cleared, the action returns to UNKNOWN, and clients get
            // onStarted.
            if (this.commitInProgress && FotaDualActionEnum.StartFota == action) {
                this.fotaActive = false;
                this.commitInProgress = false;
                this.agentFilePath = null;
                this.partnerFilePath = null;
                this.agentFileBytes = null;
                this.partnerFileBytes = null;
                this.actingDualAction = FotaDualActionEnum.UNKNOWN;
                this.listenerMgr.notifyStarted();
                this.logger.d("LorvevelFotaMgrEx", "mActingDualAction= " + this.actingDualAction);
                return;
            }

            // The action is recorded even when autoRetry is off, so later progress filtering and
            // duplicate-start checks still see it.
            this.actingDualAction = action;
            this.logger.d("LorvevelFotaMgrEx", "mIsFlashOperationAllowed= " + this.autoRetry);
            if (!this.autoRetry) {
                return;
            }

            // The Runnable reads the stored paths, bytes and agentRightSide when it runs one
            // second later, so values set in the meantime are the ones used.
            android.os.Handler mHandler = new Handler(linker.getContext().getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (FotaDualActionEnum.StartFota == action) {
                        FotaMgrEx.this.logger.d("LorvevelFotaMgrEx", "mIsAgentRightSide = " + FotaMgrEx.this.agentRightSide);
                        // Paths win over byte arrays, and both the agent and partner entries of a
                        // kind must be non-null. When agentRightSide is true the stored agent
                        // image is passed first; otherwise the partner image is passed first.
                        if (FotaMgrEx.this.agentFilePath != null && FotaMgrEx.this.partnerFilePath != null) {
                            if (FotaMgrEx.this.agentRightSide) {
                                FotaMgrEx.this.startDualFotaFromFiles(FotaMgrEx.this.agentFilePath, FotaMgrEx.this.partnerFilePath, FotaMgrEx.this.dualConfig);
                            } else {
                                FotaMgrEx.this.startDualFotaFromFiles(FotaMgrEx.this.partnerFilePath, FotaMgrEx.this.agentFilePath, FotaMgrEx.this.dualConfig);
                            }
                        } else if (FotaMgrEx.this.agentFileBytes != null && FotaMgrEx.this.partnerFileBytes != null) {
                            if (FotaMgrEx.this.agentRightSide) {
                                FotaMgrEx.this.startDualFotaFromBytes(FotaMgrEx.this.agentFileBytes, FotaMgrEx.this.partnerFileBytes, FotaMgrEx.this.dualConfig);
                            } else {
                                FotaMgrEx.this.startDualFotaFromBytes(FotaMgrEx.this.partnerFileBytes, FotaMgrEx.this.agentFileBytes, FotaMgrEx.this.dualConfig);
                            }
                        } else {
                            FotaMgrEx.this.logger.d("LorvevelFotaMgrEx", "Error: both FilePath and BinayFile are null");
                        }
                    } else if (FotaDualActionEnum.TwsCommit == action) {
                        // Partner progress is forced to 100 before completion is signalled.
                        FotaMgrEx.this.listenerMgr.notifyProgress(AgentPartnerEnum.PARTNER, 100);
                        FotaMgrEx.this.listenerMgr.notifyTransferCompleted();
                    } else if (FotaDualActionEnum.RoleSwitch == action) {
                        FotaMgrEx.this.startRhoSwitch();
                    }

                }
            }, 1000L);
        }
    }

    /**
     * Same scheme as notifyDualAction for one image: an acting StartFota blocks re-entry, a commit
     * in progress ends the session with onStarted, and otherwise StartFota is recorded and, if
     * autoRetry is set, started one second later on the main looper.
     */
    void notifySingleAction() {
        this.logger.d("LorvevelFotaMgrEx", "mActingSingleAciton= " + this.actingSingleAction);
        this.logger.d("LorvevelFotaMgrEx", "mIsDoingCommit= " + this.commitInProgress);
        if (FotaSingleActionEnum.StartFota == this.actingSingleAction) {
            return;
        }

        if (this.commitInProgress) {
            this.fotaActive = false;
            this.commitInProgress = false;
            this.agentFilePath = null;
            this.partnerFilePath = null;
            this.agentFileBytes = null;
            this.partnerFileBytes = null;
            this.actingSingleAction = FotaSingleActionEnum.UNKNOWN;
            this.listenerMgr.notifyStarted();
            this.logger.d("LorvevelFotaMgrEx", "mActingSingleAciton= " + this.actingSingleAction);
            return;
        }

        this.actingSingleAction = FotaSingleActionEnum.StartFota;
        this.logger.d("LorvevelFotaMgrEx", "mIsFlashOperationAllowed= " + this.autoRetry);
        if (!this.autoRetry) {
            return;
        }

        android.os.Handler mHandler = new android.os.Handler(linker.getContext().getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The agent path wins over agent bytes; with neither set, the Runnable does
                // nothing and no error is reported.
                if (FotaMgrEx.this.agentFilePath != null) {
                    FotaMgrEx.this.startSingleFotaFromFile(FotaMgrEx.this.agentFilePath, FotaMgrEx.this.singleConfig);
                } else if (FotaMgrEx.this.agentFileBytes != null) {
                    FotaMgrEx.this.startSingleFotaFromBytes(FotaMgrEx.this.agentFileBytes, FotaMgrEx.this.singleConfig);
                }

            }
        }, 1000L);
    }

    public void removeListener(String tag) {
        this.listenerMgr.removeListener(tag);
    }

    /**
     * true selects batch mode with up to 3 commands in flight, stage value 200 and both flags
     * off; false turns batch mode off with 0 in flight, stage value 0 and both flags on. Unlike
     * startInternal, this leaves the single and dual configs' stageValue unchanged.
     */
    public void setActiveMode(boolean isActive) {
        this.logger.d("LorvevelFotaMgrEx", "setActiveMode: " + isActive);
        if (isActive) {
            setBatchMode(true);
            setMaxCmdInFlight(3);
            setStageValue(200);
            setEnabledFlag(false);
            setPendingFlag(false);
        } else {
            setBatchMode(false);
            setMaxCmdInFlight(0);
            setStageValue(0);
            setEnabledFlag(true);
            setPendingFlag(true);
        }

    }

    /**
     * Only stores the arrays; they are used by the automatic restarts, where file paths take
     * priority if set.
     */
    public void setBinaryFiles(byte[] agent, byte[] partner) {
        this.agentFileBytes = agent;
        this.partnerFileBytes = partner;
    }

    /**
     * Sets only the agent path, which is all the single-device restart reads; the partner path
     * keeps its previous value.
     */
    public void setAgentFilePath(String agent) {
        this.agentFilePath = agent;
    }

    public void setFilePaths(String agent, String partner) {
        this.agentFilePath = agent;
        this.partnerFilePath = partner;
    }

    /**
     * Passes a fixed chunk size of 2048 to startInternal.
     */
    public void start(LinkParam param, int batteryThreshold, boolean isActive, boolean dualMode, boolean isRelay) {
        this.startInternal(param, batteryThreshold, isActive, dualMode, isRelay, 2048);
    }

    /**
     * Resets every per-session flag so a reused manager starts clean, and copies batteryThreshold
     * into the dual config, the single config and the base field.
     */
    void startInternal(LinkParam param, int batteryThreshold, boolean isActive, boolean dualMode, boolean isRelay, int fileChunkSize) {
        this.logger.d("LorvevelFotaMgrEx", "start()");
        this.hostAddress = param.getAddress();
        this.dualMode = dualMode;
        this.dualConfig.batteryThreshold = batteryThreshold;
        this.singleConfig.batteryThreshold = batteryThreshold;
        this.batteryThreshold = batteryThreshold;
        this.actingDualAction = FotaDualActionEnum.UNKNOWN;
        this.actingSingleAction = FotaSingleActionEnum.UNKNOWN;
        this.rhoCount = 0;
        this.rhoInProgress = false;
        this.skipBatteryQuery = false;
        this.commitInProgress = false;
        this.cancelPending = false;
        // isActive true selects batch mode, 3 commands in flight, stage value 200 and flags off,
        // mirroring 200 into both configs; false keeps 3 in flight but turns batch off, uses stage
        // value 0 and sets both flags on.
        if (isActive) {
            this.setBatchMode(true);
            this.setMaxCmdInFlight(3);
            this.setStageValue(200);
            this.setEnabledFlag(false);
            this.setPendingFlag(false);
            this.singleConfig.stageValue = 200;
            this.dualConfig.stageValue = 200;
        } else {
            this.setBatchMode(false);
            this.setMaxCmdInFlight(3);
            this.setStageValue(0);
            this.setEnabledFlag(true);
            this.setPendingFlag(true);
            this.singleConfig.stageValue = 0;
            this.dualConfig.stageValue = 0;
        }

        // Done before querying or connecting, because onReconnected may run immediately below.
        this.resetStageQueue();
        this.fotaActive = true;
        // An existing link is queried right away; otherwise a connection is opened with this
        // manager's hostStateListener registered under its tag.
        if (linker.isConnected(this.hostAddress)) {
            this.onReconnected();
        } else {
            HashMap<String, HostStateListener> listeners = new HashMap<>();
            listeners.put("LorvevelFotaMgrEx", this.hostStateListener);
            // param must be a BrEdrLinkParam for SPP and a GattLinkParam for GATT_LE, or the cast
            // throws; any other link type opens nothing and leaves host unchanged.
            switch (param.getLinkType()) {
                case SPP:
                    this.host = linker.connectBrEdr((BrEdrLinkParam) param, listeners);
                    break;
                case GATT_LE:
                    this.host = linker.connectGatt((GattLinkParam) param, listeners);
            }

        }
    }

    /**
     * Dual mode commits through startTwsCommit; single mode first records Commit, which stops
     * reportProgress from forwarding progress. Clients get onCommitStarted only after the commit
     * call returns, and the role is then set to AGENT.
     */
    public void startCommitProcess() {
        this.logger.d("LorvevelFotaMgrEx", "startCommitProcess()");
        if (this.dualMode) {
            this.startTwsCommit();
        } else {
            this.actingSingleAction = FotaSingleActionEnum.Commit;
            this.startSingleCommit();
        }

        this.listenerMgr.notifyCommitStarted();
        this.currentRole = AgentPartnerEnum.AGENT;
    }

    @Override
    public void reCancelFota() {
        this.logger.d("LorvevelFotaMgrEx", "Cancel()");
        super.reCancelFota();
    }

    /**
     * Same flow as startCommitProcess, but the given battery threshold is passed to the commit
     * call.
     */
    public void startCommitProcessWithBattery(int batteryThreshold) {
        this.logger.d("LorvevelFotaMgrEx", "startCommitProcess: batteryThrd= " + batteryThreshold);
        if (this.dualMode) {
            this.startTwsCommitWithThreshold(batteryThreshold);
        } else {
            this.actingSingleAction = FotaSingleActionEnum.Commit;
            this.startSingleCommitWithThreshold(batteryThreshold);
        }

        this.listenerMgr.notifyCommitStarted();
        this.currentRole = AgentPartnerEnum.AGENT;
    }

    @Override
    protected void handleRhoResponse(byte[] payload, int cmdId, int payLoadLen, int offset) {
        // Only command 93 with payload length 3287 is handled; the byte at offset is sign-extended
        // to int and sent as onValueReceived, so 0xFE arrives as -2.
        if (cmdId == 93 && payLoadLen == 3287) {
            this.logger.d("LorvevelFotaMgrEx", "RHO resp: " + ByteUtils.toHexString(payload));
            byte val = payload[offset];
            this.listenerMgr.notifyValue(val);
        }

    }

    /**
     * Base cleanup runs first; clearing the shared FotaExListenerMgr then removes listeners added
     * by any caller, not just through this instance.
     */
    @Override
    public void destroy() {
        this.logger.d("LorvevelFotaMgrEx", "destroy()");
        super.destroy();
        this.setStatusText("LorvevelFotaMgrEx");
        this.listenerMgr.clearListeners();
    }

    /**
     * Progress window in percent: start is where a stage begins and span how far it may advance;
     * start -1 means the stage has no window.
     */
    class ProgressRange {
        int start;
        int span;

        public ProgressRange(int start, int span) {
            this.start = start;
            this.span = span;
        }
    }
}
