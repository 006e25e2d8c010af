/*
 * Runs firmware-over-the-air updates on a RACE link, for one device or for an agent/partner pair,
 * by running a queue of stage objects one at a time. A start method fills stageQueue, and
 * startStageQueue polls the first stage and starts it. hostPacketListener then passes each
 * incoming packet to currentStage. When a stage completes, the handler moves to the next one, and
 * it rebuilds the queue when the completed stage asks to skip others. Retry, response, cancel and
 * long-packet timers recover when responses stop coming, while hostEventListener decides whether a
 * disconnect stops the run or reconnects and resumes it. Every status, error and progress report
 * goes to the listeners added with addListener.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaError.FotaErrorMessages;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.PrepareStage;
import com.lorvevel.libfota1568.fota.stage.SendCancelStage;
import com.lorvevel.libfota1568.fota.stage.StateUpdateStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.ComparePartitionStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleCheckStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleCommitStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleCompareStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleEraseStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleFinishStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleProgramStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleQueryStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleStartStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleStateStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.SingleTransferStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.WriteStateStage;
import com.lorvevel.libfota1568.fota.stage.forTws.CheckAgentChannelStage;
import com.lorvevel.libfota1568.fota.stage.forTws.GetVersionStage;
import com.lorvevel.libfota1568.fota.stage.forTws.QueryAgentChannelStage;
import com.lorvevel.libfota1568.fota.stage.forTws.RoleSwitchStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsCommitStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsCompareExtStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsCompareStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsEraseFlashStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsGetBatteryStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsGetEraseStatusExtStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsGetEraseStatusStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsQueryStateStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsStartTransactionStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsWriteFlashStage;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsWriteStateStage;
import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostListener;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;

import app.fota.model.FotaConfig;
import app.fota.model.FotaSingleRequest;
import util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All state lives in plain fields shared by the packet callback thread, the timer threads,
 * LongPacketTimer and the restart thread. packetLock serializes packet handling. timerLock and
 * longPacketLock guard timer replacement. The protected empty hooks (onInitialized,
 * onRoleSwitchReady, onRestartHook, onFotaStopped, onLinkDown, notifyProgress, notifyFotaError) do
 * nothing in this class, so their behaviour comes only from an overriding class.
 */
public class RaceFotaManager {
    public static final int FLAG_NONE = 0x00;
    private final static String TAG = "LorvevelRaceFotaMgr";

    /**
     * Static, so every instance shares it. It is passed to notifyProgress for each accepted
     * response, and CancelTask resets it to AGENT before queuing a cancel command.
     */
    public static AgentPartnerEnum currentPartner = AgentPartnerEnum.AGENT;

    /**
     * Callbacks are notified in the order they were added. Every notify method skips null entries,
     * so a null passed to addListener does not break a notification loop.
     */
    private LinkedList<FotaCallback> listeners;

    /**
     * retryTimer and respTimer both fire RetryTask. retryTimer fires retryDelayMs after a stage
     * has sent all its commands without completing. respTimer fires after the stage's own response
     * timeout. cancelRetryTimers cancels both together.
     */
    private Timer retryTimer;
    private Timer respTimer;
    private Timer stageTimer;
    private Timer ackTimer;
    /**
     * Holds the CancelTask pending from cancelFota. Every path that ends a run cancels and nulls
     * it first, so a cancel scheduled earlier does not run on top of a newer one.
     */
    private Timer cancelTimer;
    /**
     * The running long-packet wait thread. startLongPacketTimer replaces it and
     * cancelLongPacketTimer signals it, both under longPacketLock.
     */
    private LongPacketTimer longPacketTimer;

    /**
     * Snapshot of agentIsRight taken in doRoleSwitch. setAgentConnected compares the newly
     * reported side with it to tell that the role switch has happened.
     */
    private boolean previousAgentFlag;
    private boolean pendingFlag;

    /**
     * Its context supplies the main looper that LongPacketTimer uses to post retryAction.
     */
    protected LinkManager linker;
    private String agentStateText;

    /**
     * Every send, reconnect and cancelTask("LorvevelFOTA") call goes through this host. Nothing in
     * this class assigns it, so it has to be set before a pipeline starts or a packet arrives.
     */
    protected AbstractHost hostController;
    private String partnerStateText;

    protected String statusText;
    protected byte[] payload;
    protected byte commandId;
    /**
     * totalStageCount is set to the queue size when a run starts. completedStageCount grows by one
     * per finished stage, plus the length of any skip list that stage returns, so skipped stages
     * count as done.
     */
    protected int totalStageCount;
    protected int completedStageCount;
    private ILorvevelFotaStage.SKIP_TYPE skipType;
    /**
     * Stages still waiting to run, not including currentStage. renewStageQueue gives it a fresh
     * ConcurrentLinkedQueue before each run, and regenStageQueue can swap in a filtered copy in
     * the middle of a run.
     */
    protected Queue<ILorvevelFotaStage> stageQueue;
    /**
     * The stage that owns the link. Only responses it reports as expected are handled, and every
     * retry and timeout decision is made against it.
     */
    protected ILorvevelFotaStage currentStage;
    /**
     * Firmware sources that stages read through getAgentStream and getPartnerStream. In dual
     * updates without a partner image, partnerInput is a second stream over the agent image.
     */
    protected InputStream agentInput;
    protected InputStream partnerInput;
    private long fotaStartTime;
    private int agentFirmwareId;
    private int partnerFirmwareId;

    protected LorvevelLogger logger = LorvevelLogger.getInstance();

    /**
     * 0xFFFF means no state has been received yet. onAgentStateReceived fills agentStateCode and
     * onDualQueryState fills the two query states, each read little-endian from the first two
     * bytes of its array.
     */
    protected int agentStateCode = 0xFFFF;
    protected int agentQueryState = 0xFFFF;
    protected int partnerQueryState = 0xFFFF;
    /**
     * Passed to SendCancelStage in startSendCancelCmd and read by sendAbortCommand for the restart
     * byte. cancelFota overwrites it with its argument: cancelFotaNow passes the current value
     * back in, and cancelFotaDefault sets it to false.
     */
    protected boolean restartOnCancel = false;

    /**
     * The start methods replace these defaults with the config they are given. setCommitChunk
     * writes priority into both, and the commit-with-battery methods write batteryThreshold into
     * the matching one.
     */
    protected FotaSingleRequest singleFotaConfig = new FotaSingleRequest();
    protected FotaConfig dualFotaConfig = new FotaConfig();
    protected boolean autoRetry = true;

    /**
     * 0xFF until setAgentModuleId or setPartnerModuleId is called; this class only stores and
     * returns the values.
     */
    private int agentModuleId = 0xFF;
    private int partnerModuleId = 0xFF;

    private byte agentRoleCode = (byte) 0x0FF;
    private byte partnerRoleCode = (byte) 0x0FF;
    private byte rhoStatus = (byte) 0x00;

    private boolean stageRunning = false;
    /**
     * Delay in ms before RetryTask runs when a stage has no commands left to send but has not
     * completed.
     */
    private int retryDelayMs = 9000;
    /**
     * How long LongPacketTimer waits, in 2 ms sleep steps, before it may send another long-packet
     * command. The default of 3500 ms takes 1750 steps.
     */
    private int longPacketTimeoutMs = 3500;
    private boolean longPacketMode = false;
    /**
     * Upper bound on commands in flight in long-packet mode. LongPacketTimer sends one more only
     * while longPacketCmdCount minus the stage's waiting-response count is above zero, so with the
     * default of 1 it sends only when nothing is outstanding.
     */
    private int longPacketCmdCount = 1;
    private int maxTries = 10;
    protected boolean queryPending = false;

    /**
     * cancelFota sets this during a role switch, so that onHostInitialized sends the cancel
     * command after the reconnect. While it is true, CancelTask and the packet handler do not
     * start a cancel of their own.
     */
    protected boolean cancelRequested = false;
    /**
     * These flags change how a disconnect is treated: during a commit or a role switch the host
     * reconnects and the run can resume instead of stopping. sendAbortCommand, device cancels and
     * unexpected role switches clear both.
     */
    protected boolean roleSwitching = false;
    protected boolean committing = false;
    /**
     * After a device cancel, every later packet is dropped at the top of the handler. Most start
     * and query methods clear it again.
     */
    protected boolean deviceCancelled = false;
    /**
     * Read only when the link drops during a commit. If it is false the run stops without
     * reconnecting; if it is true the host reconnects and onHostInitialized resumes the run.
     */
    protected boolean commitDone = false;
    /**
     * Volatile because the packet thread, the timer threads and the host callbacks all read and
     * write it. startStageQueue sets it to true. The last stage completing, a retry failure, a
     * host error, or a disconnect outside a commit or switch sets it to false.
     */
    protected volatile boolean fotaRunning = false;
    protected DualActionEnum dualAction = DualActionEnum.UNKNOWN;
    protected SingleActionEnum singleAction = SingleActionEnum.UNKNOWN;
    private byte agentChannel = 1;

    private boolean agentIsRight = false;
    /**
     * Counts commit and role-switch attempts and is only ever incremented in this class. Once it
     * is above 3, doRoleSwitch and RetryTask give up with RHO_FAIL or COMMIT_FAIL. For example,
     * the fourth doRoleSwitch call takes it to 4 and fails.
     */
    protected int rhoOrCommitCounter = 0;
    /**
     * Battery level that the commit paths and the query helpers store; it starts at 50 until one
     * of the update methods changes it.
     */
    protected int batteryThreshold = 50;

    public final int connectTimeoutMs = 5000;
    /**
     * Wait in ms on timerLock after an immediate tryLock fails. The long-packet helpers wait 5000
     * ms on their own lock instead.
     */
    final int lockTimeoutMs = 3000;

    /**
     * Serializes onHostPacketReceived, so at most one response is applied to currentStage at a
     * time.
     */
    public ReentrantLock packetLock = new ReentrantLock();
    /**
     * Both locks are reentrant. That matters because startRespTimer calls cancelRetryTimers, and
     * startLongPacketTimer calls cancelLongPacketTimer, while the same thread already holds the
     * lock.
     */
    ReentrantLock timerLock = new ReentrantLock();
    ReentrantLock longPacketLock = new ReentrantLock();

    protected boolean linkReady = false;

    /**
     * Packets are filtered in a fixed order before a stage sees them. The checks are: the device
     * has already cancelled, a role switch finished, the response bit is missing, the device is
     * cancelling, and whether currentStage expects the packet. The stage then consumes the packet,
     * and the manager decides to stop, fail, advance or send more.
     */
    protected HostListener hostPacketListener = new HostListener() {
        // Returns false for packets it leaves alone: those arriving after a device cancel, those
        // without the response bit while the flag is on, and those with no stage or a stage that
        // does not expect them. Returns true once it has acted, including after an exception,
        // which is only logged.
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            try {
                // note: the lock is released in finally only if this thread holds it
                if (!packetLock.tryLock() && !packetLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    // Giving up after the 5 s wait still returns true, so the packet counts as
                    // handled although no stage saw it.
                    return true;
                }
                // Nothing more is handled until a start method clears deviceCancelled. Both flags
                // are cleared so that a later disconnect stops the run instead of reconnecting to
                // resume it.
                if (deviceCancelled) {
                    committing = false;
                    roleSwitching = false;
                    return false;
                }
                // The RACE id is built from bytes 4 and 5 and the type is taken from byte 1. Every
                // check below matches on this pair.
                int raceId = ByteUtils.toUnsignedShort(packet[5], packet[4]);
                byte raceType = packet[1];
                LinkedList<FotaStage> skippedStages = null;
                // The role-switch notice is checked before the response-bit filter, so it is acted
                // on even when only flagged responses are otherwise accepted.
                if (handleRhoDone(raceId, packet, raceType)) {
                    logger.d(TAG, "state = RHO Done");
                    cancelRetryTimers();
                    cancelLongPacketTimer();
                    // For an expected switch, the flag is cleared and restartAfterDelay empties
                    // the queue after 100 ms and calls onRestartHook to resume.
                    if (roleSwitching) {
                        roleSwitching = false;
                        logger.d(TAG, "state = continue FOTA");
                        restartAfterDelay();
                        return true;
                    }
                    // A finished switch that nobody requested ends the run. UNEXPECTED_RHO is
                    // reported, any pending CancelTask is dropped, the host task is cancelled, and
                    // a fresh cancel is scheduled unless one is already pending through
                    // cancelRequested.
                    logger.e(TAG, "error = unexpected RHO; stop FOTA!");
                    committing = false;
                    roleSwitching = false;
                    notifyError("unexpected RHO");
                    notifyFotaError(LorvevelFotaErrorEnum.UNEXPECTED_RHO);
                    if (cancelTimer != null) {
                        cancelTimer.cancel();
                        cancelTimer = null;
                        logger.d(TAG, "state = cancel mTimerSendCancelCmd");
                    }
                    notifyError("Stopped unfinished FOTA stages");
                    hostController.cancelTask("LorvevelFOTA");
                    if (!cancelRequested) {
                        cancelFota(restartOnCancel);
                    }
                    return false;
                }
                // when the response flag is required, only packets with bit 0x10 are handled
                if (RacePacket.getResponseFlag() && (packet[0] & 0x10) != 16) {
                    return false;
                }
                // The device-cancel packet has the same type as the switch notice but id 7171.
                // handleDeviceCancel has already replied and cleared the queue, so this branch
                // only halts the timers and the host task and latches deviceCancelled.
                if (handleDeviceCancel(raceId, packet, raceType)) {
                    deviceCancelled = true;
                    committing = false;
                    roleSwitching = false;
                    cancelRetryTimers();
                    cancelLongPacketTimer();
                    hostController.cancelTask("LorvevelFOTA");
                    return true;
                }
                // Read once for the null and expectation checks; the steps after this use the
                // field again.
                ILorvevelFotaStage stage = currentStage;
                if (stage == null) {
                    logger.d(TAG, "state = mCurrentStage is null");
                    return false;
                }
                // A packet meant for another stage or command is returned unhandled, and the
                // stage's timers keep running.
                if (!stage.isExpectedResp(raceId, raceType)) {
                    return false;
                }
                // A false result from handleResp means the stage rejected this packet. It is still
                // reported as handled, and no timer is touched and nothing advances.
                if (!currentStage.handleResp(raceId, packet, raceType)) {
                    logger.d(TAG, "state = may receive duplicate response; just skip it");
                    return true;
                }
                // A stage can stop itself while handling a response. The whole run is then
                // abandoned through cancelFota, unless a cancel is already pending.
                if (currentStage.isStopped()) {
                    logger.d(TAG, "state = " + currentStage.getClass().getSimpleName() + " isStopped");
                    cancelRetryTimers();
                    cancelLongPacketTimer();
                    if (cancelTimer != null) {
                        cancelTimer.cancel();
                        cancelTimer = null;
                        logger.d(TAG, "state = cancel mTimerSendCancelCmd");
                    }
                    notifyError("Stopped unfinished FOTA stages");
                    hostController.cancelTask("LorvevelFOTA");
                    if (!cancelRequested) {
                        cancelFota(restartOnCancel);
                    }
                    return true;
                }
                // A valid response arrived, so the retry and response timers are dropped before
                // the next step is chosen.
                cancelRetryTimers();
                currentStage.isRespStatusSuccess();
                // A stage error ends the run. The stage is stopped, the host task is cancelled, an
                // abort with reason 1 is sent and the queued stages are discarded; only then do
                // listeners get the error text and enum, so a start made on the error is not
                // cleared by this run.
                if (currentStage.isErrorOccurred()) {
                    logger.d(TAG, "state = mCurrentStage isErrorOccurred");
                    cancelLongPacketTimer();
                    currentStage.stop();
                    hostController.cancelTask("LorvevelFOTA");
                    sendAbortCommand((byte) 1);
                    stageQueue.clear();
                    notifyError(currentStage.getErrorEnum().toString());
                    notifyFotaError(currentStage.getErrorEnum());
                    return true;
                }
                // Progress is reported for every accepted response, whether or not it finished the
                // stage.
                int completedTaskCount = currentStage.getCompletedTaskCount();
                int totalTaskCount = currentStage.getTotalTaskCount();
                notifyProgress(currentPartner, currentStage, completedTaskCount, totalTaskCount);
                if (currentStage.isCompleted()) {
                    logger.d(TAG, "state = Completed: " + currentStage.getClass().getSimpleName());
                    cancelLongPacketTimer();
                    // Example: with 14 stages in total, a stage that finishes when
                    // completedStageCount is 4 and skips 3 others moves the count to 5 and then to
                    // 8.
                    completedStageCount++;
                    String simpleName = currentStage.getClass().getSimpleName();
                    ILorvevelFotaStage.SKIP_TYPE type = currentStage.getSkipType();
                    logger.d(TAG, "variable = skipType: " + type.toString());
                    if (type != ILorvevelFotaStage.SKIP_TYPE.None) {
                        skippedStages = currentStage.getSkippedStages(type);
                        if (skippedStages != null) {
                            completedStageCount += skippedStages.size();
                        }
                    }
                    // The rebuild has to happen before the poll below, because regenStageQueue
                    // reads the skip list from currentStage, which is still the stage that just
                    // finished.
                    switch (type) {
                        // If All_stages is reported but no list is registered for it, nothing is
                        // removed. Listeners are told the run was interrupted, yet the queue is
                        // still polled as usual.
                        case All_stages:
                            if (skippedStages == null) {
                                notifyInterrupted("Interrupted: all partitions are the same, skip the other stages.");
                                break;
                            }
                            stageQueue = regenStageQueue(type);
                            break;
                        case Compare_stages:
                        case Erase_stages:
                        case Program_stages:
                        case CompareErase_stages:
                        case Client_Erase_stages:
                        case WritePartnerStateCheckIntegrity_stages:
                            stageQueue = regenStageQueue(type);
                            break;
                        // The queue is rebuilt only when the finished stage has a list for this
                        // type; otherwise it runs unchanged.
                        case Sinlge_StateUpdate_stages:
                            if (skippedStages != null) {
                                stageQueue = regenStageQueue(type);
                            }
                            break;
                        default:
                            break;
                    }
                    // An empty queue means the pipeline is done. Listeners get a completion
                    // message that names the last stage's class, and fotaRunning becomes false.
                    currentStage = stageQueue.poll();
                    if (currentStage != null) {
                        notifyStatus("Started: " + currentStage.getClass().getSimpleName());
                        currentStage.start();
                    } else {
                        notifyAppListenerCompleted("Completed:" + simpleName);
                        fotaRunning = false;
                    }
                    hostController.cancelTask("LorvevelFOTA");
                    return true;
                }
                // The stage still needs more exchanges. actionAfterStageNotCompleted chooses
                // between sending the next command and arming a retry.
                actionAfterStageNotCompleted(raceType);
                return true;
            } catch (Exception exc) {
                logger.e(exc);
                return true;
            } finally {
                if (packetLock.isHeldByCurrentThread()) {
                    packetLock.unlock();
                }
            }
        }

        // Called when the host reports that a scheduled send timed out. If a stage is current, the
        // wait restarts as a long-packet timer or as a response timer depending on the mode; if
        // none is current, nothing happens.
        @Override
        public void onHostScheduleTimeout(HostScheduler.ScheduleTask task) {
            if (currentStage != null) {
                if (isLongPacketMode()) {
                    startLongPacketTimer();
                } else {
                    startResponseTimerIfStage();
                }
            }
        }
    };

    /**
     * Handles the connection lifecycle. Connecting selects the H4 transport and initializes the
     * host, and initialization is where an interrupted run resumes or a deferred cancel is sent.
     */
    protected HostStateListener hostEventListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
            logger.d(TAG, "function = onHostConnected()");
            hostController.setTransport(AbstractTransport.Type.H4);
            hostController.initialize();
        }

        // Timers, the queue and currentStage are dropped first. During a commit, listeners get
        // onRetry and the host reconnects only if commitDone is set. Outside a commit, a role
        // switch calls onAbort on the listeners and reconnects. Any other disconnect stops a
        // running update, clears the response flag and calls onRoleSwitchHook without reconnecting.
        @Override
        public void onHostDisconnected() {
            logger.d(TAG, "function = onHostDisconnected()");
            onLinkDown();
            cancelRetryTimers();
            cancelLongPacketTimer();
            if (stageQueue != null) {
                logger.d(TAG, "state = clear mStagesQueue");
                stageQueue.clear();
                currentStage = null;
            }
            logger.d(TAG, "variable = mIsDoingRoleSwitch: " + roleSwitching);
            logger.d(TAG, "variable = mIsDoingCommit: " + committing);
            if (committing) {
                notifyDisconnectDuringCommit();
                if (!commitDone) {
                    fotaRunning = false;
                    return;
                }
            } else {
                if (!roleSwitching) {
                    if (fotaRunning) {
                        fotaRunning = false;
                        RacePacket.setResponseFlag(false);
                        onRoleSwitchHook();
                    }
                    return;
                }
                notifyRHO();
            }
            hostController.reconnect();
        }

        @Override
        public void onHostError(int errorCode) {
            logger.d(TAG, "function = onHostError(" + errorCode + ")");
            fotaRunning = false;
            notifyError("Connection Error: " + errorCode);
        }

        // Runs after every connect or reconnect. A cancel deferred during a role switch is sent
        // now with reason 0, and the run flags are cleared. Otherwise && binds tighter than ||, so
        // the run resumes after 100 ms when (commitDone and committing), or roleSwitching, or
        // fotaRunning holds. A role switch also calls onRoleSwitchReady first.
        @Override
        public void onHostInitialized() {
            logger.d(TAG, "function = onHostInitialized()");
            onInitialized();
            if (cancelRequested) {
                startSendCancelCmd((byte) 0);
                cancelRequested = false;
                roleSwitching = false;
                fotaRunning = false;
                return;
            }
            if (commitDone && committing || roleSwitching || fotaRunning) {
                if (roleSwitching) {
                    onRoleSwitchReady();
                }
                restartAfterDelay();
            }
            // Cleared on every initialization, so a switch counts as over once the link is back.
            roleSwitching = false;
        }

        @Override
        public void onHostWaitingConnectable() {
        }
    };

    protected Context context;

    /**
     * Builds its own LinkManager from the given context.
     */
    public RaceFotaManager(Context context) {
        this.context = context;
        attachLinker(new LinkManager(context));
    }

    /**
     * Uses a LinkManager supplied by the caller and takes the context from it.
     */
    public RaceFotaManager(LinkManager linker) {
        this.context = linker.getContext();
        attachLinker(linker);
    }

    /**
     * Both constructors end here. The listener list always starts empty.
     */
    private void attachLinker(LinkManager linker) {
        this.linker = linker;
        this.listeners = new LinkedList<FotaCallback>();
    }

    /**
     * Matches type 90 with id 7171 and reads bytes 6, 7 and 8, which the log labels sender,
     * recipient and reason. It replies with type 91 and one zero byte, stops the current stage,
     * clears the queue, sends type 93 echoing the three bytes, and maps reason 0 to 4 to their
     * enums; any other reason maps to FotaCanceled_ByDevice_UnKnownReason. Example: reason 2
     * reports Device_Cancelled_FOTA_TIMEOUT. The queue must not be null here.
     */
    private boolean handleDeviceCancel(int raceId, byte[] packet, int raceType) {
        if (raceType == 90 && raceId == 7171) {
            byte idInitiator = packet[6];
            byte idRecipient = packet[7];
            byte errCode = packet[8];
            String errMsg = String.format("sender:%02X; recipient:%02X; reason:%02X", idInitiator, idRecipient, errCode);
            logger.d(TAG, "notify = Device Cancel FOTA, race_id = 0x" + ByteUtils.toHexShort((short) raceId) + ", race_type = 0x" + ByteUtils.toHexByte((byte) raceType) + ", variable = " + errMsg);
            notifyError(errMsg);
            RacePacket ackPkt = new RacePacket((byte) 91, 7171, new byte[]{0});
            hostController.sendData(ackPkt.encodeForSend());
            ILorvevelFotaStage stage = this.currentStage;
            if (stage != null) {
                stage.stop();
            }
            this.stageQueue.clear();
            RacePacket errPkt = new RacePacket((byte) 93, 7171, new byte[]{idInitiator, idRecipient, errCode});
            hostController.sendData(errPkt.encodeForSend());
            notifyFotaError(errCode == 0 ? LorvevelFotaErrorEnum.DEVICE_CANCELLED :
                    errCode == 1 ? LorvevelFotaErrorEnum.Device_Cancelled_FOTA_FAIL :
                            errCode == 2 ? LorvevelFotaErrorEnum.Device_Cancelled_FOTA_TIMEOUT :
                                    errCode == 3 ? LorvevelFotaErrorEnum.Device_Cancelled_PartnerLoss :
                                            errCode == 4 ? LorvevelFotaErrorEnum.Device_Cancelled_FOTA_NOT_ALLOWED : LorvevelFotaErrorEnum.FotaCanceled_ByDevice_UnKnownReason);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only for type 90, id 2304, bytes 6 and 7 equal to 20, and result byte 8 equal
     * to 0; the channel byte 9 is only logged. onRoleSwitchReady runs before true is returned, so
     * it runs for expected and unexpected switches alike. A non-zero result returns false, and the
     * packet goes on through the normal checks.
     */
    private boolean handleRhoDone(int raceId, byte[] packet, int raceType) {
        if (raceType == 90 && raceId == 2304) {
            if (ByteUtils.toShort(packet[7], packet[6]) != 20) {
                logger.d(TAG, "state = module is not 20");
                return false;
            }
            byte result = packet[8];
            byte channel = packet[9];
            logger.d(TAG, "notify = RhoDone, race_id = 0x" + ByteUtils.toHexShort((short) raceId) + ", race_type = 0x" + ByteUtils.toHexByte((byte) raceType) + ", variable = result: " + ByteUtils.toHexByte(result) + "; agentChannel: " + ByteUtils.toHexByte(channel));
            if (result == 0) {
                onRoleSwitchReady();
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards the agent side to each listener's onStartResult.
     */
    private void notifyAgentRight(boolean isRight) {
        logger.d(TAG, "function = notifyAgentIsRight(" + isRight + ")");
        for (FotaCallback listener : this.listeners) {
            if (listener != null) {
                listener.onStartResult(isRight);
            }
        }
    }

    /**
     * Reports completion through each listener's onDeviceName.
     */
    private void notifyAppListenerCompleted(String message) {
        logger.d(TAG, "function = notifyAppListenerCompleted(" + message + ")");
        for (FotaCallback listener : listeners) {
            if (listener != null) {
                listener.onDeviceName(message);
            }
        }
    }

    /**
     * Runs on its own thread so the caller, which is the packet thread or a host callback, returns
     * at once. After 100 ms it discards the queue and currentStage, then calls onRestartHook,
     * which is empty in this class. An interrupted sleep is logged and the restart goes ahead
     * anyway.
     */
    private void restartAfterDelay() {
        Thread restartThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception exc) {
                    logger.e(exc);
                }
                if (stageQueue != null) {
                    stageQueue.clear();
                    currentStage = null;
                }
                onRestartHook();
            }
        });
        restartThread.start();
    }

    private void notifyStateChanged(boolean isConnected) {
        for (FotaCallback listener : this.listeners) {
        }
    }

    /**
     * Called with packetLock held, after a response that did not finish the stage. In normal mode,
     * a response whose type differs from getRespType() sends nothing, and the stage keeps waiting
     * for the matching type.
     */
    private void actionAfterStageNotCompleted(int raceType) {
        logger.d(TAG, "function = actionAfterStageNotCompleted(" + raceType + ")");
        // All commands have been sent but the stage is not complete. RetryTask gets to decide
        // after retryDelayMs, which is 9000 ms by default.
        if (currentStage.isCmdQueueEmpty()) {
            logger.d(TAG, "state = mCurrentStage isCmdQueueEmpty");
            this.retryTimer = new Timer();
            this.retryTimer.schedule(new RetryTask(), retryDelayMs);
            return;
        }
        // In long-packet mode several commands can be in flight. The next one is sent only when no
        // responses are outstanding, and the long-packet wait is cancelled because it is no longer
        // needed.
        if (longPacketMode) {
            logger.d(TAG, "state = LongPacketMode");
            if (currentStage.getWaitingRespCount() != 0) {
                logger.d(TAG, "state = WaitingRespCount= " + currentStage.getWaitingRespCount());
                return;
            }
            cancelLongPacketTimer();
            logger.d(TAG, "state = send next LongPacket cmd");
        } else {
            if (raceType != currentStage.getRespType()) {
                return;
            }
            logger.d(TAG, "state = send next cmd");
        }
        currentStage.pollCmdQueue();
    }

    /**
     * Records the action in singleAction before forwarding it, so the last reported action stays
     * readable in the field.
     */
    private void notifySingleAction(SingleActionEnum action) {
        this.singleAction = action;
        for (FotaCallback listener : listeners) {
            if (listener != null) {
                listener.onSingleAction(action);
            }
        }
    }

    private void notifyDeviceState(byte instructedDevice, String state, int stateCode) {
        for (FotaCallback listener : this.listeners) {
            if (listener != null) {
                listener.onDeviceStatus(instructedDevice, state, stateCode);
            }
        }
    }

    /**
     * Stop all stages, clear the stage queue and send the FOTA cancel command after 2000 ms.
     */
    private void cancelFota(boolean restart) {
        logger.d(TAG, "function = cancelFota(" + restart + ")");
        // Does nothing while a commit is running, so a commit is never broken off from this path.
        // During a role switch it sets cancelRequested, which makes onHostInitialized send the
        // cancel after the reconnect and makes CancelTask skip its own send.
        if (committing) {
            logger.d(TAG, "variable = mIsDoingCommit: " + committing);
            return;
        }
        logger.d("", "fota_step = cancel FOTA");
        if (roleSwitching) {
            this.cancelRequested = true;
        }
        cancelLongPacketTimer();
        cancelRetryTimers();
        if (this.cancelTimer != null) {
            this.cancelTimer.cancel();
            this.cancelTimer = null;
            logger.d(TAG, "state = cancel mTimerSendCancelCmd");
        }

        if (this.currentStage != null) {
            logger.d(TAG, "state = stopping: " + currentStage.getClass().getSimpleName());
            this.currentStage.stop();
        }

        if (this.stageQueue != null) {
            this.stageQueue.clear();
        }

        // Stored here so the later SendCancelStage and any sendAbortCommand use the same restart
        // choice.
        this.restartOnCancel = restart;
        logger.d(TAG, "state = mTimerSendCancelCmd delay 2000ms");
        // Scheduled before it is published: a reply handled meanwhile on the packet thread may
        // cancel whatever cancelTimer holds.
        Timer timer = new Timer();
        timer.schedule(new CancelTask(), 2000);
        this.cancelTimer = timer;
    }

    /**
     * Reached from RetryTask and from LongPacketTimer when a response did not arrive in time. It
     * does nothing while disconnected or with no current stage.
     */
    private void retryAction() {
        logger.d(TAG, "function = retryAction()");
        if (!hostController.isConnected()) {
            logger.d(TAG, "state = device is disconnected");
            return;
        }
        ILorvevelFotaStage stage = this.currentStage;
        if (stage == null) {
            logger.d(TAG, "state = mCurrentStage is null");
            return;
        }
        try {
            // A timeout of SendCancelStage ends the cancel sequence: it is reported as
            // USER_CANCELED and not retried.
            if (stage instanceof SendCancelStage) {
                notifyError("FOTA Cancelled by User");
                notifyFotaError(LorvevelFotaErrorEnum.USER_CANCELED);
                hostController.cancelTask("LorvevelFOTA");
                fotaRunning = false;
                return;
            }
            // Once the stage is out of retries, CMD_RETRY_FAIL is reported and an abort with
            // reason 2 is sent. Otherwise the host task is cancelled and the stage resends its
            // pending commands through prePoolCmdQueue.
            if (stage.isRetryUpToLimit()) {
                notifyError(this.currentStage.getClass().getSimpleName() + " retry failed");
                notifyFotaError(LorvevelFotaErrorEnum.CMD_RETRY_FAIL);
                sendAbortCommand((byte) 0x02);
                hostController.cancelTask("LorvevelFOTA");
                fotaRunning = false;
            } else {
                hostController.cancelTask("LorvevelFOTA");
                this.currentStage.prePoolCmdQueue();
            }
        } catch (Exception exc) {
            logger.e(exc);
        }
    }

    /**
     * Sends the FOTA cancel request to the device; the restart flag is 0x03 when restarting, else 0x01.
     */
    private void sendAbortCommand(byte reason) {
        int restart = 0x01;
        if (this.restartOnCancel) {
            restart = 0x03;
        }
        // Both flags are cleared first, so a disconnect after the abort stops the run instead of
        // reconnecting to resume a commit or switch.
        roleSwitching = false;
        committing = false;
        // The payload is three bytes: 0x07, then the restart byte, then the reason. The callers in
        // this class pass 1 after a stage error and 2 after a retry, commit or role-switch
        // failure.
        RacePacket cancelPkt = new RacePacket((byte) 90, 7171, new byte[]{(byte) 0x07, (byte) restart, reason});
        hostController.sendData(cancelPkt.encodeForSend());
    }

    public InputStream getPartnerStream() {
        return partnerInput;
    }

    /**
     * If a role switch is pending and the reported side differs from the snapshot taken in
     * doRoleSwitch, the switch is treated as done: the flag is cleared and onRoleSwitchReady runs.
     * Listeners always get onStartResult.
     */
    public void setAgentConnected(boolean isRight) {
        this.agentIsRight = isRight;
        if (roleSwitching && previousAgentFlag != isRight) {
            roleSwitching = false;
            onRoleSwitchReady();
        }
        notifyAgentRight(isRight);
    }

    public int getFotaStartTime() {
        return (int) fotaStartTime;
    }

    /**
     * Stores the payload as hex text and sends it to each listener's onPartnerInfo, tagged with
     * the agent id.
     */
    public void updateAgentState(byte[] payload) {
        this.agentStateText = ByteUtils.toHexString(payload);
        for (FotaCallback listener : this.listeners) {
            if (listener != null) {
                listener.onPartnerInfo(AgentPartnerEnum.AGENT.getId(), agentStateText);
            }
        }
    }

    public int getAgentFirmwareId() {
        return agentFirmwareId;
    }

    public void setSkipType(ILorvevelFotaStage.SKIP_TYPE skipType) {
        this.skipType = skipType;
    }

    public int getPartnerFirmwareId() {
        return partnerFirmwareId;
    }

    /**
     * Same as updateAgentState, but tagged with the partner id.
     */
    public void updatePartnerState(byte[] payload) {
        this.partnerStateText = ByteUtils.toHexString(payload);
        for (FotaCallback listener : this.listeners) {
            if (listener != null) {
                listener.onPartnerInfo(AgentPartnerEnum.PARTNER.getId(), partnerStateText);
            }
        }
    }

    public int getAgentModuleId() {
        return agentModuleId;
    }

    public void setAutoRetry(boolean isAutoRetry) {
        this.autoRetry = isAutoRetry;
    }

    public int getPartnerModuleId() {
        return partnerModuleId;
    }

    public void setAgentFirmwareId(int agentFirmwareId) {
        this.agentFirmwareId = agentFirmwareId;
    }

    public FotaSingleRequest getSingleFotaConfig() {
        return singleFotaConfig;
    }

    public void setPartnerFirmwareId(int partnerFirmwareId) {
        this.partnerFirmwareId = partnerFirmwareId;
    }

    /**
     * Reads the static chunk size shared by all FotaStage instances.
     */
    public int getStageChunkSize() {
        return FotaStage.getChunkSize();
    }

    public void setAgentModuleId(int moduleId) {
        this.agentModuleId = moduleId;
    }

    public byte getAgentRoleCode() {
        return agentRoleCode;
    }

    public void setPartnerModuleId(int moduleId) {
        this.partnerModuleId = moduleId;
    }

    public AbstractHost getHostController() {
        return hostController;
    }

    /**
     * The value goes to FotaStage.setThreadCount, a static setting that every stage shares.
     */
    public void setPacketSize(int size) {
        FotaStage.setThreadCount(size);
    }

    public int getLongPacketCmdCount() {
        return longPacketCmdCount;
    }

    public void setAgentRoleCode(byte agentRoleCode) {
        this.agentRoleCode = agentRoleCode;
    }

    public byte getAgentChannel() {
        return agentChannel;
    }

    /**
     * The array needs at least two bytes. Example: bytes {0x34, 0x12} give the code 0x1234 (4660),
     * the same little-endian value passed to notifyDeviceState. onAgentStateChanged then runs, and
     * here it only logs an error.
     */
    public void onAgentStateReceived(byte[] agentState) {
        String statusText = ByteUtils.formatState(agentState);
        logger.d("", "fota_step = agent state: " + statusText);
        notifyDeviceState(AgentPartnerEnum.AGENT.getId(), statusText, ByteUtils.toUnsignedShort(agentState[1], agentState[0]));

        this.agentStateCode = ((agentState[1] & 0xFF) << 8) | (agentState[0] & 0xFF);

        onAgentStateChanged();
    }

    /**
     * A single-stage query. The response flag is turned off first, so the handler does not require
     * bit 0x10 on these replies.
     */
    public void queryAgentFwVersion() {
        this.deviceCancelled = false;
        logger.d(TAG, "function = getSingleFwVersion()");
        renewStageQueue();
        RacePacket.setResponseFlag(false);
        stageQueue.offer(new GetVersionStage(this, AgentPartnerEnum.AGENT.getId()));
        startStageQueue();
    }

    public void setLongPacketCmdCount(int longPacketCmdCount) {
        this.longPacketCmdCount = longPacketCmdCount;
    }

    /**
     * Like queryAgentFwVersion, but it queues a second version stage for the partner after the
     * agent's.
     */
    public void queryTwsFwVersion() {
        this.deviceCancelled = false;
        logger.d(TAG, "function = getTwsFwVersion()");
        renewStageQueue();
        RacePacket.setResponseFlag(false);
        stageQueue.offer(new GetVersionStage(this, AgentPartnerEnum.AGENT.getId()));
        stageQueue.offer(new GetVersionStage(this, AgentPartnerEnum.PARTNER.getId()));
        startStageQueue();
    }

    /**
     * Sets the static timeout shared by every FotaStage.
     */
    public void setStageTimeout(int timeoutMs) {
        FotaStage.setTimeoutMs(timeoutMs);
    }

    protected void onAgentStateChanged() {
        logger.e(TAG, "should be override");
    }

    /**
     * Sets the same priority in both the single and the dual config.
     */
    public void setCommitChunk(int chunkCount) {
        singleFotaConfig.priority = chunkCount;
        dualFotaConfig.priority = chunkCount;
    }

    protected void onPartnerStateChanged() {
        logger.e(TAG, "should be override");
    }

    public void setRhoStatus(byte status) {
        this.rhoStatus = status;
    }

    /**
     * The static FotaStage settings (timeout, thread count, priority, retry count) are applied
     * before the null check, so a null path still changes them. A file that cannot be opened is
     * reported through onMessage and nothing starts. A null partner path opens a second stream on
     * the agent file. The run continues in startTwsResumableEraseFotaExt.
     */
    public void startDualFotaFile(String agentFilePath, String partnerFilePath, FotaConfig confObj,
                                  int maxTries) throws IllegalArgumentException {
        logger.d(TAG, "function = startDualFotaExt(...); Ver:3.4.2.2022101918");
        logger.d(TAG, "variable = agentFilePath: " + agentFilePath);
        logger.d(TAG, "variable = partnerFilePath: " + partnerFilePath);
        this.dualFotaConfig = confObj;
        this.deviceCancelled = false;
        FotaStage.setTimeoutMs(confObj.timeoutMs);
        FotaStage.setThreadCount(this.dualFotaConfig.threadCount);
        FotaStage.priority = this.dualFotaConfig.priority;
        FotaStage.setRetryCount(maxTries);
        if (agentFilePath == null)
            throw new IllegalArgumentException("file path null");
        closeInputs();
        try {
            this.agentInput = new FileInputStream(new File(agentFilePath));
        } catch (Exception exc) {
            logger.e(exc);
            notifyError(exc.getMessage());
            return;
        }
        try {
            if (partnerFilePath != null) {
                this.partnerInput = new FileInputStream(new File(partnerFilePath));
            } else {
                this.partnerInput = new FileInputStream(new File(agentFilePath));
            }
        } catch (FileNotFoundException exc) {
            exc.printStackTrace();
            notifyError(exc.getMessage());
            closeInputs();
            return;
        }
        startTwsResumableEraseFotaExt();
    }

    public boolean isLinkReady() {
        return this.linkReady;
    }

    /**
     * Same flow as startDualFotaFile, using byte arrays. A null partner array means the partner
     * stream is built from the agent array.
     */
    public void startDualFotaBytes(byte[] agentFile, byte[] partnerFile, FotaConfig confObj,
                                   int maxTries) throws IllegalArgumentException {
        this.deviceCancelled = false;
        logger.d(TAG, "function = startDualFotaExt(...); Ver: 3.4.2.2022101918");

        this.dualFotaConfig = confObj;
        FotaStage.setTimeoutMs(confObj.timeoutMs);
        FotaStage.setThreadCount(this.dualFotaConfig.threadCount);
        FotaStage.priority = this.dualFotaConfig.priority;
        FotaStage.setRetryCount(maxTries);
        if (agentFile == null)
            throw new IllegalArgumentException("file null");
        this.agentInput = new ByteArrayInputStream(agentFile);
        if (partnerFile != null)
            this.partnerInput = new ByteArrayInputStream(partnerFile);
        else
            this.partnerInput = new ByteArrayInputStream(agentFile);
        startTwsResumableEraseFotaExt();
    }

    /**
     * Counts only the stages waiting behind currentStage, because the running stage has already
     * been polled out.
     */
    public boolean hasQueuedStages() {
        Queue<ILorvevelFotaStage> queue = this.stageQueue;
        return queue != null && queue.size() != 0;
    }

    /**
     * Replaces any running LongPacketTimer with a new thread. The nested cancelLongPacketTimer
     * call takes the same lock again, which works because the lock is reentrant.
     */
    public void startLongPacketTimer() {
        try {
            if (longPacketLock.tryLock() || longPacketLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                cancelLongPacketTimer();
                this.longPacketTimer = new LongPacketTimer();
                this.longPacketTimer.start();
                logger.d(TAG, "timer = new LongPacketTimer start()");
            }
        } catch (Exception exc) {
            logger.e(exc);
        } finally {
            if (longPacketLock.isHeldByCurrentThread()) {
                longPacketLock.unlock();
            }
        }
    }

    /**
     * The queue must hold at least one stage: poll on an empty queue returns null, and start is
     * then called on it. Marks the run active, records the total and resets the completed count.
     */
    protected void startStageQueue() {
        logger.d(TAG, "function = startPollStagetQueue()");
        this.fotaRunning = true;
        this.totalStageCount = stageQueue.size();
        this.completedStageCount = 0;
        currentStage = stageQueue.poll();
        currentStage.start();
    }

    /**
     * Single-device pipeline that compares first: start, prepare and state update, then compare,
     * program, state, WriteStateStage 512, transfer, WriteStateStage 513 and 528, finish,
     * integrity check, WriteStateStage 529 and a final query. Skips are matched with contains
     * against the same instances, so each stage is kept in a local variable and that same object
     * is both queued and registered.
     */
    public void startSingleFotaPipeline() {
        this.deviceCancelled = false;
        this.renewStageQueue();
        this.stageQueue.offer(new SingleStartStage(this));
        this.stageQueue.offer(new PrepareStage(this, false));
        this.stageQueue.offer(new StateUpdateStage(this, (byte) 0));
        FotaStage bStageCompare = new SingleCompareStage(this);
        FotaStage bStageErase = new SingleProgramStage(this);
        WriteStateStage bStageRspTransfer = new WriteStateStage(this, 512);
        SingleTransferStage bStageTransfer = new SingleTransferStage(this);
        WriteStateStage bStageProgram = new WriteStateStage(this, 513);
        WriteStateStage bStageCommit = new WriteStateStage(this, 528);
        SingleFinishStage bStageCommitComplete = new SingleFinishStage(this);
        SingleCheckStage bStageCheckBothIntegrity = new SingleCheckStage(this, (byte) 0);
        WriteStateStage bStageRspCommitComplete = new WriteStateStage(this, 529);
        SingleQueryStage bQueryUpdateCFM = new SingleQueryStage(this);

        // Example: if the compare stage reports CompareErase_stages, the queue loses the
        // SingleProgramStage, WriteStateStage 512 and the transfer stage. The next stage to run is
        // then SingleStateStage, followed by WriteStateStage 513.
        bStageCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, bStageErase);
        bStageCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bStageErase);
        bStageCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bStageRspTransfer);
        bStageCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bStageTransfer);

        // If the SingleProgramStage reports All_stages, everything from WriteStateStage 512
        // through SingleFinishStage is dropped, except SingleStateStage, which sits outside that
        // list. The integrity check, WriteStateStage 529 and the query still run.
        bStageErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bStageRspTransfer);
        bStageErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bStageTransfer);
        bStageErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStageRspTransfer);
        bStageErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStageTransfer);
        bStageErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStageProgram);
        bStageErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStageCommit);
        bStageErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStageCommitComplete);

        stageQueue.offer(bStageCompare);
        stageQueue.offer(bStageErase);
        stageQueue.offer(new SingleStateStage(this));
        stageQueue.offer(bStageRspTransfer);
        stageQueue.offer(bStageTransfer);
        stageQueue.offer(bStageProgram);
        stageQueue.offer(bStageCommit);
        stageQueue.offer(bStageCommitComplete);
        stageQueue.offer(bStageCheckBothIntegrity);
        stageQueue.offer(bStageRspCommitComplete);
        stageQueue.offer(bQueryUpdateCFM);

        startStageQueue();
    }

    public boolean isLongPacketMode() {
        return longPacketMode;
    }

    /**
     * Same stage chain as startSingleFotaPipeline, except that SingleEraseStage runs before
     * ComparePartitionStage and the skip roles are swapped between them.
     */
    public void startResumableEraseFota() {
        logger.d(TAG, "function = startResumableEraseProgramFotaV2StorageExt()");
        renewStageQueue();
        stageQueue.offer(new SingleStartStage(this));
        stageQueue.offer(new PrepareStage(this, false));
        stageQueue.offer(new StateUpdateStage(this, (byte) 0));

        FotaStage bStageErase = new SingleEraseStage(this);
        FotaStage bStageCompare = new ComparePartitionStage(this);
        WriteStateStage bStageRspTransfer = new WriteStateStage(this, 512);
        SingleTransferStage bStageTransfer = new SingleTransferStage(this);
        WriteStateStage bStageProgram = new WriteStateStage(this, 513);
        WriteStateStage bStageCommit = new WriteStateStage(this, 528);
        SingleFinishStage bStageCommitComplete = new SingleFinishStage(this);
        SingleCheckStage bStageCheckBothIntegrity = new SingleCheckStage(this, (byte) 0);
        WriteStateStage bStageRspCommitComplete = new WriteStateStage(this, 529);
        SingleQueryStage bQueryUpdateCFM = new SingleQueryStage(this);

        // Example: if the erase stage reports CompareErase_stages, the compare, WriteStateStage
        // 512 and transfer stages are dropped, so SingleStateStage follows directly.
        bStageErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, bStageCompare);
        bStageErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bStageCompare);
        bStageErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bStageRspTransfer);
        bStageErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bStageTransfer);

        bStageCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bStageRspTransfer);
        bStageCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bStageTransfer);
        bStageCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStageRspTransfer);
        bStageCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStageTransfer);
        bStageCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStageProgram);
        bStageCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStageCommit);
        bStageCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStageCommitComplete);

        stageQueue.offer(bStageErase);
        stageQueue.offer(bStageCompare);
        stageQueue.offer(new SingleStateStage(this));
        stageQueue.offer(bStageRspTransfer);
        stageQueue.offer(bStageTransfer);
        stageQueue.offer(bStageProgram);
        stageQueue.offer(bStageCommit);
        stageQueue.offer(bStageCommitComplete);
        stageQueue.offer(bStageCheckBothIntegrity);
        stageQueue.offer(bStageRspCommitComplete);
        stageQueue.offer(bQueryUpdateCFM);
        startStageQueue();
    }

    /**
     * Cancels any existing retry or response timer first, so this path leaves only one pending
     * RetryTask. If timerLock cannot be taken within lockTimeoutMs, no timer is started.
     */
    protected void startRespTimer(int timeoutShort) {
        try {
            if (timerLock.tryLock() || timerLock.tryLock(lockTimeoutMs, TimeUnit.MILLISECONDS)) {
                cancelRetryTimers();
                logger.d(TAG, "timer = startRespTimer(" + timeoutShort + ")");
                this.respTimer = new Timer();
                this.respTimer.schedule(new RetryTask(), timeoutShort);
            }
        } catch (Exception exc) {
            logger.e(exc);
        } finally {
            if (timerLock.isHeldByCurrentThread()) {
                timerLock.unlock();
            }
        }
    }

    /**
     * Returns false, arming nothing, when there is no current stage.
     */
    public boolean startResponseTimerIfStage() {
        ILorvevelFotaStage stage = this.currentStage;
        if (stage != null) {
            startRespTimer(stage.getRespTimeoutMs());
            return true;
        }
        return false;
    }

    protected void onInitialized() {
    }

    /**
     * Replaces whatever was queued with a single SendCancelStage that carries the current
     * restartOnCancel and the given reason. CancelTask and onHostInitialized call it.
     */
    public void startSendCancelCmd(byte reason) {
        logger.d(TAG, "function = startSendCancelCmd()");
        this.deviceCancelled = false;
        renewStageQueue();
        stageQueue.offer(new SendCancelStage(this, restartOnCancel, reason));
        startStageQueue();
    }

    protected void onLinkUp() {
    }

    /**
     * Bypasses startStageQueue. It sets committing, which makes a disconnect reconnect, and counts
     * toward the attempt limit that RetryTask checks. fotaRunning and completedStageCount are left
     * as they were.
     */
    public void startSingleCommit() {
        logger.d(TAG, "function = startSingleCommit()");
        this.deviceCancelled = false;
        this.committing = true;
        this.renewStageQueue();
        stageQueue.offer(new SingleCommitStage(this));
        this.totalStageCount = this.stageQueue.size();
        this.currentStage = this.stageQueue.poll();
        this.currentStage.start();
        this.rhoOrCommitCounter++;
    }

    public void notifyError(String error) {
        logger.d("", "fota_step = Error, error = " + error);
        for (FotaCallback listener : this.listeners) {
            if (listener != null) {
                listener.onMessage(error);
            }
        }
    }

    /**
     * Same as startSingleCommit, but a battery stage for 0x00 runs before the commit stage, and
     * the threshold is stored in both the config and the field.
     */
    public void startSingleCommitWithCount(int commitBatteryThrd) {
        logger.d(TAG, "function = startSingleCommit(" + commitBatteryThrd + ")");
        this.deviceCancelled = false;
        this.committing = true;
        this.singleFotaConfig.batteryThreshold = commitBatteryThrd;
        this.batteryThreshold = commitBatteryThrd;
        this.renewStageQueue();
        stageQueue.offer(new TwsGetBatteryStage(this, (byte) 0x00));
        stageQueue.offer(new SingleCommitStage(this));
        this.totalStageCount = this.stageQueue.size();
        this.currentStage = this.stageQueue.poll();
        this.currentStage.start();
        this.rhoOrCommitCounter++;
    }

    /**
     * Reports a disconnect during a commit through each listener's onRetry.
     */
    protected void notifyDisconnectDuringCommit() {
        for (FotaCallback listener : listeners) {
            if (listener != null) {
                listener.onRetry();
            }
        }
    }

    /**
     * Uses the compare-first pipeline. It does not set the retry count, so the last value set on
     * FotaStage stays in effect.
     */
    public void startSingleFotaBytes(byte[] firmwareFile, FotaSingleRequest confObj) {
        singleFotaConfig = confObj;
        FotaStage.setTimeoutMs(confObj.timeoutMs);
        FotaStage.setThreadCount(confObj.threadCount);
        FotaStage.priority = confObj.priority;
        if (firmwareFile == null) {
            throw new IllegalArgumentException("file null");
        }
        this.agentInput = new ByteArrayInputStream(firmwareFile);
        startSingleFotaPipeline();
    }

    /**
     * Interruption messages go to each listener's onVersionInfo.
     */
    protected void notifyInterrupted(String message) {
        logger.d(TAG, "function = notifyAppListenerInterrupted: " + message);
        for (FotaCallback listener : listeners) {
            if (listener != null) {
                listener.onVersionInfo(message);
            }
        }
    }

    /**
     * An unreadable file is reported as both a message and EXCEPTION, and nothing starts.
     * Otherwise the run uses the erase-first pipeline.
     */
    public void startSingleFotaFile(String firmwareFilePath, FotaSingleRequest confObj, int maxTries) {
        this.deviceCancelled = false;
        logger.d(TAG, "state = startSingleFotaExt Ver: 3.4.2.2022101918");
        this.singleFotaConfig = confObj;
        FotaStage.setTimeoutMs(confObj.timeoutMs);
        FotaStage.setThreadCount(confObj.threadCount);
        FotaStage.setRetryCount(maxTries);
        FotaStage.priority = confObj.priority;
        closeInputs();
        try {
            this.agentInput = new FileInputStream(new File(firmwareFilePath));
        } catch (FileNotFoundException exc) {
            logger.e(exc);
            notifyError(exc.getMessage());
            notifyFotaError(LorvevelFotaErrorEnum.EXCEPTION);
            return;
        }
        startResumableEraseFota();
    }

    protected void notifyProgress(AgentPartnerEnum deviceRole, ILorvevelFotaStage stage, int completed, int total) {
    }

    private void closeInputs() {
        try {
            if (this.agentInput != null) this.agentInput.close();
            if (this.partnerInput != null) this.partnerInput.close();
        } catch (Exception exc) {
            logger.e(exc);
        }
    }

    /**
     * Same as startSingleFotaFile, but it takes bytes; a null array throws after the static
     * settings have been applied.
     */
    public void startSingleFotaBytesExt(byte[] firmwareFile, FotaSingleRequest confObj, int maxTries) {
        this.deviceCancelled = false;
        logger.d(TAG, "state = startSingleFotaExt Ver: 3.4.2.2022101918");
        this.singleFotaConfig = confObj;
        FotaStage.setTimeoutMs(confObj.timeoutMs);
        FotaStage.setThreadCount(confObj.threadCount);
        FotaStage.setRetryCount(maxTries);
        FotaStage.priority = confObj.priority;
        if (firmwareFile == null) {
            throw new IllegalArgumentException("file null");
        }
        this.agentInput = new ByteArrayInputStream(firmwareFile);
        startResumableEraseFota();
    }

    protected void onFotaStopped() {
    }

    /**
     * Called when the link drops while a run is going and no commit or role switch explains it.
     */
    protected void onRoleSwitchHook() {
    }

    /**
     * Status messages such as "Started: <stage>" go to each listener's onFileNameReceived.
     */
    public void notifyStatus(String message) {
        logger.d(TAG, "function = notifyAppListnerStatus(" + message + ")");
        for (FotaCallback listener : this.listeners) {
            if (listener != null) {
                listener.onFileNameReceived(message);
            }
        }
    }

    /**
     * Dual commit through a single TwsCommitStage. It sets committing and counts toward the
     * attempt limit, in the same way as startSingleCommit.
     */
    public void startTwsCommit() {
        logger.d(TAG, "function = startTwsCommit()");
        this.deviceCancelled = false;
        this.committing = true;
        this.renewStageQueue();
        stageQueue.offer(new TwsCommitStage(this));
        this.totalStageCount = this.stageQueue.size();
        this.currentStage = this.stageQueue.poll();
        this.currentStage.start();
        this.rhoOrCommitCounter++;
    }

    /**
     * Battery levels go to each listener's onErrorCode, together with the device byte.
     */
    public void notifyBatteryStatus(byte deviceId, int batteryLevel) {
        logger.d(TAG, "function = notifyBatteryStatus(" + ByteUtils.toHexByte(deviceId) + "; " + batteryLevel + ")");
        for (FotaCallback listener : listeners) {
            if (listener != null) {
                listener.onErrorCode(deviceId, batteryLevel);
            }
        }
    }

    /**
     * Queues battery stages for 0x00 and 0x01 ahead of TwsCommitStage, and stores the threshold in
     * both the dual config and the field.
     */
    public void startTwsCommitWithCount(int commitBatteryThrd) {
        logger.d(TAG, "function = startTwsCommit(" + commitBatteryThrd + ")");
        this.deviceCancelled = false;
        this.committing = true;
        this.dualFotaConfig.batteryThreshold = commitBatteryThrd;
        this.batteryThreshold = commitBatteryThrd;
        this.renewStageQueue();
        stageQueue.offer(new TwsGetBatteryStage(this, (byte) 0x00));
        stageQueue.offer(new TwsGetBatteryStage(this, (byte) 0x01));
        stageQueue.offer(new TwsCommitStage(this));
        this.totalStageCount = this.stageQueue.size();
        this.currentStage = this.stageQueue.poll();
        this.currentStage.start();
        this.rhoOrCommitCounter++;
    }

    /**
     * Dual pipeline: check the agent channel, prepare, update state, read the erase status,
     * compare, then the state, transaction, erase, program, commit and write-flash stages for both
     * sides, then one integrity check, WriteStateStage 785 and a state query. Stages reach each
     * other only through the skip lists below.
     */
    public void startTwsResumableEraseFota() {
        logger.d(TAG, "state = startTwsResumableEraseFotaV2Storage Ver: 3.4.2.2022101918");
        this.deviceCancelled = false;
        this.renewStageQueue();
        stageQueue.offer(new CheckAgentChannelStage(this));
        stageQueue.offer(new PrepareStage(this, true));
        stageQueue.offer(new StateUpdateStage(this, (byte) 0));

        FotaStage bGetEraseStatusStage = new TwsGetEraseStatusStage(this);
        FotaStage bCompareStage = new TwsCompareStage(this);
        SingleStateStage bSingleStateStage = new SingleStateStage(this);
        TwsStartTransactionStage bStartTransactionStage = new TwsStartTransactionStage(this);
        WriteStateStage bWriteTransferStage = new WriteStateStage(this, 768);
        TwsWriteStateStage bTwsWriteTransferStage = new TwsWriteStateStage(this, 768);
        TwsEraseFlashStage bEraseNowStage = new TwsEraseFlashStage(this);
        WriteStateStage bWriteProgramStage = new WriteStateStage(this, 769);
        TwsWriteStateStage bTwsWriteProgramStage = new TwsWriteStateStage(this, 769);
        WriteStateStage bWriteCommitStage = new WriteStateStage(this, 784);
        TwsWriteFlashStage bStartNowStage = new TwsWriteFlashStage(this);
        SingleCheckStage bStageCheckBothIntegrity = new SingleCheckStage(this, (byte) 0);
        WriteStateStage bWriteCommitCompleteStage = new WriteStateStage(this, 785);
        TwsQueryStateStage bQueryStateStage = new TwsQueryStateStage(this);

        // Example: if the erase-status stage reports Compare_stages, the compare stage,
        // SingleStateStage and WriteStateStage 768 and 769 are dropped. The transaction, the
        // TwsWriteStateStage pair and the erase stage still run.
        bGetEraseStatusStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, bCompareStage);
        bGetEraseStatusStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, bSingleStateStage);
        bGetEraseStatusStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, bWriteTransferStage);
        bGetEraseStatusStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, bWriteProgramStage);
        bGetEraseStatusStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bCompareStage);
        bGetEraseStatusStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bStartTransactionStage);
        bGetEraseStatusStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bWriteTransferStage);
        bGetEraseStatusStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bTwsWriteTransferStage);
        bGetEraseStatusStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bEraseNowStage);
        bGetEraseStatusStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bWriteProgramStage);
        bGetEraseStatusStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bTwsWriteProgramStage);

        // The compare stage can drop the erase and program group (Erase_stages), only the
        // partner-side writes and the transaction (Client_Erase_stages), everything up to
        // write-flash (All_stages), or the agent state writes (Sinlge_StateUpdate_stages).
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bStartTransactionStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bTwsWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bEraseNowStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bWriteProgramStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bTwsWriteProgramStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, bStartTransactionStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, bTwsWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, bTwsWriteProgramStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStartTransactionStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bTwsWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bEraseNowStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bWriteProgramStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bTwsWriteProgramStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bWriteCommitStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStartNowStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, bSingleStateStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, bWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, bWriteProgramStage);

        stageQueue.offer(bGetEraseStatusStage);
        stageQueue.offer(bCompareStage);
        stageQueue.offer(bSingleStateStage);
        stageQueue.offer(bStartTransactionStage);
        stageQueue.offer(bWriteTransferStage);
        stageQueue.offer(bTwsWriteTransferStage);
        stageQueue.offer(bEraseNowStage);
        stageQueue.offer(bWriteProgramStage);
        stageQueue.offer(bTwsWriteProgramStage);
        stageQueue.offer(bWriteCommitStage);
        stageQueue.offer(bStartNowStage);
        stageQueue.offer(bStageCheckBothIntegrity);
        stageQueue.offer(bWriteCommitCompleteStage);
        stageQueue.offer(bQueryStateStage);

        startStageQueue();
    }

    protected void notifyDualAction(DualActionEnum action) {
        this.dualAction = action;
        for (FotaCallback listener : listeners) {
            if (listener != null) {
                listener.onDualAction(action);
            }
        }
    }

    /**
     * Same as startTwsResumableEraseFota, but with the Ext erase-status and compare stages and
     * separate integrity checks: first the agent (0) with WriteStateStage 785, then the partner
     * (1) with TwsWriteStateStage 785.
     */
    public void startTwsResumableEraseFotaExt() {
        logger.d(TAG, "function = startTwsResumableEraseFotaV2StorageExt()");
        this.renewStageQueue();
        stageQueue.offer(new CheckAgentChannelStage(this));
        stageQueue.offer(new PrepareStage(this, true));
        stageQueue.offer(new StateUpdateStage(this, (byte) 0));

        FotaStage bGetEraseStorageStage = new TwsGetEraseStatusExtStage(this);
        FotaStage bCompareStage = new TwsCompareExtStage(this);
        SingleStateStage bSingleStateStage = new SingleStateStage(this);
        TwsStartTransactionStage bStartTransactionStage = new TwsStartTransactionStage(this);
        WriteStateStage bWriteTransferStage = new WriteStateStage(this, 768);
        TwsWriteStateStage bTwsWriteTransferStage = new TwsWriteStateStage(this, 768);
        TwsEraseFlashStage bEraseNowStage = new TwsEraseFlashStage(this);
        WriteStateStage bWriteProgramStage = new WriteStateStage(this, 769);
        TwsWriteStateStage bTwsWriteProgramStage = new TwsWriteStateStage(this, 769);
        WriteStateStage bWriteCommitStage = new WriteStateStage(this, 784);
        TwsWriteFlashStage bStartNowStage = new TwsWriteFlashStage(this);
        FotaStage bStageCheckAgentIntegrity = new SingleCheckStage(this, (byte) 0);
        WriteStateStage bWriteCommitCompleteStage = new WriteStateStage(this, 785);
        FotaStage bStageCheckPartnerIntegrity = new SingleCheckStage(this, (byte) 1);
        TwsWriteStateStage bTwsWriteCommitCompleteStage = new TwsWriteStateStage(this, 785);
        TwsQueryStateStage bQueryStateStage = new TwsQueryStateStage(this);

        // If the agent integrity check reports WritePartnerStateCheckIntegrity_stages, the partner
        // check and the partner's 785 write are dropped. If only the partner check reports it,
        // just that write is dropped.
        bStageCheckAgentIntegrity.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, bStageCheckPartnerIntegrity);
        bStageCheckAgentIntegrity.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, bTwsWriteCommitCompleteStage);
        bStageCheckPartnerIntegrity.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, bTwsWriteCommitCompleteStage);

        bGetEraseStorageStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, bCompareStage);
        bGetEraseStorageStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, bSingleStateStage);
        bGetEraseStorageStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, bWriteTransferStage);
        bGetEraseStorageStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, bWriteProgramStage);
        bGetEraseStorageStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bCompareStage);
        bGetEraseStorageStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bStartTransactionStage);
        bGetEraseStorageStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bWriteTransferStage);
        bGetEraseStorageStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bTwsWriteTransferStage);
        bGetEraseStorageStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bEraseNowStage);
        bGetEraseStorageStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bWriteProgramStage);
        bGetEraseStorageStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, bTwsWriteProgramStage);

        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bStartTransactionStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bTwsWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bEraseNowStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bWriteProgramStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, bTwsWriteProgramStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, bStartTransactionStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, bTwsWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, bTwsWriteProgramStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStartTransactionStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bTwsWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bEraseNowStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bWriteProgramStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bTwsWriteProgramStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bWriteCommitStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, bStartNowStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, bSingleStateStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, bWriteTransferStage);
        bCompareStage.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, bWriteProgramStage);

        stageQueue.offer(bGetEraseStorageStage);
        stageQueue.offer(bCompareStage);
        stageQueue.offer(bSingleStateStage);
        stageQueue.offer(bStartTransactionStage);
        stageQueue.offer(bWriteTransferStage);
        stageQueue.offer(bTwsWriteTransferStage);
        stageQueue.offer(bEraseNowStage);
        stageQueue.offer(bWriteProgramStage);
        stageQueue.offer(bTwsWriteProgramStage);
        stageQueue.offer(bWriteCommitStage);
        stageQueue.offer(bStartNowStage);
        stageQueue.offer(bStageCheckAgentIntegrity);
        stageQueue.offer(bWriteCommitCompleteStage);
        stageQueue.offer(bStageCheckPartnerIntegrity);
        stageQueue.offer(bTwsWriteCommitCompleteStage);
        stageQueue.offer(bQueryStateStage);
        startStageQueue();
    }

    /**
     * Empty in this class, so the error enums reported elsewhere reach listeners only through an
     * override; the text from notifyError still reaches them through onMessage.
     */
    public void notifyFotaError(LorvevelFotaErrorEnum error) {
    }

    /**
     * Only a live thread is signalled. The interrupt override only sets a flag, so the thread
     * exits at its next 2 ms check instead of being woken from its sleep. A reference to a thread
     * that has already ended is left in place.
     */
    public void cancelLongPacketTimer() {
        try {
            if (longPacketLock.tryLock() || longPacketLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                if (this.longPacketTimer != null && this.longPacketTimer.isAlive()) {
                    this.longPacketTimer.interrupt();
                    this.longPacketTimer = null;
                    logger.d(TAG, "mTimerForLongPacket = null");
                }
            }
        } catch (Exception exc) {
            logger.e(exc);
        } finally {
            if (longPacketLock.isHeldByCurrentThread()) {
                longPacketLock.unlock();
            }
        }
    }

    /**
     * Disconnects caused by a role switch are reported through each listener's onAbort.
     */
    protected void notifyRHO() {
        logger.d(TAG, "function = notifyRHO");
        for (FotaCallback listener : listeners) {
            if (listener != null) {
                listener.onAbort();
            }
        }
    }

    protected void onLinkDown() {
    }

    protected void onRoleSwitchReady() {
    }

    // cancel retry and response timers.
    void cancelRetryTimers() {
        try {
            // If timerLock is not acquired within lockTimeoutMs, neither timer is cancelled.
            if (timerLock.tryLock() || timerLock.tryLock(lockTimeoutMs, TimeUnit.MILLISECONDS)) {
                if (this.retryTimer != null) {
                    this.retryTimer.cancel();
                    this.retryTimer = null;
                    logger.d(TAG, "timer = cancel mTimerForRetryTask");
                }
                if (this.respTimer != null) {
                    this.respTimer.cancel();
                    this.respTimer = null;
                    logger.d(TAG, "timer = cancel mTimerForRspTimeout");
                }
            }
        } catch (Exception exc) {
            logger.e(exc);
        } finally {
            if (timerLock.isHeldByCurrentThread()) {
                timerLock.unlock();
            }
        }
    }

    public void removeListener(FotaCallback listener) {
        this.listeners.remove(listener);
    }

    public void cancelFotaNow() {
        // Keeps the stored restart choice, whereas cancelFotaDefault forces it to false.
        cancelFota(this.restartOnCancel);
    }

    /**
     * In long-packet mode the low part becomes the static stage timeout in ms; for example, 500
     * sets it to 500. Both parts are forwarded to each listener's onDataReceived.
     */
    public void notifyTransmitInterval(byte transmitInterval_H, short transmitInterval_L) {
        logger.d(TAG, String.format("function = notifyTransmitInterval(%02X, %d)", transmitInterval_H, transmitInterval_L));
        if (this.isLongPacketMode()) {
            FotaStage.setTimeoutMs(transmitInterval_L);
        }
        for (FotaCallback listener : this.listeners) {
            if (listener != null) {
                listener.onDataReceived(transmitInterval_H, transmitInterval_L);
            }
        }
    }

    public void cancelFotaDefault() {
        cancelFota(false);
    }

    protected void onRestartHook() {
    }

    public boolean isAgentRight() {
        return agentIsRight;
    }

    /**
     * Query 2 devices' information, including battery, firmware version and state.
     */
    public void queryDualFotaInfo() {
        this.deviceCancelled = false;
        logger.d(TAG, "function = queryDualFotaInfo()");
        renewStageQueue();
        // Queues the channel query first, then battery and version for 0x00 and 0x01, then the
        // dual state query.
        stageQueue.offer(new QueryAgentChannelStage(this));
        stageQueue.offer(new TwsGetBatteryStage(this, (byte) 0x00));
        stageQueue.offer(new TwsGetBatteryStage(this, (byte) 0x01));
        stageQueue.offer(new GetVersionStage(this, (byte) 0x00));
        stageQueue.offer(new GetVersionStage(this, (byte) 0x01));
        stageQueue.offer(new TwsQueryStateStage(this));
        startStageQueue();
    }

    /**
     * Stops the run flag and the timers and detaches the listeners registered under TAG. The link
     * itself is not closed here.
     */
    public void destroy() {
        logger.d(TAG, "function = destroy()");
        this.fotaRunning = false;
        cancelRetryTimers();
        cancelLongPacketTimer();
        if (this.hostController != null) {
            this.hostController.removeStateListener(TAG);
            this.hostController.removeDataListener(TAG);
        }
    }

    /**
     * Stores the threshold and immediately starts a full dual query, which replaces any queued
     * stages.
     */
    public void updateBatteryThreshold(int batteryThrd) {
        this.batteryThreshold = batteryThrd;
        this.queryDualFotaInfo();
    }

    /**
     * The counter is incremented and the queue emptied before the limit check, so the fourth call
     * reports RHO_FAIL with no stage started. roleSwitching stays true in that case.
     */
    public void doRoleSwitch() {
        logger.d(TAG, "function = doRoleSwitch()");
        this.deviceCancelled = false;
        roleSwitching = true;
        previousAgentFlag = agentIsRight;
        rhoOrCommitCounter++;
        renewStageQueue();
        if (rhoOrCommitCounter > 3) {
            notifyError("RHO more than 3 times");
            notifyFotaError(LorvevelFotaErrorEnum.RHO_FAIL);
            return;
        }
        stageQueue.offer(new RoleSwitchStage(this));
        startStageQueue();
    }

    /**
     * Query 1 single device's information.
     */
    public void querySingleFotaInfo() {
        // Queues a battery stage, a version stage and a single state query for device 0x00.
        this.deviceCancelled = false;
        logger.d(TAG, "function = querySingleFotaInfo()");
        renewStageQueue();
        stageQueue.offer(new TwsGetBatteryStage(this, (byte) 0x00));
        stageQueue.offer(new GetVersionStage(this, (byte) 0x00));
        stageQueue.offer(new SingleQueryStage(this));
        startStageQueue();
    }

    public void onStageHook(boolean stageRunning) {
    }

    /**
     * Stores the threshold and starts querySingleFotaInfo, which replaces any queued stages.
     */
    public void updateBatteryThresholdSingle(int batteryThrd) {
        this.batteryThreshold = batteryThrd;
        this.querySingleFotaInfo();
    }

    public void setLongPacketMode(boolean longPacketMode) {
        this.longPacketMode = longPacketMode;
    }

    /**
     * Drains the old queue into a new one, keeping the order and dropping the stages in
     * currentStage's skip list for skipType. Example: [SingleStateStage, W512, Transfer, W513]
     * with the list [W512, Transfer] gives [SingleStateStage, W513]. Without a list, the original
     * queue is returned untouched.
     */
    Queue<ILorvevelFotaStage> regenStageQueue(ILorvevelFotaStage.SKIP_TYPE skipType) {
        logger.d(TAG, "function = reGenStageQueue(" + skipType + ")");
        Queue<ILorvevelFotaStage> newStageQueue = new ConcurrentLinkedQueue<>();
        LinkedList<FotaStage> skippedStages = this.currentStage.getSkippedStages(skipType);
        if (skippedStages == null) {
            return stageQueue;
        }
        while (stageQueue.size() > 0) {
            ILorvevelFotaStage unsuccessStage = stageQueue.poll();
            if (!skippedStages.contains(unsuccessStage)) {
                newStageQueue.add(unsuccessStage);
            }
        }
        return newStageQueue;
    }

    /**
     * An enum's ordinal is always below values().length, so the message lookup branch is always
     * the one taken.
     */
    public String getErrorMessage(LorvevelFotaErrorEnum error) {
        LorvevelFotaErrorEnum[] errors = LorvevelFotaErrorEnum.values();
        return error.ordinal() < errors.length ? FotaErrorMessages.getMessage(errors[error.ordinal()]) : "Unknown Error";
    }

    public void addListener(FotaCallback listener) {
        this.listeners.add(listener);
    }

    public int getBatteryThreshold() {
        logger.d(TAG, "function = getBatteryThrd()");
        logger.d(TAG, "variable = mBatteryThrd: " + this.batteryThreshold);
        return this.batteryThreshold;
    }

    /**
     * The old queue is cleared. completedStageCount is reset only when a queue already existed,
     * then a fresh ConcurrentLinkedQueue replaces the old one.
     */
    protected void renewStageQueue() {
        logger.d(TAG, "function = renewStageQueue()");
        if (this.stageQueue != null) {
            this.stageQueue.clear();
            this.completedStageCount = 0;
        }
        this.stageQueue = new ConcurrentLinkedQueue<>();
    }

    public ILorvevelFotaStage.SKIP_TYPE getSkipType() {
        return skipType;
    }

    public FotaConfig getDualFotaConfig() {
        return dualFotaConfig;
    }

    public InputStream getAgentStream() {
        return agentInput;
    }

    /**
     * Both arrays need at least two bytes and are read little-endian. Example: agent {0x01, 0x02}
     * gives 0x0201 (513). onPartnerStateChanged runs once after both values are stored.
     */
    public void onDualQueryState(byte[] agentState, byte[] partnerState) {
        String statusText = ByteUtils.formatDualState(agentState);
        logger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: " + statusText);
        notifyDeviceState(AgentPartnerEnum.AGENT.getId(), statusText, ByteUtils.toUnsignedShort(agentState[1], agentState[0]));

        String partnerStatusText = ByteUtils.formatDualState(partnerState);
        logger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: " + partnerStatusText);
        notifyDeviceState(AgentPartnerEnum.PARTNER.getId(), partnerStatusText, ByteUtils.toUnsignedShort(partnerState[1], partnerState[0]));

        this.agentQueryState = ((agentState[1] & 0xFF) << 8) | (agentState[0] & 0xFF);
        this.partnerQueryState = (partnerState[0] & 0xFF) | ((partnerState[1] & 0xFF) << 8);

        onPartnerStateChanged();
    }

    /**
     * Thread that waits longPacketTimeoutMs in 2 ms steps and may then send one more long-packet
     * command. Afterwards it either posts retryAction or arms a normal response timer. It stops
     * early on interrupt, on disconnect, or when there is no current stage, and in those cases it
     * makes no retry decision.
     */
    class LongPacketTimer extends Thread {
        static final int SLEEP_STEP_MS = 2;
        boolean interrupted = false;

        @Override
        public void interrupt() {
            logger.d(TAG, "timer = LongPacketTimer: interrupt()");
            this.interrupted = true;
        }

        @Override
        public void run() {
            super.run();
            logger.d(TAG, "timer = LongPacketTimer: run()");
            int elapsedMs = 0;
            int waitedMs = 0;
            // Each pass sleeps 2 ms and then rechecks the stop conditions. With a positive
            // response timeout it loops until waitedMs reaches longPacketTimeoutMs; otherwise it
            // breaks at once with elapsedMs still 0.
            while (!this.interrupted) {
                try {
                    Thread.sleep(SLEEP_STEP_MS);
                } catch (Exception exc) {
                    logger.e(exc);
                }
                if (this.interrupted) {
                    logger.d(TAG, "timer = LongPacketTimer: return");
                    return;
                }
                if (!hostController.isConnected()) {
                    logger.d(TAG, "timer = LongPacketTimer: disconnected");
                    return;
                }
                ILorvevelFotaStage stage = currentStage;
                if (stage == null) {
                    logger.d(TAG, "timer = LongPacketTimer: mCurrentStage is null ");
                    return;
                }
                if (stage.getRespTimeoutMs() > 0) {
                    // wait the long packet interval in small sleep steps
                    if (waitedMs < longPacketTimeoutMs) {
                        waitedMs += SLEEP_STEP_MS;
                        continue;
                    }
                    // Example: longPacketCmdCount 1 with no response outstanding gives 1 - 0 = 1,
                    // so one queued command is sent. With one still outstanding the result is 0,
                    // and nothing is sent.
                    elapsedMs = longPacketTimeoutMs;
                    int nextPktCmdCount = longPacketCmdCount - stage.getWaitingRespCount();
                    if (!stage.isCmdQueueEmpty() && nextPktCmdCount > 0) {
                        logger.d(TAG, "timer = LongPacketTimer next_pkt_cmd_count is " + nextPktCmdCount);
                        stage.pollCmdQueue();
                        logger.d(TAG, "LongPacketTimer: return");
                    }
                }
                break;
            }
            // The wait is compared with the stage timeout. With a response timeout of 3000 ms,
            // 3500 >= 3000, so retryAction is posted. With 5000 ms, a 5000 ms response timer is
            // armed instead. A timeout of 0 or less also leads to the retry, because 0 >= 0.
            ILorvevelFotaStage lastStage = currentStage;
            if (!this.interrupted && lastStage != null) {
                if (elapsedMs >= lastStage.getRespTimeoutMs()) {
                    logger.d(TAG, "timer = LongPacketTimer: delay 1000 ms to retryAction");
                    // Posted to the main looper of the linker's context, so retryAction runs on
                    // the main thread 1000 ms later.
                    Handler handler = new Handler(linker.getContext().getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryAction();
                        }
                    }, 1000);
                } else {
                    logger.d(TAG, "timer = LongPacketTimer: startRspTimer to retry");
                    startResponseTimerIfStage();
                }
            }
            logger.d(TAG, "timer = LongPacketTimer: stopped");
        }
    }

    /**
     * Fires 2000 ms after cancelFota. Unless a role switch already deferred the cancel through
     * cancelRequested, it cancels the host task and runs SendCancelStage with reason 0; it always
     * clears its own reference.
     */
    class CancelTask extends TimerTask {
        @Override
        public void run() {
            logger.d(TAG, "function = CancelTask:run()");
            currentPartner = AgentPartnerEnum.AGENT;
            if (!cancelRequested) {
                hostController.cancelTask("LorvevelFOTA");
                startSendCancelCmd((byte) 0x00);
            }
            if (cancelTimer != null) {
                cancelTimer.cancel();
            }
            cancelTimer = null;
        }
    }

    /**
     * Runs when a retry delay or a response timeout expires. A stage that has already completed is
     * left alone. Commit and role-switch attempts above 3 fail here. A role switch within the
     * limit restarts after 100 ms, and every other case goes to retryAction.
     */
    class RetryTask extends TimerTask {
        @Override
        public void run() {
            logger.d(TAG, "function = RetryTask: run()");
            packetLock.lock();
            try {
                if (currentStage != null && currentStage.isCompleted()) {
                    return;
                }
                // A stage with command code 7196, logged as the transmit-interval query, is not
                // retried on timeout; the next stage starts instead. If none remains, currentStage
                // becomes null and nothing further is scheduled.
                if (currentStage != null && currentStage.getCommandCode() == 7196) {
                    logger.d(TAG, "state = RACE_FOTA_QUERY_TRANSMIT_INTERVAL timeout; skip it!");
                    cancelRetryTimers();
                    cancelLongPacketTimer();
                    currentStage = stageQueue.poll();
                    if (currentStage != null) {
                        notifyStatus("Started: " + currentStage.getClass().getSimpleName());
                        currentStage.start();
                    }
                    return;
                }
            } finally {
                packetLock.unlock();
            }
            // A commit within the limit is not returned here: it falls through to the role-switch
            // check and then to an ordinary retryAction.
            if (committing) {
                logger.d(TAG, "state = mIsDoingCommit is true");
                logger.d(TAG, "variable = mCounterForRhoOrCommit: " + rhoOrCommitCounter);
                if (rhoOrCommitCounter > 3) {
                    committing = false;
                    LorvevelFotaErrorEnum error = LorvevelFotaErrorEnum.COMMIT_FAIL;
                    notifyError(error.toString());
                    notifyFotaError(error);
                    sendAbortCommand((byte) 0x02);
                    return;
                }
            }
            if (roleSwitching) {
                logger.d(TAG, "state = mIsDoingRoleSwitch is true");
                if (rhoOrCommitCounter > 3) {
                    notifyError("RHO more than 3 times");
                    notifyFotaError(LorvevelFotaErrorEnum.RHO_FAIL);
                    sendAbortCommand((byte) 0x02);
                } else {
                    restartAfterDelay();
                }
                return;
            }
            retryAction();
        }
    }
}
