/*
 * Runs a firmware update over one device link, either dual (two earbuds) or single, as a chain of
 * queued stages. startFotaWithBlockSize resets the run flags and configures both configs, then
 * either queries at once through onRestartHook or connects first. Query results come back through
 * onPartnerStateChanged or onAgentStateChanged, which pick the next action after a one-second
 * delay on the main looper: start the transfer, report commit-ready, or switch roles. Once commit
 * is ready, a Timer sends ping stages every nine seconds until commit or link-down. Progress,
 * errors and completion go to every registered FotaListener, and packetLock serialises commit and
 * ping timer changes.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleCheckStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleFinishStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleQueryStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleTransferStage;
import com.lorvevel.libfota1568.fota.stage.forTws.CheckAgentChannelStage;
import com.lorvevel.libfota1568.fota.stage.forTws.GetVersionStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsEraseFlashStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsGetBatteryStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsPingStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsQueryStateStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsWriteFlashStage;
import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Extends RaceFotaManager, whose flags, configs and stage queue it drives. It adds listener
 * fan-out, mapping of progress onto a 0 to 100 scale, and the ping keep-alive used while waiting
 * for commit.
 */
public class FotaManager extends RaceFotaManager {

    /**
     * Supplies the address and link type used to connect when the link is down at start. The
     * two-argument constructor reads its address at once, so it must not be null there.
     */
    protected LinkParam linkParam;

    /**
     * 檔案存在路徑，可以為空值，端看使用的是呼叫哪個開始過程。
     */
    protected String filePath;

    /**
     * 檔案位元組，可以為空值，端看使用的是呼叫哪個開始過程。
     */
    protected byte[] binaryData;

    /**
     * 利用 blockSize 分割資料來進行傳輸，預設為 512k。
     */
    protected static int blockSize = 512 * 1024;

    /**
     * 長封包模式下套用到 config 的 priority 值。
     */
    protected int fotaMode = 1;

    /**
     * Wrapped as a synchronized list so that add and remove can come from other threads. Every
     * notify loop skips null entries.
     */
    protected List<FotaListener> listeners2;

    /**
     * Non-null only between startPingTimerTask and the next onLinkDown, which cancels it and sets
     * it back to null.
     */
    private Timer pingTimer;
    /**
     * Used as both the first delay and the period, so the first ping goes out 9000 ms after the
     * timer starts.
     */
    private static final long PING_INTERVAL_MS = 9000; // 9s
    private TimerTask pingTimerTask;
    /**
     * Once TwsPingStage.nextSequence returns a value above this, pinging stops and PING_FAIL is
     * reported.
     */
    private static final long MAX_NO_RESP_COUNT = 3;

    /**
     * Serves as the log tag and also as the key under which the host state and data listeners are
     * registered.
     */
    protected static String TAG3 = "AirohaFotaMgr1568";

    /**
     * This constructor leaves linkParam null until setLinkParam is called. startFotaWithBlockSize
     * reads linkParam whenever the link is not already connected.
     */
    public FotaManager(Context context) {
        super(context);
        listeners2 = Collections.synchronizedList(new ArrayList<FotaListener>());
    }

    /**
     * 建構式，使用者依照 link 類別傳入 link manager
     *
     * @param linker    LinkManager
     * @param linkParam LinkParam
     */
    public FotaManager(LinkManager linker, LinkParam linkParam) {
        // The linker is passed to the superclass and also assigned here, before setDeviceAddress
        // reads it to look up the host.
        super(linker);
        listeners2 = Collections.synchronizedList(new ArrayList<FotaListener>());
        this.linker = linker;
        this.linkParam = linkParam;
        // Stores the address in statusText and attaches the listeners, but only if the linker
        // already has a host for that address.
        setDeviceAddress(linkParam.getAddress());
    }

    public LinkParam getLinkParam() {
        return linkParam;
    }

    public void setLinkParam(LinkParam linkParam) {
        this.linkParam = linkParam;
    }

    /**
     * 以 512 KB 的區塊大小開始 FOTA 程序。
     *
     * @param batteryThreshold FOTA 的電量門檻
     * @param longPacketMode   是否使用長封包模式
     * @param commitWithTWS    true: dual FOTA, false: single FOTA only
     * @param autoCommit       長封包模式下 true 使用 Adaptive 模式，false 使用 Background 模式
     */
    public void startFota(int batteryThreshold, boolean longPacketMode, boolean commitWithTWS, boolean autoCommit) {
        // 512 KB becomes 512 * 1024 = 524288 bytes inside startFotaWithBlockSize.
        startFotaWithBlockSize(batteryThreshold, longPacketMode, commitWithTWS, autoCommit, 512);
    }

    /**
     * 開始 FOTA 程序，並可自訂區塊大小。
     *
     * @param batteryThreshold FOTA 的電量門檻
     * @param longPacketMode   是否使用長封包模式
     * @param commitWithTWS    true: dual FOTA, false: single FOTA only
     * @param autoCommit       長封包模式下 true 使用 Adaptive 模式，false 使用 Background 模式
     * @param sizeKb           區塊大小（KB）
     */
    public void startFotaWithBlockSize(int batteryThreshold, boolean longPacketMode, boolean commitWithTWS, boolean autoCommit, int sizeKb) {

        // The threshold is copied into both configs because the dual or single path is not chosen
        // until the query result arrives.
        logger.d(TAG3, "function = start()");
        this.dualFotaConfig.batteryThreshold = batteryThreshold;
        this.singleFotaConfig.batteryThreshold = batteryThreshold;

        this.batteryThreshold = batteryThreshold;
        // Clears the previous run's counter and actions. Otherwise a stale StartFota or TwsCommit
        // would steer notifyDualAction2 and onAgentStateChanged.
        this.rhoOrCommitCounter = 0;
        this.dualAction = DualActionEnum.UNKNOWN;
        this.singleAction = SingleActionEnum.UNKNOWN;

        /**
         * 傳進來的 blockSize 單位會是 Kb，轉換成 byte
         *
         */

        blockSize = sizeKb * 1024;

        // restartOnCancel carries commitWithTWS. It later chooses dual or single in onRestartHook,
        // in commit, and in which ping stage is sent.
        this.restartOnCancel = commitWithTWS;

        this.cancelRequested = false;
        this.committing = false;
        this.queryPending = false;
        this.deviceCancelled = false;
        this.commitDone = false;
        // Clears a static flag on RacePacket, so the reset is shared by every manager in the
        // process.
        RacePacket.setResponseFlag(false);
        this.linkReady = false;

        // Long-packet mode uses fotaMode as priority (default 1), a 200 ms timeout and 3 commands.
        // Adaptive mode is chosen when autoCommit is true, Background otherwise. Without long
        // packets, priority is 2, mode is Active, and all timeouts and counts are 0.
        if (longPacketMode) {
            this.dualFotaConfig.priority = this.singleFotaConfig.priority = this.fotaMode;
            if (autoCommit) {
                // linkReady becomes true only in this branch, long-packet with autoCommit. Every
                // other path leaves it false.
                this.linkReady = true;
                this.dualFotaConfig.mode = this.singleFotaConfig.mode = FotaModeId.Adaptive;
            } else {
                this.dualFotaConfig.mode = this.singleFotaConfig.mode = FotaModeId.Background;
            }

            this.dualFotaConfig.timeoutMs = this.singleFotaConfig.timeoutMs = 200;

            setLongPacketMode(true);
            setLongPacketCmdCount(3);
            setStageTimeout(200);
        } else {
            this.dualFotaConfig.priority = this.singleFotaConfig.priority = 2;
            this.dualFotaConfig.mode = this.singleFotaConfig.mode = FotaModeId.Active;
            this.dualFotaConfig.timeoutMs = this.singleFotaConfig.timeoutMs = 0;

            setLongPacketMode(false);
            setLongPacketCmdCount(0);
            setStageTimeout(0);
        }

        // The queue must be emptied before onRestartHook runs, because that hook returns without
        // querying while the queue still holds stages.
        renewStageQueue();
        this.fotaRunning = true;
        // When already connected, the query starts right away. Otherwise this method only connects
        // and registers listeners, and queues nothing itself.
        if (linker.isConnected(statusText)) {
            onRestartHook();
        } else {
            HashMap<String, HostStateListener> hostEventStatusListener = new HashMap<>();
            hostEventStatusListener.put(TAG3, hostEventListener);

            statusText = linkParam.getAddress();
            // GATT_LE casts linkParam to GattLinkParam and any other type casts to BrEdrLinkParam.
            // A LinkParam object whose class does not match its link type throws
            // ClassCastException here.
            if (linkParam.getLinkType() == LinkTypeEnum.GATT_LE) {
                hostController = linker.connectGatt((GattLinkParam) linkParam, hostEventStatusListener);
            } else {
                hostController = linker.connectBrEdr((BrEdrLinkParam) linkParam, hostEventStatusListener);
            }
            // Listeners are attached only when the connect call returns a host controller.
            if (hostController != null) {
                hostController.addStateListener(TAG3, hostEventListener);
                hostController.addDataListener(TAG3, hostPacketListener);
            }
        }
    }

    /**
     * 停止 ping 與計時器後進入 commit 流程；restartOnCancel 為 <code>true</code> 時執行 TWS commit，否則執行 single commit。
     */
    public void commit() {
        try {
            // Tries the lock at once, then waits up to 5 seconds. If the lock is still not held,
            // the whole commit body is skipped.
            if (packetLock.tryLock() || packetLock.tryLock(5000, TimeUnit.MILLISECONDS)) {

                // Stops the running stage and the ping timer first, so a ping cannot queue a stage
                // between the commit steps.
                onLinkDown();

                cancelRetryTimers();
                cancelLongPacketTimer();

                // Drops the host's pending work under the task name "LorvevelFOTA" before the commit
                // stages are started.
                hostController.cancelTask("LorvevelFOTA");

                this.rhoOrCommitCounter = 0;

                AgentPartnerEnum rolePartner = AgentPartnerEnum.AGENT;
                // With restartOnCancel true, both devices commit through the TWS path. Otherwise
                // singleAction is set to Commit before the single commit starts.
                if (this.restartOnCancel) {
                    startTwsCommit();
                } else {
                    this.singleAction = SingleActionEnum.Commit;
                    startSingleCommit();
                }
                // currentPartner is a static field, so setting it to AGENT affects every manager
                // instance.
                RaceFotaManager.currentPartner = rolePartner;
            }
        } catch (Exception exception) {
            logger.e(exception);
        } finally {
            if (packetLock.isHeldByCurrentThread()) {
                packetLock.unlock();
            }
        }
    }

    /**
     * 以指定的電量門檻進入 commit 流程；restartOnCancel 為 <code>true</code> 時執行 TWS commit，否則執行 single commit。
     *
     * @param batteryThrd commit 的電量門檻
     */
    public void commitWithBattery(int batteryThrd) {
        logger.d(TAG3, "function = startCommitProcess:" + " batteryThrd: " + batteryThrd);
        try {
            if (packetLock.tryLock() || packetLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                onLinkDown();

                cancelRetryTimers();
                cancelLongPacketTimer();

                hostController.cancelTask("LorvevelFOTA");

                rhoOrCommitCounter = 0;

                AgentPartnerEnum rolePartner = AgentPartnerEnum.AGENT;
                // Unlike commit(), this sets commitDone before choosing the path, and it passes
                // batteryThrd to the commit start instead of using the configured threshold.
                commitDone = true;
                if (this.restartOnCancel) {
                    startTwsCommitWithCount(batteryThrd);
                } else {
                    this.singleAction = SingleActionEnum.Commit;
                    startSingleCommitWithCount(batteryThrd);
                }
                currentPartner = rolePartner;
            }
        } catch (Exception exception) {
            logger.e(exception);
        } finally {
            if (packetLock.isHeldByCurrentThread()) {
                packetLock.unlock();
            }
        }
    }

    /**
     * 標記 commitDone 後執行 {@link #commit()}。
     *
     * @param commitWithFlashOperation 未使用
     */
    public void commitForced(boolean commitWithFlashOperation) {
        // The flag is set before commit() so it is already true when the commit stages start.
        commitDone = true;
        commit();
    }

    /**
     * 註冊 {@link FotaListener}；已註冊者不會重複加入。
     *
     * @param listener 要註冊的 FotaListener
     */
    public void addListener(FotaListener listener) {
        // contains uses equals, so adding the same listener twice leaves one entry.
        if (listeners2.contains(listener)) {
            return;
        }
        listeners2.add(listener);
    }

    /**
     * 設定長封包模式下套用到 config 的 priority 值。
     *
     * @param fotaModeId priority 值
     */
    public void setFotaMode(int fotaModeId) {
        this.fotaMode = fotaModeId;
    }

    /**
     * 設定裝置位址，並向 linker 取得對應的 host 後註冊監聽器。
     *
     * @param deviceAddress 裝置位址
     */
    public void setDeviceAddress(String deviceAddress) {
        // statusText holds the device address. It is the key for linker.isConnected,
        // linker.getHost and linker.releaseHost.
        this.statusText = deviceAddress;
        // getHost can return nothing for an unknown address. In that case no listeners are
        // attached and hostController stays null.
        this.hostController = linker.getHost(deviceAddress);

        if (hostController != null) {
            hostController.addStateListener(TAG3, hostEventListener);
            hostController.addDataListener(TAG3, hostPacketListener);
        }
    }

    /**
     * 設定要升級的 bin 資料。
     *
     * @param binaryData
     */
    public void setBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
    }

    /**
     * 設定要升級的檔案路徑。
     *
     * @param filePath
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 建立查詢雙耳設備資訊的 stage 並開始執行 stage queue。
     */
    @Override
    public void queryDualFotaInfo() {
        // Stages run in the order offered: agent channel check, battery for byte 0 then byte 1,
        // version for byte 0 then byte 1, and finally the TWS state query. The state query's
        // result drives onPartnerStateChanged.
        deviceCancelled = false;
        logger.d(TAG3, "function = queryDualFotaInfo");

        renewStageQueue();

        RacePacket.setResponseFlag(false);

        stageQueue.offer(new CheckAgentChannelStage(this));
        stageQueue.offer(new TwsGetBatteryStage(this, (byte) 0));
        stageQueue.offer(new TwsGetBatteryStage(this, (byte) 1));
        stageQueue.offer(new GetVersionStage(this, (byte) 0));
        stageQueue.offer(new GetVersionStage(this, (byte) 1));
        stageQueue.offer(new TwsQueryStateStage(this));

        // Starts running the stages in queue order.
        startStageQueue();
    }

    /**
     * 建立查詢單耳設備資訊的 stage 並開始執行 stage queue。
     */
    @Override
    public void querySingleFotaInfo() {
        deviceCancelled = false;
        logger.d(TAG3, "function = querySingleFotaInfo");

        renewStageQueue();

        RacePacket.setResponseFlag(false);

        // The single path asks only for byte 0's battery and version, then runs SingleQueryStage,
        // whose result drives onAgentStateChanged.
        stageQueue.offer(new TwsGetBatteryStage(this, (byte) 0));
        stageQueue.offer(new GetVersionStage(this, (byte) 0));
        stageQueue.offer(new SingleQueryStage(this));

        startStageQueue();
    }

    @Override
    protected void onRestartHook() {
        logger.d(TAG3, "function = queryAfterConnected()");

        // A non-empty queue means stages are already running. Querying again would append a
        // duplicate set, so the hook returns instead.
        if (stageQueue != null && !stageQueue.isEmpty()) {
            logger.d(TAG3, "state = mStagesQueue is not empty");
            return;
        }

        RaceFotaManager.currentPartner = AgentPartnerEnum.AGENT;

        if (this.restartOnCancel) {
            queryDualFotaInfo();
        } else {
            querySingleFotaInfo();
        }

        // queryPending is reset to false at start and nothing here sets it true, so every run of
        // this hook that gets past the guard notifies onQueryStarted.
        if (!this.queryPending) {

            for (FotaListener listener : this.listeners2) {
                if (null != listener) {
                    listener.onQueryStarted();
                }
            }
        }
    }

    /**
     * Logs the error, then passes it to every non-null listener.
     */
    protected void notifyError(LorvevelFotaErrorEnum error) {
        logger.d(TAG3, "function = notifyError: error: " + error.toString());

        for (FotaListener listener : new ArrayList<>(listeners2)) {
            if (null != listener) {
                listener.onFotaError(error);
            }
        }
    }

    @Override
    public void notifyFotaError(LorvevelFotaErrorEnum error) {
        this.notifyError(error);
    }

    /**
     * Maps a stage's current/total onto 0 to 100. For example, with eraseTotal 50 and writeTotal
     * 150, the split is 25. A write stage with total 100 and current 20 is weighted 20 + (150 -
     * 100) = 70, giving 25 + 70 / 150 * 74 = 59.5, which truncates to 59.
     */
    @Override
    protected void notifyProgress(AgentPartnerEnum partner, ILorvevelFotaStage stage, int current, int total) {

        int base;
        int span;
        ProgressRange range = calculateStageRange(stage);
        base = range.start;
        span = range.span;
        // A negative base means the stage has no slot on the scale, so no progress is sent for it.
        if (base < 0) {
            return;
        }

        int pUI;
        float diviser;
        float curWeightedValue;
        if (stage instanceof TwsEraseFlashStage) {
            diviser = FotaStage.eraseTotal;
            // Adding (eraseTotal - total) counts the items already finished before this stage
            // instance, so progress keeps rising across several erase stages.
            curWeightedValue = current + (FotaStage.eraseTotal - total);
        } else if (stage instanceof TwsWriteFlashStage) {
            diviser = FotaStage.writeTotal;
            curWeightedValue = current + (FotaStage.writeTotal - total);
        } else if (stage instanceof SingleTransferStage) {
            diviser = FotaStage.eraseTotal;
            curWeightedValue = current + (FotaStage.eraseTotal - total);
        } else if (stage instanceof SingleFinishStage) {
            diviser = FotaStage.writeTotal;
            curWeightedValue = current + (FotaStage.writeTotal - total);
        } else {
            // Stages without overall totals, such as SingleCheckStage, use their own current/total
            // inside their range. SingleCheckStage covers 99 to 100.
            diviser = total;
            curWeightedValue = current;
        }
        pUI = (int) (base + curWeightedValue / diviser * span);

        logger.d(TAG3, "state = over-all progress: " + pUI + "; " + stage.getClass().getSimpleName());

        // Progress reaches listeners only while a transfer or TWS commit is the current action.
        // Query and role-switch stages stay silent.
        if (this.dualAction == DualActionEnum.StartFota || this.dualAction == DualActionEnum.TwsCommit || this.singleAction == SingleActionEnum.StartFota) {
            for (FotaListener listener : new ArrayList<>(listeners2)) {
                if (null != listener) {
                    listener.onProgressChanged(pUI, partner);
                }
            }
        }
    }

    @Override
    protected void notifyRHO() {
        for (FotaListener listener : listeners2) {
            if (null != listener) {
                listener.onRhoNotified();
            }
        }
    }

    @Override
    protected void onFotaStopped() {
        for (FotaListener listener : listeners2) {
            if (null != listener) {
                listener.onFotaCompleted();
            }
        }
    }

    @Override
    protected void notifyInterrupted(String variable) {
        logger.d(TAG3, "function = notifyAppListenerInterrupted, variable = " + variable);

        for (FotaListener listener : new ArrayList<>(listeners2)) {
            if (null != listener) {
                listener.onFotaError(LorvevelFotaErrorEnum.INTERRUPTED);
            }
        }
    }

    @Override
    protected void notifyDisconnectDuringCommit() {
        for (FotaListener listener : listeners2) {
            if (null != listener) {
                listener.onDisconnectedDuringCommit();
            }
        }
    }

    @Override
    protected void onPartnerStateChanged() {
        logger.d(TAG3, "function = handleTwsQueriedStates()");
        logger.d(TAG3, "state = mAgentFotaState: " + agentQueryState);
        logger.d(TAG3, "state = mPartnerFotaState: " + this.partnerQueryState);

        this.fotaRunning = false;
        this.commitDone = false;
        // Only equality with the values 785 and 257 is tested. Both states at 785 lead to
        // TwsCommit if StartFota was already the action, and to StartFota otherwise. Agent alone
        // at 785 after StartFota leads to RoleSwitch with fotaRunning kept true. Every other
        // combination leads to StartFota.
        if (agentQueryState == 785 && partnerQueryState == 785) {
            if (this.dualAction == DualActionEnum.StartFota) {
                notifyDualAction(DualActionEnum.TwsCommit);
            } else {
                notifyDualAction(DualActionEnum.StartFota);
            }

        } else if (agentQueryState == 785 && partnerQueryState != 785) {
            if (this.dualAction == DualActionEnum.StartFota) {
                this.fotaRunning = true;
                notifyDualAction(DualActionEnum.RoleSwitch);
            } else {
                notifyDualAction(DualActionEnum.StartFota);
            }
        } else {
            notifyDualAction(DualActionEnum.StartFota);
        }
    }

    @Override
    protected void onAgentStateChanged() {
        logger.d(TAG3, "function = handleQueriedStates()");
        logger.d(TAG3, "state = historyState: " + this.agentStateCode);

        this.fotaRunning = false;
        this.commitDone = false;
        // agentStateCode is copied before the delay, so a later change to it cannot alter the
        // decision made one second later.
        int historyState = this.agentStateCode;
        Handler handler = new Handler(linker.getContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A code of 529 starts the ping timer and signals commit-ready. Any other code
                // either finishes a pending commit or starts the single transfer.
                if (historyState != 529) {
                    logger.d(TAG3, "state = mActingSingleAciton: " + FotaManager.this.singleAction);
                    logger.d(TAG3, "state = mIsDoingCommit: " + FotaManager.this.committing);
                    // If a transfer is already the action, this returns, so a repeated query
                    // result never starts a second transfer.
                    if (SingleActionEnum.StartFota == FotaManager.this.singleAction) {
                        return;
                    }
                    // While committing, the stored image is dropped and the action cleared. The
                    // run ends as completed only for code 257, and as COMMIT_FAIL for anything
                    // else.
                    if (FotaManager.this.committing) {
                        FotaManager.this.fotaRunning = false;
                        FotaManager.this.committing = false;
                        FotaManager.this.filePath = null;
                        FotaManager.this.binaryData = null;
                        FotaManager.this.singleAction = SingleActionEnum.UNKNOWN;
                        logger.d(TAG3, "state = mActingSingleAciton: " + FotaManager.this.singleAction);
                        if (historyState == 257) {
                            FotaManager.this.onFotaStopped();
                        } else {
                            FotaManager.this.notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
                        }
                        return;
                    }

                    FotaManager.this.singleAction = SingleActionEnum.StartFota;
                    // With autoRetry false, StartFota is recorded but no transfer is started.
                    if (!FotaManager.this.autoRetry) {
                        logger.d(TAG3, "state = mIsFlashOperationAllowed: " + FotaManager.this.autoRetry);
                        return;
                    }
                    // filePath takes precedence over binaryData when both are set. If neither is
                    // set, nothing starts and only a log line is written.
                    if (FotaManager.this.filePath != null) {
                        FotaManager.this.startSingleFotaFile(FotaManager.this.filePath, FotaManager.this.singleFotaConfig, blockSize);
                    } else if (FotaManager.this.binaryData != null) {
                        FotaManager.this.startSingleFotaBytesExt(FotaManager.this.binaryData, FotaManager.this.singleFotaConfig, blockSize);
                    } else {
                        logger.d(TAG3, "state = Both mFilePath and mBinayFile are null");
                    }
                } else {
                    FotaManager.this.startPingTimerTask();
                    for (FotaListener listener : FotaManager.this.listeners2) {
                        if (null != listener) {
                            listener.onCommitReady();
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * The erase share of the scale is eraseTotal / (eraseTotal + writeTotal) * 100, computed only
     * when eraseTotal is above 20. With eraseTotal 10 it stays 0. Erase and transfer stages then
     * fall to base -1 and send nothing, while write and finish stages span 0 to 99.
     */
    protected ProgressRange calculateStageRange(ILorvevelFotaStage stage) {
        int base;
        int span;
        int pos_mark = 0;
        if (FotaStage.eraseTotal > 20) {
            pos_mark = (int) ((float) FotaStage.eraseTotal / (FotaStage.writeTotal + (float) FotaStage.eraseTotal) * 100.0F);
        }
        if (stage instanceof TwsEraseFlashStage && FotaStage.eraseTotal > 20) {
            base = 0;
            span = pos_mark;
        } else if (stage instanceof TwsWriteFlashStage) {
            base = pos_mark;
            span = 99 - pos_mark;
        } else if (stage instanceof SingleCheckStage) {
            base = 99;
            span = 1;
        } else if (stage instanceof SingleTransferStage && FotaStage.eraseTotal > 20) {
            base = 0;
            span = pos_mark;
        } else if (stage instanceof SingleFinishStage) {
            base = pos_mark;
            span = 99 - pos_mark;
        } else {
            base = -1;
            span = 0;
        }

        return new FotaManager.ProgressRange(base, span);
    }

    @Override
    protected void onRoleSwitchReady() {
        for (FotaListener listener : listeners2) {
            if (null != listener) {
                listener.onRoleSwitchReady();
            }
        }
    }

    @Override
    protected void onRoleSwitchHook() {
        // Reports ABNORMALLY_DISCONNECTED rather than a role-switch event.
        notifyError(LorvevelFotaErrorEnum.ABNORMALLY_DISCONNECTED);
    }

    /**
     * 依照 dual action 決定下一步：開始 FOTA、進入 TWS commit 或切換主從。
     *
     * @param actionEnum DualAction code {@link DualActionEnum}
     */
    @Override
    protected void notifyDualAction(DualActionEnum actionEnum) {
        logger.d(TAG3, "function = notifyDualAction()");
        logger.d(TAG3, "state = actionEnum: " + actionEnum);
        logger.d(TAG3, "state = mActingDualAction: " + this.dualAction);
        logger.d(TAG3, "state = mIsDoingCommit: " + this.committing);

        // A second StartFota while StartFota is already the action is ignored, so one transfer is
        // never started twice.
        if (DualActionEnum.StartFota == this.dualAction && DualActionEnum.StartFota == actionEnum) {
            return;
        }
        // A TWS commit ends as completed only when both query states equal 257. Either way, the
        // stored image and the action are cleared.
        if (this.committing && DualActionEnum.TwsCommit == this.dualAction) {
            this.fotaRunning = false;
            this.committing = false;
            this.filePath = null;
            this.binaryData = null;
            this.dualAction = DualActionEnum.UNKNOWN;
            logger.d(TAG3, "state = mActingDualAction: " + this.dualAction);
            if (this.agentQueryState == 257 && this.partnerQueryState == 257) {
                onFotaStopped();
            } else {
                notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
            }
            return;
        }
        // The action is recorded even when autoRetry blocks the follow-up. This lets a later
        // StartFota be recognised as a repeat.
        this.dualAction = actionEnum;
        if (!this.autoRetry) {
            logger.d(TAG3, "error = mIsFlashOperationAllowed: " + this.autoRetry);
            return;
        }
        // Runs one second later on the main looper, and reads filePath and binaryData at that
        // moment rather than now.
        Handler handler = new Handler(linker.getContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DualActionEnum.StartFota == actionEnum) {
                    if (FotaManager.this.filePath != null) {
                        FotaManager.this.startDualFotaFile(FotaManager.this.filePath, null, FotaManager.this.dualFotaConfig, blockSize);
                    } else if (FotaManager.this.binaryData != null) {
                        FotaManager.this.startDualFotaBytes(FotaManager.this.binaryData, null, FotaManager.this.dualFotaConfig, blockSize);
                    } else {
                        logger.d(TAG3, "state = Both mFilePath and mBinayFile are null!");
                    }
                }
                // Before onCommitReady, listeners receive 100 percent for PARTNER, and the ping
                // timer keeps the link checked until commit.
                if (DualActionEnum.TwsCommit == actionEnum) {
                    FotaManager.this.startPingTimerTask();
                    for (FotaListener listener : new ArrayList<>(FotaManager.this.listeners2)) {
                        if (null != listener) {
                            listener.onProgressChanged(100, AgentPartnerEnum.PARTNER);
                        }
                    }
                    for (FotaListener listener : FotaManager.this.listeners2) {
                        if (null != listener) {
                            listener.onCommitReady();
                        }
                    }
                }
                if (DualActionEnum.RoleSwitch == actionEnum) {
                    FotaManager.this.doRoleSwitch();
                }
            }
        }, 1000);
    }

    @Override
    protected void onLinkDown() {
        logger.d(TAG3, "function = stopPingTimerTask()");
        try {
            if (packetLock.tryLock() || packetLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                // Stops the current stage even when no ping timer exists. The host task is
                // cancelled only when a timer was running.
                if (this.currentStage != null) {
                    this.currentStage.stop();
                }
                if (null != pingTimer) {
                    pingTimer.cancel();
                    pingTimer = null;
                    hostController.cancelTask("LorvevelFOTA");
                }

                if (null != pingTimerTask) {
                    pingTimerTask.cancel();
                    pingTimerTask = null;
                }
            }
        } catch (Exception exception) {
            logger.e(exception);
        } finally {
            if (packetLock.isHeldByCurrentThread()) {
                packetLock.unlock();
            }
        }
    }

    /**
     * Calls onLinkDown first, so any earlier timer is cancelled and at most one ping timer exists.
     * The ping sequence is reset so the no-response count starts again.
     */
    protected void startPingTimerTask() {
        logger.d(TAG3, "function = startPingTimerTask()");
        try {
            if (packetLock.tryLock() || packetLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                onLinkDown();
                this.fotaRunning = true;

                TwsPingStage.resetSequence();
                this.pingTimerTask = new FotaManager.PingTimerTask();
                this.pingTimer = new Timer();
                // The Timer runs sendPingReq on its own thread, not on the main looper.
                pingTimer.scheduleAtFixedRate(this.pingTimerTask, PING_INTERVAL_MS, PING_INTERVAL_MS);
            }
        } catch (Exception exception) {
            logger.e(exception);
        } finally {
            if (packetLock.isHeldByCurrentThread()) {
                packetLock.unlock();
            }
        }
    }

    private void sendPingReq() {
        logger.d(TAG3, "function = sendPingReq()");

        // When the host reports it is disconnected, the timer stops without telling listeners.
        if (!this.hostController.isConnected()) {
            logger.d(TAG3, "error = Device is disconnected, so stop the ping task");

            onLinkDown();
            return;
        }

        // When the sequence exceeds MAX_NO_RESP_COUNT (3), the ping stops and PING_FAIL is
        // reported. The log shows one less than the sequence value.
        int pingId = TwsPingStage.nextSequence();
        if (pingId > MAX_NO_RESP_COUNT) {
            logger.d(TAG3, "error = the No Resp Count of Ping: " + (pingId - 1) + " is out of limit");

            onLinkDown();
            notifyFotaError(LorvevelFotaErrorEnum.PING_FAIL);
            return;
        }
        // Each ping stops the current stage and replaces the queue with a single ping stage, byte
        // 1 for the dual path and byte 0 for the single path.
        boolean locked = false;
        try {
            locked = packetLock.tryLock() || packetLock.tryLock(5000, TimeUnit.MILLISECONDS);
            // The timer may have been stopped by commit while this tick waited for the lock.
            if (!locked || this.pingTimer == null) {
                return;
            }
            if (this.currentStage != null) {
                this.currentStage.stop();
            }
            renewStageQueue();
            if (this.restartOnCancel) {
                this.stageQueue.offer(new TwsPingStage(FotaManager.this, (byte) 1));
            } else {
                this.stageQueue.offer(new TwsPingStage(FotaManager.this, (byte) 0));
            }
            startStageQueue();
        } catch (Exception exception) {
            logger.e(exception);
        } finally {
            if (locked) {
                packetLock.unlock();
            }
        }
    }

    public void removeListener(FotaListener listener) {
        listeners2.remove(listener);
    }

    /**
     * Asks the host controller directly, so a host must have been found or connected beforehand.
     */
    public boolean isDeviceConnected() {
        return hostController.isConnected();
    }

    @Override
    public void cancelFotaNow() {
        logger.d(TAG3, "function = cancel()");

        // The ping timer is stopped before the superclass cancels, so no ping re-queues stages
        // afterwards.
        onLinkDown();
        super.cancelFotaNow();
    }

    @Override
    public void destroy() {
        logger.d(TAG3, "function = destroy()");

        // The ping timer is stopped before the superclass tears down.
        onLinkDown();
        super.destroy();
    }

    /**
     * 清除所有 listener，並釋放此裝置位址對應的 host。
     */
    public void clearListenersAndRelease() {
        // Empties the listener list, then releases the host kept for the address in statusText.
        listeners2.clear();
        linker.releaseHost(statusText);
    }


    /**
     * start is the percent where a stage's slice begins, and span is its width. A negative start
     * marks a stage that has no slice.
     */
    class ProgressRange {
        int start;
        int span;

        public ProgressRange(int start, int span) {
            this.start = start;
            this.span = span;
        }
    }

    /**
     * Each timer tick sends one ping through sendPingReq.
     */
    class PingTimerTask extends TimerTask {

        @Override
        public void run() {
            sendPingReq();
        }
    }
}
