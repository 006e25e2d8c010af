/*
 * Runs a firmware-over-the-air update of either one device or an agent/partner pair of devices,
 * working through a queue of stage objects one at a time over a host link. A start or query method
 * fills stageQueue and then calls startStages, or starts the first stage itself. Each incoming
 * packet reaches hostDataListener, which gives it to currentStage; when that stage completes, the
 * listener removes any stages it skips and starts the next one. A one-shot response timer and the
 * LongPacketTimer thread both end in retryAction, and a repeating ping timer swaps the whole queue
 * for a PingStage. Connection events come through hostStateListener, and all progress, results and
 * errors go out through the shared FotaListenerMgr.
 */
package com.lorvevel.libfota155x;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libfota155x.stage.ILorvevelFotaStage;
import com.lorvevel.libfota155x.stage.common.CancelStage;
import com.lorvevel.libfota155x.stage.common.CheckIntegrityStage;
import com.lorvevel.libfota155x.stage.common.GetAgentClientVersionStage;
import com.lorvevel.libfota155x.stage.common.GetBatteryStage;
import com.lorvevel.libfota155x.stage.common.GetModelNameStage;
import com.lorvevel.libfota155x.stage.common.PingStage;
import com.lorvevel.libfota155x.stage.common.StartStage;
import com.lorvevel.libfota155x.stage.common.WriteStateStage;
import com.lorvevel.libfota155x.stage.forSingle.SingleCommitStage;
import com.lorvevel.libfota155x.stage.forSingle.SingleCompareEraseStage;
import com.lorvevel.libfota155x.stage.forSingle.SingleCompleteStage;
import com.lorvevel.libfota155x.stage.forSingle.SingleEraseStage;
import com.lorvevel.libfota155x.stage.forSingle.SingleFwCheckStage;
import com.lorvevel.libfota155x.stage.forSingle.SingleNvKeyStage;
import com.lorvevel.libfota155x.stage.forSingle.SingleQueryStage;
import com.lorvevel.libfota155x.stage.forSingle.SingleSwitchStage;
import com.lorvevel.libfota155x.stage.forTws.RoleSwitchStage;
import com.lorvevel.libfota155x.stage.forTws.TwsCommitStage;
import com.lorvevel.libfota155x.stage.forTws.TwsCompareEraseStage;
import com.lorvevel.libfota155x.stage.forTws.TwsCompareStage;
import com.lorvevel.libfota155x.stage.forTws.TwsEraseStage;
import com.lorvevel.libfota155x.stage.forTws.TwsFinishStage;
import com.lorvevel.libfota155x.stage.forTws.TwsFwQueryStage;
import com.lorvevel.libfota155x.stage.forTws.TwsProgramStage;
import com.lorvevel.libfota155x.stage.forTws.TwsQueryStage;
import com.lorvevel.libfota155x.stage.forTws.TwsStateStage;
import com.lorvevel.libfota155x.stage.forTws.TwsVerifyStage;
import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostListener;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;

import config.DualFotaConfig;
import config.SingleFotaConfig;
import util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Mutable state is touched from the host packet callback, from Timer threads, from the
 * LongPacketTimer thread and from the main looper. mainLock covers packet handling and ping
 * shutdown, timerLock covers the response and ping timers, and packetLock covers the
 * LongPacketTimer thread; the volatile fields are read without any lock.
 */
public class RaceFotaManager {
    public final static int STATE_NONE = 0x00;

    /**
     * The ping timer uses this value for both its first delay and its period, so the first
     * PingStage runs 9 s after startPingTimerTask and then every 9 s.
     */
    private static final long PING_INTERVAL_MS = 9 * 1000L;
    /**
     * onPingTimer raises PING_FAIL only when PingStage reports more than 3 missed responses, so
     * the error comes on the tick that sees a count of 4.
     */
    private static final long MAX_PING_NO_RESP = 3L;
    private static final String TAG ="LorvevelRaceFotaMgr";
    protected Context context;

    private boolean fotaEnabled;
    private boolean enabledFlag;
    private boolean pendingFlag;

    /* Timer */
    private Timer rspTimer;
    private TimerTask rspTimerTask;
    private Timer pingTimer;
    private TimerTask pingTask;
    private LongPacketTimer longPacketTimer;
    /**
     * Upper wait for mainLock in the packet callback and in stopPingTimerTask, after an immediate
     * tryLock has failed.
     */
    private final int lockTimeout = 5000; // ms
    /**
     * Upper wait used for timerLock and packetLock after an immediate tryLock has failed.
     */
    private final int retryLockTimeout = 3000;

    private FotaListenerMgr listenerMgr;
    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Taken by onHostPacketReceived and stopPingTimerTask, so stage hand-off and ping shutdown
     * never interleave; being reentrant, onPingTimer can call stopPingTimerTask while holding it.
     */
    ReentrantLock mainLock = new ReentrantLock();
    /**
     * Guards creation and cancellation of rspTimer and of the ping timer; startPingTimerTask holds
     * it while stopPingTimerTask takes mainLock.
     */
    ReentrantLock timerLock = new ReentrantLock();
    /**
     * Guards the single longPacketTimer reference, so a new thread is only started after the
     * previous one has been interrupted.
     */
    ReentrantLock packetLock = new ReentrantLock();
    String hostAddress;
    /* Host and Linker */
    protected LinkManager linker;
    protected AbstractHost host;

    /* Fota data */
    protected volatile int historyState = 0xFFFF;
    /**
     * Agent and partner states are decoded the same way by handleDualQueryState and then matched
     * in pairs by handleTwsQueriedStates.
     */
    protected volatile int agentFotaState = 0xFFFF;
    protected volatile int partnerFotaState = 0xFFFF;
    /**
     * Picks the mode byte in sendFotaState (0x03 when true, 0x01 when false) and is passed to
     * every CancelStage; the start methods set it and the cancel entry points overwrite it.
     */
    protected boolean dualMode = false;
    protected SingleFotaConfig singleConfig = new SingleFotaConfig();
    protected DualFotaConfig dualConfig = new DualFotaConfig();
    /**
     * Null until the first resetStageQueue; after that it is always a ConcurrentLinkedQueue,
     * replaced as a whole by resetStageQueue and buildFilteredQueue rather than edited in place.
     */
    protected Queue<ILorvevelFotaStage> stageQueue;
    /**
     * The only stage whose responses are accepted; cleared on disconnect, so packet handling and
     * the timers must test it for null.
     */
    protected ILorvevelFotaStage currentStage;
    protected int totalStageCount; // including size of queue and current stage
    /**
     * Also counts stages removed by a skip, so progress still ends at totalStageCount when part of
     * the queue is dropped.
     */
    protected int completedStageCount;
    /**
     * When false, handleQueriedStates and handleTwsQueriedStates do not announce StartFota for
     * states that would otherwise restart the update.
     */
    protected boolean autoRetry = true;
    private InputStream fotaStream, agentStream, partnerStream;
    private long transferredBytes;

    private int agentValue = 0;
    private int partnerValue = 0;
    private byte status = (byte) 0xFF;
    byte keyType;
    private byte storageType = 0;
    byte[] keyBytes;
    private String partnerVersion, agentVersion;
    private int agentBattery = 0xFF;
    private int partnerBattery = 0xFF;
    private byte mode = 0x00;
    /**
     * LongPacketTimer polls the stage's command queue after this many milliseconds of 5 ms sleeps.
     */
    private int pollThreshold = 350;
    /**
     * Used both as the LongPacketTimer budget and as the delay of startRespTimer2.
     */
    private int responseTimeout = 9 * 1000;
    /**
     * LongPacketTimer sends a queued command only while getCmdInFlight is below this value; with
     * the default 1, that means only when nothing is outstanding.
     */
    private int maxCmdInFlight = 1;
    /**
     * When true, sendNextCommand ignores the response type and sends the next command only once
     * the stage has nothing in flight.
     */
    private boolean batchMode = false;

    /**
     * Passed to reportProgress; flipped by startRhoSwitch and set back to AGENT by the cancel
     * path.
     */
    public AgentPartnerEnum currentRole = AgentPartnerEnum.AGENT;
    /**
     * Set when a cancel arrives during a role switch; onHostInitialized then starts the
     * CancelStage after reconnecting, and the packet callback will not start a second one.
     */
    protected boolean cancelPending = false;
    /**
     * While set, a disconnect leads to reopen instead of a reported disconnect, and the response
     * timer is not stopped on successful responses.
     */
    protected boolean rhoInProgress = false;
    /**
     * Makes cancelFota return at once and, like rhoInProgress, makes a disconnect reopen the link.
     */
    protected boolean commitInProgress = false;
    /**
     * Cleared on errors, disconnects, exhausted retries and after state queries; set by
     * startStages, by startPingTimerTask and for the RoleSwitch outcomes.
     */
    protected volatile boolean fotaActive = false;
    /**
     * Only ever incremented in this class, so the fourth startRhoSwitch call on one manager fails
     * with RHO_FAIL.
     */
    protected int rhoCount = 0;
    /**
     * Once a device cancel request is seen, every later packet is refused until one of the start
     * or query methods clears this flag.
     */
    private boolean deviceCancelled = false ;
    protected int batteryThreshold;
    private boolean reserved = false;

    /**
     * Set after a reconnect that followed a role switch, so the next queryDualFotaInfo leaves out
     * both battery stages.
     */
    protected boolean skipBatteryQuery = false;
    private byte resultCode = (byte) 0x01;

    /**
     * Leaves linker, host and hostAddress unset and registers no listeners; only the address-based
     * constructor attaches this manager to a host.
     */
    protected RaceFotaManager(Context context){
        this.context = context;
        listenerMgr = FotaListenerMgr.getInstance();
    }

    RaceFotaManager(String address, LinkManager linkManager) {
        this.hostAddress = address;
        this.linker = linkManager;
        // The host is looked up once here, and every later send, reopen and listener call goes to
        // this same object.
        this.host = this.linker.getHost(this.hostAddress);
        context = this.linker.getContext();
        listenerMgr = FotaListenerMgr.getInstance();

        // Both listeners are registered under TAG, which is also the key destroy uses to remove
        // them; a failed registration is logged only and construction continues.
        if (!host.addStateListener(TAG, hostStateListener)) {
            logger.e(TAG, "failed to addHostStateListener");
        }

        if (!host.addDataListener(TAG, hostDataListener)) {
            logger.e(TAG, "failed to addHostDataListener");
        }
    }

    private DualFotaConfig getFotaConfig() {
        return dualConfig;
    }

    /**
     * Returns false for packets it refuses or that do not belong to the current stage, and true
     * once a response has been consumed by the stage machine.
     */
    protected HostListener hostDataListener =  new HostListener() {
        @Override
        public void onHostScheduleTimeout(HostScheduler.ScheduleTask task) {
        }

        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            try {
                // The immediate tryLock is tried first, and the timed tryLock only when that
                // fails, so a packet waits up to lockTimeout for a timer or ping path that holds
                // mainLock.
                if (mainLock.tryLock() || mainLock.tryLock(lockTimeout, TimeUnit.MILLISECONDS)) {
                    // After a device-initiated cancel, the role-switch, commit and battery-skip
                    // flags are cleared again on every packet so that a later disconnect is
                    // reported rather than reopened.
                    if (deviceCancelled) {
                        commitInProgress = false;
                        rhoInProgress = false;
                        skipBatteryQuery = false;
                        return false;
                    }

                    // The RACE ID is built from bytes 4 and 5 and the type is byte 1; the packet
                    // must therefore be at least 6 bytes long, and device cancel requests need 9.
                    final int expectedRaceId = ByteUtils.toUnsignedShort(packet[5], packet[4]);
                    final int expectedRaceType = packet[1];

                    // Checked before any stage logic, so a device cancel works even with no stage
                    // running; the timers are stopped so that retryAction cannot bring the stopped
                    // stage back to life.
                    if (handleDeviceCancelRequest(expectedRaceId, packet, expectedRaceType)) {
                        deviceCancelled = true;
                        commitInProgress = false;
                        rhoInProgress = false;
                        skipBatteryQuery = false;
                        stopLongPacketTimer();
                        stopRspRelatedTimer();
                        return false;
                    }

                    // Checked for every packet before the stage checks, so an RHO result reaches
                    // listeners even when no stage is waiting for it.
                    handleRhoResponse(packet, expectedRaceType, expectedRaceId, 6);

                    if (null == currentStage) {
                        return false;
                    }
                    if (!currentStage.isWaitingResp()) {
                        logger.d(TAG, "mIsWaitingResp == false");
                        return false;
                    }
                    logger.d(TAG, "[received] raceId: " + String.format("%04X", expectedRaceId) + ", raceType: " + String.format("%02X", expectedRaceType));
                    logger.d(TAG, "mCurrentStage is " + currentStage.getStageEnum());
                    if (!currentStage.isExpectedResp(expectedRaceId, expectedRaceType, packet)) {
                        logger.d(TAG, "not the expected race ID or Type");
                        return false;
                    }
                    // A response that belongs to a stage already stopped does not resume it; a
                    // CancelStage with result 0 is started instead, unless a cancel is already
                    // waiting for the role switch to finish.
                    if (currentStage.isStopped()) {
                        if (!cancelPending) {
                            startRestartStage((byte) 0);
                        }
                        return true;
                    }
                    currentStage.handleResp(expectedRaceId, packet, expectedRaceType);
                    // A response with a failed status is consumed, but the timers keep running, so
                    // retryAction later decides whether to resend or give up.
                    if (!currentStage.isRespStatusSuccess()) {
                        return true;
                    }
                    // During a role switch the response timer is left running, so its RetryTask
                    // can still fire.
                    if (!rhoInProgress){
                        stopRspRelatedTimer();
                    }

                    if (!currentStage.isErrorOccurred()) {
                        // Completed and total are the stage's own task counts, which
                        // reportProgress turns into a fraction of one stage.
                        int completed = currentStage.getCompletedTaskCount();
                        int total = currentStage.getTotalTaskCount();

                        if (currentStage.isCompleted()) {
                            logger.d(TAG, "Completed: " + currentStage.getClass().getSimpleName());
                            completedStageCount++;
                            reportProgress(currentRole, currentStage, completed, total);

                            String stageName = currentStage.getClass().getSimpleName();
                            LinkedList<FotaStage> skippedStages = null;

                            ILorvevelFotaStage.SKIP_TYPE type = currentStage.getSkipType();

                            // Which skip set applies is chosen by the finished stage's
                            // getSkipType, and its size is added to the completed count before the
                            // queue is filtered.
                            if (type != ILorvevelFotaStage.SKIP_TYPE.None) {
                                skippedStages = currentStage.getSkippedStages(currentStage.getSkipType());
                                if (skippedStages != null) {
                                    completedStageCount += skippedStages.size();
                                }
                                if (ILorvevelFotaStage.SKIP_TYPE.All_stages == currentStage.getSkipScope()) {
                                    listenerMgr.notifyLog("All stages skipped");
                                }
                            }

                            switch (type) {
                                case All_stages:
                                    // For All_stages with no registered skip list, listeners are
                                    // told of the interruption, but the queue is left unchanged
                                    // and the next stage still runs.
                                    if (null == skippedStages) {
                                         listenerMgr.notifyMessage("Interrupted: all partitions are the same, skip the other stages.");
                                    } else {
                                        stageQueue = buildFilteredQueue(type);
                                    }
                                    break;
                                case Program_stages:
                                case Erase_stages:
                                case CompareErase_stages:
                                case Partner_Erase_stages:
                                case Compare_stages:
                                    stageQueue = buildFilteredQueue(type);
                                    break;
                                // A Single_StateUpdate skip filters the queue only when the
                                // finished stage registered stages for that type.
                                case Single_StateUpdate_stages:
                                    if(null!=skippedStages){
                                        stageQueue = buildFilteredQueue(type);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // The next stage is taken from the queue as it stands after filtering;
                            // an empty queue ends the run with notifyCompleted, named after the
                            // stage that just finished.
                            currentStage = stageQueue.poll();
                            if (null != currentStage) {
                                listenerMgr.notifyLog("Started: " + currentStage.getClass().getSimpleName());
                                currentStage.start();
                            } else {
                                listenerMgr.notifyLog("Completed:" + stageName);
                            }
                            // Runs after every stage transition, even when the queue is empty.
                            host.cancelTask("LorvevelFOTA");
                        } else {
                            // For a stage that is still running, progress is reported per task and
                            // its next queued command is sent.
                            reportProgress(currentRole, currentStage, completed, total);
                            sendNextCommand(expectedRaceType);
                        }
                    } else {
                        // A stage error stops the stage, passes its error details to listeners and
                        // sends state 1 to the device; the queue is not cleared and no later stage
                        // is started.
                        currentStage.stop();
                        listenerMgr.notifyAppErrorDetail(currentStage.getStageEnum(), currentStage.getErrorEnum(), currentStage.getErrorDetail());
                        sendFotaState((byte) 1);
                    }
                    return true;
                }
            } catch (Exception e) {
                logger.e(e);
            } finally {
                if (mainLock.isHeldByCurrentThread()) mainLock.unlock();
            }
            return true;
        }
    };

    /**
     * Adds the current stage's fraction to the number of finished stages and scales it to
     * totalStageCount; for example completed 3, total 4, completedStageCount 2 and totalStageCount
     * 10 give (0.75 + 2) × 100 / 10 = 27.5, reported as 27. A total of 0 makes the float result
     * NaN or infinite, which the int cast turns into 0 or Integer.MAX_VALUE.
     */
    protected void reportProgress(AgentPartnerEnum role, ILorvevelFotaStage stage, int completed, int total) {
        float per = (float) (completed) / (total);
        per += completedStageCount;
        per = per * 100.0F / totalStageCount;

        int progress = (int) per;
        listenerMgr.notifyProgress(stage.getClass().getSimpleName(), completedStageCount, totalStageCount, completed, total, progress);
    }

    /**
     * Matches only race type 90 with ID 7171; sendFotaState sends the same type and ID outbound.
     */
    private boolean handleDeviceCancelRequest(int expectedRaceId, byte[] packet, int expectedRaceType) {
        if (expectedRaceType != 90) {
            return false;
        }

        if (expectedRaceId == 7171) {
            logger.d(TAG, "is Device Cancel Request");
            byte extraData1 = packet[6];
            byte extraData2 = packet[7];
            byte extraData3 = packet[8];
            logger.d(TAG, String.format("isDeviceCancelRequest: %02X, %02X, %02X", extraData1, extraData2, extraData3));
            // The device is answered with type 91 and payload {0} before anything else, then the
            // current stage is stopped and the queue emptied so that no stage runs afterwards.
            sendRaceCommand(new RacePacket((byte) 91, 7171, new byte[]{0}));

            if (currentStage != null) {
                currentStage.stop();
            }

            // Assumes stageQueue is not null, which holds once any start or query method has run
            // resetStageQueue.
            stageQueue.clear();

            // The three reason bytes are echoed back unchanged with type 93.
            sendRaceCommand(new RacePacket((byte) 93, 7171, new byte[]{extraData1, extraData2, extraData3}));

            // inform FotaListener with the error details
            switch (extraData3) {
                case 0x00:
                    listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED);
                    break;
                case 0x01:
                    listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_FAIL);
                    break;
                case 0x02:
                    listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_TIMEOUT);
                    break;
                case 0x03:
                    listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_PARTNER_LOSS);
                    break;
                case 0x04:
                    listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_NOT_ALLOWED);
                    break;
                // Java bytes are signed, so these negative cases match reason bytes 0xF0 to 0xF4;
                // any other value falls through to DEVICE_CANCELLED_FOTA_UNKNOWN_REASON.
                case -16:
                    listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_SP_LOST);
                    break;
                case -15:
                    listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_AGENT_LOST);
                    break;
                case -14:
                    listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_BT_OFF);
                    break;
                case -13:
                    listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_ONGOING);
                    break;
                case -12:
                    listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_DONE);
                    break;
                default:
                    listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_UNKNOWN_REASON);
                    break;
            }

            return true;
        }
        return false;
    }

    /**
     * Matches type 93 with ID 3287 and reports the single byte at rhoResIdx; the packet callback
     * passes 6, so the packet must hold at least 7 bytes.
     */
    protected void handleRhoResponse(byte[] packet, int expectedRaceType, int expectedRaceId, int rhoResIdx) {
        if ((expectedRaceType == 93 && expectedRaceId == 3287)) {
            logger.d(TAG, "RHO resp: " + ByteUtils.toHexString(packet));
            byte result = packet[rhoResIdx];
            listenerMgr.notifyCode(result);
        }
    }

    // Polls the current stage's command queue and retries once the response timeout has elapsed.
    class LongPacketTimer extends Thread {

        /**
         * Sleep step in milliseconds; each check for an interrupt or a disconnect happens once per
         * step.
         */
        final static int SLEEP_STEP_MS = 5;
        /**
         * Set before the real interrupt so that the loop sees it even when the thread is not
         * sleeping; an interrupt during sleep throws, and the catch then logs the exception and
         * the thread ends.
         */
        boolean interrupted = false;

        @Override
        public void interrupt() {
            logger.d(TAG, "LongPacketTimer: interrupt");
            interrupted = true;
            super.interrupt();
        }

        @Override
        public void run() {
            // Thread.run does nothing here unless the thread was built with a Runnable, which this
            // one is not.
            super.run();
            logger.d(TAG, "LongPacketTimer run()");

            // ms counts only completed poll intervals and timer counts sleep time within the
            // current interval.
            int ms = 0;
            int timer = 0;
            try {
                // With pollThreshold 350 and responseTimeout 9000, each interval is 71 sleeps of 5
                // ms, ms grows by 350 per poll, and the loop ends after 26 polls (9100 ms) if
                // nothing was sent.
                while (!interrupted &&
                        (ms < responseTimeout)) {
                    sleep(SLEEP_STEP_MS);

                    if (interrupted) {
                        logger.d(TAG, "LongPacketTimer return");
                        return;
                    } else if (!host.isConnected()) {
                        logger.d(TAG, "LongPacketTimer: disconnected");
                        return;
                    }

                    // timer grows by 5 until it reaches pollThreshold; the iteration after that
                    // runs the poll.
                    if (timer < pollThreshold) {
                        timer += SLEEP_STEP_MS;
                        continue;
                    }

                    // poll is needed
                    ms += timer;
                    // A null stage ends the thread without a retry, for example after a disconnect
                    // has cleared currentStage.
                    if (currentStage == null) {
                        logger.d(TAG, "LongPacketTimer: mCurrentStage is null ");
                        return;
                    } else {
                        // The thread ends as soon as it has sent one command; a later response or
                        // another startLongPacketTimer call must start the next wait.
                        int availableCmdCount = maxCmdInFlight - currentStage.getCmdInFlight();
                        if (!currentStage.isCmdQueueEmpty()&&availableCmdCount>0){
                            currentStage.pollCmdQueue();
                            logger.d(TAG, "LongPacketTimer: return");
                            return;
                        }
                    }
                    // Resets only the interval counter; ms keeps growing until responseTimeout is
                    // reached.
                    timer = 0;
                }

                // timed out
                if (!interrupted&&
                        (ms >= responseTimeout)) {
                    // The extra second is slept on this thread before the retry is posted, and the
                    // interrupt flag is not checked again after it.
                    sleep(1000);
                    logger.d(TAG, "LongPacketTimer: retryAction");
                    // retryAction runs on the main looper here, while the response-timer path runs
                    // it on a Timer thread.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            retryAction();
                        }
                    });
                }
            } catch (Exception e) {
                logger.e(e);
            }
            logger.d(TAG, "LongPacketTimer: return");
        }
    }

    /**
     * Does nothing when the link is down or no stage is current. A timed-out CancelStage ends as
     * USER_CANCELLED, a stage with retries left is re-armed through prePoolCmdQueue, and a stage
     * that has used up its retries reports its error, sends state 2 and ends the run.
     */
    private void retryAction() {
        logger.d(TAG, "retryAction()");
        if (!host.isConnected()) {
            logger.d(TAG, "disconnected");
            return;
        }
        if (null == currentStage) {
            logger.d(TAG, "mCurrentStage is null");
            return;
        }

        try {
            // Checked before the retry limit, so a cancel is never retried.
            if (currentStage instanceof CancelStage){
                listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.USER_CANCELLED);
                host.cancelTask("LorvevelFOTA");
                fotaActive=false;
                return;
            }else if (!currentStage.isRetryUpToLimit()) {
                host.cancelTask("LorvevelFOTA");
                currentStage.prePoolCmdQueue();
            } else {
                // The queue is kept, but with fotaActive false and no stage restarted, nothing
                // proceeds until a start or query method is called again.
                listenerMgr.notifyAppError(currentStage.getStageEnum(), currentStage.getErrorEnum());
                sendFotaState((byte) 2);
                host.cancelTask("LorvevelFOTA");
                fotaActive=false;
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Payload is {7, mode, state}, where mode is 0x03 in dual mode and 0x01 otherwise; this class
     * sends state 1 on a stage error and 2 when retries run out.
     */
    private void sendFotaState(byte state) {
        int mode = dualMode ? 0x03 : 0x01;
        sendRaceCommand(new RacePacket((byte) 90, 7171, new byte[]{7, (byte) mode, state}));
    }

    /**
     * Runs on the ping Timer thread. A disconnect stops the timer, and more than MAX_PING_NO_RESP
     * missed pings report PING_FAIL.
     */
    private void onPingTimer() {
        if (!host.isConnected()) {
            logger.d(TAG, "Device is disconnected, so stop the ping task");
            stopPingTimerTask();
            return;
        }
        int noResCnt = PingStage.getNoRespCount();
        // The missed-ping count is kept by PingStage across ticks and is reset only by
        // startPingTimerTask.
        if (noResCnt > MAX_PING_NO_RESP) {
            logger.d(TAG, "Error, the No Resp Count of Ping = " + (noResCnt - 1) + " is out of expectation");
            stopPingTimerTask();
            listenerMgr.notifyAppError(FotaStageEnum.Ping, FotaErrorEnum.PING_FAIL);
        } else {
            // Each tick stops the current stage and replaces the whole queue, so a ping run must
            // never overlap an update run; most start methods call stopPingTimerTask first for
            // this reason.
            if(currentStage != null)
                currentStage.stop();
            // resetStageQueue also zeroes completedStageCount, and startStages then sets
            // totalStageCount to 1.
            resetStageQueue();
            stageQueue.offer(new PingStage(this, AgentPartnerEnum.AGENT.getId()));
            startStages();
        }
    }

    /**
     * Timer task that only forwards to onPingTimer on the ping Timer thread.
     */
    class PingTask extends TimerTask {
        @Override
        public void run() {
            onPingTimer();
        }
    }

    /**
     * Called only after a successful response for a stage that has not finished yet.
     */
    private void sendNextCommand(int expectedRaceType) {
        // With no commands left, the response timer is armed; if the stage's last reply does not
        // come within responseTimeout, RetryTask runs retryAction.
        if (currentStage.isCmdQueueEmpty()) {
            logger.d(TAG, "mCurrentStage.isCmdQueueEmpty()");
            startRespTimer2();
        } else {
            // In batch mode the next command goes out only once every outstanding one has been
            // answered, and the LongPacketTimer is stopped first so it cannot send the same
            // command again.
            if (batchMode) {
                if (currentStage.getCmdInFlight() == 0){
                    stopLongPacketTimer();
                    logger.d(TAG, currentStage.getClass().getSimpleName() + ": send next cmd");
                    currentStage.pollCmdQueue();
                }
            } else if (expectedRaceType == currentStage.getRespType()) {
                logger.d(TAG, currentStage.getClass().getSimpleName() + ": send next cmd");
                currentStage.pollCmdQueue();
            }
        }
    }


    /**
     * Connection callbacks from the host; a disconnect during a role switch or commit is followed
     * by reopen and later onHostInitialized, which resumes the flow.
     */
    protected HostStateListener hostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
            // The H4 transport is selected before init on every connect.
            host.setTransport(AbstractTransport.Type.H4);
            host.init();
        }

        @Override
        public void onHostWaitingConnectable() {

        }

        // Reports CONNECTION_ERROR but does not stop timers or stages; the disconnect callback
        // does that.
        @Override
        public void onHostError(int errorCode) {
            logger.d(TAG, "onHostError: " + errorCode);
            fotaActive =false;
            listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.CONNECTION_ERROR);
        }

        // Every timer is stopped and the long-packet mode is turned off before the queue and
        // current stage are dropped, so nothing fires against a stage that no longer exists.
        @Override
        public void onHostDisconnected() {
            logger.d(TAG, "onHostDisconnected");
            stopPingTimerTask();
            stopLongPacketTimer();
            stopRspRelatedTimer();
            // Resets the class-wide long-packet setting of RacePacket, which applies to every
            // packet built afterwards.
            RacePacket.setLongPacket(false);
            if (null != stageQueue) {
                logger.d(TAG, "clear mStagesQueue");
                stageQueue.clear();
                currentStage = null;
            }
            // During a role switch or commit, the link is reopened instead of reporting the
            // disconnect, and fotaActive is left as it was.
            if(rhoInProgress||commitInProgress) {
                host.reopen();
            }else{
                fotaActive =false;
                listenerMgr.notifyDisconnected();
            }
        }

        // Always empties the queue first, so stages queued before the reconnect never resume.
        @Override
        public void onHostInitialized() {
            if (stageQueue!=null){
                stageQueue.clear();
            }
            // A cancel made during the role switch is carried out here, once the link is up again,
            // and the role-switch and battery-skip flags are cleared.
            if (cancelPending){
                startRestartStage((byte) 0);
                cancelPending=false;
                rhoInProgress=false;
                skipBatteryQuery=false;
            }else {
                if (stageQueue != null && !stageQueue.isEmpty()) {
                    logger.d(TAG, "mStagesQueue is not empty");
                    startRspTimer(2000);
                } else if (rhoInProgress || commitInProgress || fotaActive) {
                    if (rhoInProgress) {
                        skipBatteryQuery = true;
                    }
                    onReconnected();
                    rhoInProgress = false;
                }
            }
        }
    };

    /**
     * Empty in this class, so a reconnect does nothing more here unless a subclass overrides it.
     */
    protected void onReconnected() {
    }

    /**
     * Runs retryAction on the response Timer's own thread when the one-shot timer fires.
     */
    class RetryTask extends TimerTask {
        @Override
        public void run() {
            logger.d(TAG, "RetryTask()");
            retryAction();
        }
    }

    /* interface */
    public boolean isFotaEnabled() {
        return fotaEnabled;
    }

    /**
     * Stores the flag and tells every listener at once.
     */
    public void setFotaEnabled(boolean fotaEnabled) {
        this.fotaEnabled = fotaEnabled;
        //notify listener
        listenerMgr.notifyFotaEnabled(fotaEnabled);
    }

    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }


    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public InputStream getFotaStream() {
        return fotaStream;
    }

    public InputStream getAgentStream() {
        return agentStream;
    }

    /**
     * The long counter is cast to int, so values above Integer.MAX_VALUE wrap.
     */
    public int getTransferredBytes() {
        return (int) transferredBytes;
    }

    public void setAgentValue(int agentValue) {
        this.agentValue = agentValue;
    }


    public int getAgentValue() {
        return agentValue;
    }

    public void setPartnerValue(int partnerValue) {
        this.partnerValue = partnerValue;
    }

    public int getPartnerValue() {
        return partnerValue;
    }

    public int getBatteryThreshold() {
        logger.d(TAG, "battery thrd: " + batteryThreshold);
        return batteryThreshold;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte getStatus() {
        return status;
    }

    /**
     * Arms the response timer with responseTimeout, which is 9000 ms by default.
     */
    public void startRespTimer2() {
        startRspTimer(responseTimeout);
    }

    /**
     * Any earlier response timer is cancelled before a new Timer is made, so only one RetryTask is
     * ever pending; each call creates its own Timer thread.
     */
    public void startRspTimer(int timeout) {
        logger.d(TAG, "startRspTimer");
        try {
            if (timerLock.tryLock() || timerLock.tryLock(retryLockTimeout, TimeUnit.MILLISECONDS)) {
                // try to stop the rspTimer immediately
                stopRspRelatedTimer();
                rspTimer = new Timer();
                rspTimerTask = new RetryTask();
                // One-shot: the task runs once after timeout ms unless stopRspRelatedTimer cancels
                // it first.
                rspTimer.schedule(rspTimerTask, timeout);
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (timerLock.isHeldByCurrentThread()) timerLock.unlock();
        }
    }

    /**
     * Cancels both the Timer and its task and clears the references; it is also called from
     * startRspTimer while timerLock is already held, which the reentrant lock allows.
     */
    void stopRspRelatedTimer() {
        logger.d(TAG, "stopRspRelatedTimer");
        try {
            if (timerLock.tryLock() || timerLock.tryLock(retryLockTimeout, TimeUnit.MILLISECONDS)) {
                if (rspTimer != null) {
                    rspTimer.cancel();
                    rspTimer = null;
                }
                if (rspTimerTask != null) {
                    rspTimerTask.cancel();
                    rspTimerTask = null;
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (timerLock.isHeldByCurrentThread()) timerLock.unlock();
        }
    }

    /**
     * Any running LongPacketTimer is interrupted before a new one starts, so at most one polling
     * thread exists.
     */
    public void startLongPacketTimer() {
        logger.d(TAG, "startLongPacketTimer()");
        try {
            if (packetLock.tryLock() || packetLock.tryLock(retryLockTimeout, TimeUnit.MILLISECONDS)) {
                stopLongPacketTimer();
                longPacketTimer = new LongPacketTimer();
                longPacketTimer.start();
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (packetLock.isHeldByCurrentThread()) packetLock.unlock();
        }
    }

    /**
     * Only a thread that is still alive is interrupted and dropped; a thread that has ended stays
     * referenced until the next start.
     */
    public void stopLongPacketTimer() {
        logger.d(TAG, "stopLongPacketTimer()");
        try {
            if (packetLock.tryLock() || packetLock.tryLock(retryLockTimeout, TimeUnit.MILLISECONDS)) {
                if (longPacketTimer != null && longPacketTimer.isAlive()) {
                    longPacketTimer.interrupt();
                    longPacketTimer = null;
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (packetLock.isHeldByCurrentThread()) packetLock.unlock();
        }
    }

    /**
     * Start the timer to check whether the Ping is still responded.
     */
    protected void startPingTimerTask() {
        // Holds timerLock and then takes mainLock through stopPingTimerTask, which also stops the
        // current stage.
        logger.d(TAG, "startPingTimerTask");
        try {
            if (timerLock.tryLock() || timerLock.tryLock(retryLockTimeout, TimeUnit.MILLISECONDS)) {
                stopPingTimerTask();
                //set FOTA is in running state
                fotaActive = true;
                // The missed-ping count starts again from zero for each new ping run.
                PingStage.resetNoRespCount();
                pingTimer = new Timer();
                pingTask = new PingTask();
                // Fixed-rate scheduling means late ticks are run in quick succession to catch up
                // with the 9 s period.
                pingTimer.scheduleAtFixedRate(pingTask, PING_INTERVAL_MS, PING_INTERVAL_MS);
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (timerLock.isHeldByCurrentThread()) timerLock.unlock();
        }
    }


    /**
     * Stops the current stage as well as the ping timer; the start methods rely on this to halt
     * whatever was running before they rebuild the queue.
     */
    protected void stopPingTimerTask() {
        logger.d(TAG, "stopPingTimerTask");
        try {
            if (mainLock.tryLock() || mainLock.tryLock(lockTimeout, TimeUnit.MILLISECONDS)) {
                if(currentStage != null)
                    currentStage.stop();
                if (pingTimer != null) {
                    pingTimer.cancel();
                    pingTimer = null;
                }
                if (pingTask != null) {
                    pingTask.cancel();
                    pingTask = null;
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (mainLock.isHeldByCurrentThread()) mainLock.unlock();
        }
    }

    /**
     * Always installs a fresh queue; the completed count is zeroed only when a previous queue
     * existed.
     */
    protected void resetStageQueue() {
        if (null != stageQueue) {
            stageQueue.clear();
            completedStageCount=0; //reset completed stage queue
        }
        stageQueue = new ConcurrentLinkedQueue<>();
    }


    /**
     * totalStageCount is taken before the first poll, so it includes the stage about to run; an
     * empty queue reports EXCEPTION instead of starting anything.
     */
    protected void startStages() {
        try {
            fotaActive = true;
            totalStageCount = stageQueue.size();
            completedStageCount = 0;
            currentStage = stageQueue.poll();
            if (null != currentStage) {
                currentStage.start();
            } else {
                listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.EXCEPTION);
            }
        } catch (Exception e) {
            logger.e(e);
            listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.EXCEPTION);
        }
    }


    /**
     * Serialises the packet and hands the bytes to the host; the return value is the host's
     * sendData result.
     */
    public boolean sendRaceCommand(RacePacket packet) {
        byte[] data = packet.toBytes();
        return host.sendData(data);
    }

    public boolean sendRawBytes(byte[] data) {
        return host.sendData(data);
    }

    public int getAgentBattery() {
        return agentBattery;
    }

    public void setAgentBattery(int agentBattery) {
        this.agentBattery = agentBattery;
    }

    public int getPartnerBattery() {
        return partnerBattery;
    }

    public void setPartnerBattery(int partnerBattery) {
        this.partnerBattery = partnerBattery;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Calls a static setter on FotaStage, so the limit is shared by every manager
     * instance; the start methods overwrite it from their config.
     */
    public void setStageValue(int stageValue) {
        FotaStage.setStageLimit(stageValue);
    }

    public int getStageDetail() {
        return FotaStage.getStageLimit();
    }

    public int getMaxCmdInFlight() {
        return maxCmdInFlight;
    }

    public void setMaxCmdInFlight(int maxCmdInFlight) {
        this.maxCmdInFlight = maxCmdInFlight;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public LinkManager getLinker() {
        return linker;
    }

    public AbstractHost getHost() {
        return host;
    }

    /**
     * The listener entry is stored here only for callers to read back; this class never calls it.
     */
    public partner.PartnerEntry getFotaListener() {
        return fotaListener;
    }

    public boolean isFotaActive() {
        return fotaActive;
    }

    /**
     * Stores the array reference as passed, so later changes to the caller's array are seen
     * through keyBytes.
     */
    /** The storage type the partition query reported; the integrity check names it. */
    public void setStorageType(byte storageType) {
        this.storageType = storageType;
    }

    public byte getStorageType() {
        return storageType;
    }

    public void setKey(byte[] keyBytes, byte keyType) {
        this.keyBytes = keyBytes;
        this.keyType = keyType;
    }

    /**
     * Builds the single-device sequence. Start, firmware check and switch come first, then
     * compare-erase and erase, state writes 512, 513 and 528 around the commit, the NV key update,
     * the integrity check, state write 529 and a second firmware check. Compare-erase and erase
     * can drop later stages through the skip links registered below.
     */
    public void startResumableEraseProgramFota() {
        deviceCancelled = false;
        logger.d(TAG, "startResumableEraseProgramFotaV2Storage Ver:3.4.2.2022101918");
        resetStageQueue();

        stageQueue.offer(new StartStage(this, false));
        // The same firmware-check instance is queued twice, at the start and at the end; if a skip
        // list named it, buildFilteredQueue would remove both entries.
        SingleFwCheckStage singleFwCheckStage = new SingleFwCheckStage(this);
        stageQueue.offer(singleFwCheckStage);
        stageQueue.offer(new SingleSwitchStage(this));

        FotaStage eraseCompareErase = new SingleCompareEraseStage(this);
        FotaStage erase = new SingleEraseStage(this);
        WriteStateStage writeStateStage = new WriteStateStage(this, 512);
        SingleCommitStage commitStage = new SingleCommitStage(this);
        WriteStateStage pendingCommit = new WriteStateStage(this, 513);
        WriteStateStage committed = new WriteStateStage(this, 528);
        SingleNvKeyStage nvKeyStage = new SingleNvKeyStage(this);
        CheckIntegrityStage checkIntegrityStage = new CheckIntegrityStage(this);
        WriteStateStage idleWriteStateStage = new WriteStateStage(this, 529);

        // The skip set that applies is the one the finished compare-erase stage returns from
        // getSkipType: Compare drops only the erase, while CompareErase also drops state write 512
        // and the commit.
        eraseCompareErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, erase);
        eraseCompareErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, erase);
        eraseCompareErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, writeStateStage);
        eraseCompareErase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, commitStage);

        // For Erase, erase drops state write 512 and the commit; for All_stages it also drops 513,
        // 528 and the NV key update, which leaves integrity check, state write 529 and the second
        // firmware check.
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, writeStateStage);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, commitStage);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, writeStateStage);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, commitStage);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, pendingCommit);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, committed);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, nvKeyStage);

        // With All_stages chosen at erase, the count works out as 5 finished plus 5 skipped plus 3
        // run, giving 13 of 13 stages.
        stageQueue.offer(eraseCompareErase);
        stageQueue.offer(erase);
        stageQueue.offer(writeStateStage);
        stageQueue.offer(commitStage);
        stageQueue.offer(pendingCommit);
        stageQueue.offer(committed);
        stageQueue.offer(nvKeyStage);
        stageQueue.offer(checkIntegrityStage);
        stageQueue.offer(idleWriteStateStage);
        stageQueue.offer(singleFwCheckStage);
        startStages();
    }


    /**
     * Builds the agent/partner sequence of 16 entries. It starts with start and state query, then
     * compare, erase, switch and compare-erase, then state write 768 with program file 0, verify,
     * write 769 with program file 1, write 784, finish, integrity check, write 785 and a second
     * state query.
     */
    public void startTwsResumableEraseFota() {

        deviceCancelled = false;
        logger.d(TAG, "startTwsResumableEraseFotaV2Storage Ver:3.4.2.2022101918");
        resetStageQueue();


        stageQueue.offer(new StartStage(this, true));
        TwsStateStage twsStateStage = new TwsStateStage(this);
        // The same TwsStateStage instance is queued again as the last entry, so the device state
        // is read both before and after the update.
        stageQueue.offer(twsStateStage);
        FotaStage eraseCompare = new TwsCompareStage(this);
        FotaStage erase = new TwsEraseStage(this);
        SingleSwitchStage switchStage = new SingleSwitchStage(this);
        TwsCompareEraseStage eraseCompareErase = new TwsCompareEraseStage(this);
        WriteStateStage writeStateStage = new WriteStateStage(this, 768);
        TwsProgramStage file0Program = new TwsProgramStage(this, 768);
        TwsVerifyStage verifyStage = new TwsVerifyStage(this);
        WriteStateStage writeStateAferProgramNV0 = new WriteStateStage(this, 769);
        TwsProgramStage file1Program = new TwsProgramStage(this, 769);
        WriteStateStage writeStateAferProgramNV1 = new WriteStateStage(this, 784);
        TwsFinishStage finishStage = new TwsFinishStage(this);
        CheckIntegrityStage checkIntegrityStage = new CheckIntegrityStage(this);
        WriteStateStage idleWriteStateStage = new WriteStateStage(this, 785);

        // When compare finishes with Compare_stages, erase, switch and state writes 768 and 769
        // are removed, but both program stages still run.
        eraseCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, erase);
        eraseCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, switchStage);
        eraseCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, writeStateStage);
        eraseCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, writeStateAferProgramNV0);

        // With CompareErase_stages, compare also removes compare-erase, write 768, both program
        // stages, verify and write 769, leaving write 784, finish, integrity check, write 785 and
        // the final state query.
        eraseCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, erase);
        eraseCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, eraseCompareErase);
        eraseCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, writeStateStage);
        eraseCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, file0Program);
        eraseCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, verifyStage);
        eraseCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, writeStateAferProgramNV0);
        eraseCompare.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, file1Program);

        // Erase_stages removes the same stages as compare's CompareErase set, while
        // Partner_Erase_stages removes only compare-erase and the two program stages.
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, eraseCompareErase);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, writeStateStage);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, file0Program);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, verifyStage);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, writeStateAferProgramNV0);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, file1Program);

        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Partner_Erase_stages, eraseCompareErase);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Partner_Erase_stages, file0Program);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Partner_Erase_stages, file1Program);

        // All_stages is the widest set: everything from compare-erase to finish is removed, so
        // after erase only switch, integrity check, write 785 and the state query remain.
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, eraseCompareErase);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, writeStateStage);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, file0Program);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, verifyStage);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, writeStateAferProgramNV0);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, file1Program);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, writeStateAferProgramNV1);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.All_stages, finishStage);

        // Single_StateUpdate_stages removes only switch and state writes 768 and 769; the packet
        // callback filters with this set only when erase has registered it.
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Single_StateUpdate_stages, switchStage);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Single_StateUpdate_stages, writeStateStage);
        erase.addSkipStage(ILorvevelFotaStage.SKIP_TYPE.Single_StateUpdate_stages, writeStateAferProgramNV0);

        // The order offered here is the run order; skipping never reorders stages, it only removes
        // them.
        stageQueue.offer(eraseCompare);
        stageQueue.offer(erase);
        stageQueue.offer(switchStage);
        stageQueue.offer(eraseCompareErase);
        stageQueue.offer(writeStateStage);
        stageQueue.offer(file0Program);
        stageQueue.offer(verifyStage);
        stageQueue.offer(writeStateAferProgramNV0);
        stageQueue.offer(file1Program);
        stageQueue.offer(writeStateAferProgramNV1);
        stageQueue.offer(finishStage);
        stageQueue.offer(checkIntegrityStage);
        stageQueue.offer(idleWriteStateStage);
        stageQueue.offer(twsStateStage);

        startStages();
    }

    /**
     * Converts the queried single-device state into one suggested action for listeners; fotaActive
     * is cleared first because a query run ends here.
     */
    protected void handleQueriedStates() {
        logger.d(TAG, "handleQueriedStates");
        logger.d(TAG, "mHistoryState= " + historyState);

        fotaActive=false;
        switch (historyState) {
            // State 529 starts the ping timer and asks for Commit, whatever autoRetry is set to.
            case 529:
                startPingTimerTask();
                listenerMgr.notifySingleAction(FotaSingleActionEnum.Commit);
                break;
            // State 544 asks for RestartFota, and only when autoRetry is on.
            case 544:
                if (autoRetry) {
                    listenerMgr.notifySingleAction(FotaSingleActionEnum.RestartFota);
                }
                break;
            // State 560 asks for RestartNvKeyUpdate whatever autoRetry is set to.
            case 560:
                listenerMgr.notifySingleAction(FotaSingleActionEnum.RestartNvKeyUpdate);
                break;
            // Every listed state, including 0xFFFF, leads to the same StartFota request as the
            // default branch.
            case 256:
            case 257:
            case 258:
            case 259:
            case 260:
            case 512:
            case 513:
            case 528:
            case 576:
            case 784:
            case 65535:
                if (autoRetry) {
                    listenerMgr.notifySingleAction(FotaSingleActionEnum.StartFota);
                }
                break;
            default:
                if (autoRetry) {
                    listenerMgr.notifySingleAction(FotaSingleActionEnum.StartFota);
                }
                break;
        }
    }

    /**
     * Branches are tested in order and the first match wins. For example, agent 785 with partner
     * 785 starts the ping timer and asks for TwsCommit, while agent 785 with partner 769 fails
     * every earlier test and falls to RoleSwitch.
     */
    protected void handleTwsQueriedStates() {
        logger.d(TAG, "handleTwsQueriedStates");


        logger.d(TAG, "mAgentFotaState= " + agentFotaState);
        logger.d(TAG, "mPartnerFotaState= " + partnerFotaState);
        fotaActive =false;
        // Any agent or partner state of 784, an agent state of 257, or agent 769 with partner 769
        // or 785 asks for StartFota without checking autoRetry.
        if (agentFotaState == 769 && (partnerFotaState == 769 || partnerFotaState == 785) ||
                agentFotaState == 257 || agentFotaState == 784 || partnerFotaState == 784) {
            listenerMgr.notifyDualAction(FotaDualActionEnum.StartFota);
        } else if (agentFotaState == 832 && (partnerFotaState == 257 || partnerFotaState == 816)) {
            fotaActive =true;
            listenerMgr.notifyDualAction(FotaDualActionEnum.RoleSwitch);
        } else if (agentFotaState == 257 && (partnerFotaState == 257 || partnerFotaState == 816 || partnerFotaState == 832) ||
                agentFotaState == 816 && (partnerFotaState == 257 || partnerFotaState == 816 || partnerFotaState == 832)) {
            listenerMgr.notifyDualAction(FotaDualActionEnum.StartNvKeyUpdate);
        } else if (agentFotaState == 785 && partnerFotaState == 785) {
            startPingTimerTask();
            listenerMgr.notifyDualAction(FotaDualActionEnum.TwsCommit);
        } else if (agentFotaState == 785) {
            fotaActive =true;
            listenerMgr.notifyDualAction(FotaDualActionEnum.RoleSwitch);
        } else {
            // Any pair not matched above asks for StartFota only when autoRetry is on.
            if (autoRetry) {
                listenerMgr.notifyDualAction(FotaDualActionEnum.StartFota);
            }
        }
    }


    /**
     * Configures single mode from the config and opens the file as fotaStream before building the
     * stage queue; a missing file reports FOTA_BIN_FILE_NOT_FOUND and starts nothing.
     */
    public void startSingleFotaFromFile(String filePath, SingleFotaConfig singleFotaConfig) {
        deviceCancelled = false;
        logger.d(TAG, "startSingleFota Ver:3.4.2.2022101918");
        logger.d(TAG, "filePath:" + filePath);
        // Stops the ping timer and the current stage before the new queue replaces them.
        stopPingTimerTask();

        this.dualMode = false;
        this.singleConfig = singleFotaConfig;
        this.batteryThreshold = singleConfig.batteryThreshold;
        // The stage limit and offset are static on FotaStage, so they apply to every
        // manager from this point on.
        FotaStage.setStageLimit(singleConfig.stageLimit);
        FotaStage.setStageOffset(singleConfig.stageOffset);

        closeStream(fotaStream);
        try {
            fotaStream = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.FOTA_BIN_FILE_NOT_FOUND);
            return;
        }
        startResumableEraseProgramFota();
    }

    public void startSingleFotaFromBytes(byte[] singleFotaFile, SingleFotaConfig singleFotaConfig) {
        deviceCancelled = false;
        logger.d(TAG, "startSingleFota Ver:3.4.2.2022101918");
        stopPingTimerTask();
        this.dualMode = false;
        this.singleConfig = singleFotaConfig;
        this.batteryThreshold = singleConfig.batteryThreshold;
        FotaStage.setStageLimit(singleConfig.stageLimit);
        FotaStage.setStageOffset(singleConfig.stageOffset);

        if (singleFotaFile == null) {
            throw new IllegalArgumentException("file null");
        }
        // The stream reads the caller's array directly.
        fotaStream = new ByteArrayInputStream(singleFotaFile);
        startResumableEraseProgramFota();
    }

    /**
     * Dual mode takes either one combined file as fotaStream, when partnerFile is null, or
     * separate agent and partner streams; only a null agentFile throws.
     */
    public void startDualFotaFromFiles(String agentFile, String partnerFile, DualFotaConfig dualFotaConfig) throws IllegalArgumentException {
        deviceCancelled = false;
        logger.d(TAG, "startDualFota Ver:3.4.2.2022101918");
        logger.d(TAG, "agentFilePath:" + agentFile);
        stopPingTimerTask();

        this.dualMode = true;
        this.dualConfig = dualFotaConfig;
        this.batteryThreshold = dualConfig.batteryThreshold;
        FotaStage.setStageLimit(dualConfig.stageLimit);
        FotaStage.setStageOffset(dualConfig.stageOffset);

        if (null == agentFile) {
            throw new IllegalArgumentException("file path null");
        }

        logger.d(TAG, "fota bin: " + agentFile);
        try {
            // All three streams are cleared first, so getFotaStream, getAgentStream and
            // getPartnerStream show which form of input is in use.
            closeStream(fotaStream);
            closeStream(agentStream);
            closeStream(partnerStream);
            fotaStream = agentStream = partnerStream = null;
            if (partnerFile == null) {
                fotaStream = new FileInputStream(new File(agentFile));
            } else {
                logger.d(TAG, "partnerFilePath:" + partnerFile);
                agentStream = new FileInputStream(new File(agentFile));
                partnerStream = new FileInputStream(new File(partnerFile));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            closeStream(agentStream);
            agentStream = null;
            listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.FOTA_BIN_FILE_NOT_FOUND);
            return;
        }
        startTwsResumableEraseFota();
    }

    private void closeStream(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            logger.e(e);
        }
    }

    public void startDualFotaFromBytes(byte[] agentFotaFile, byte[] partnerFotaFile, DualFotaConfig dualFotaConfig) throws IllegalArgumentException {
        deviceCancelled = false;
        logger.d(TAG, "startDualFota Ver:3.4.2.2022101918");
        stopPingTimerTask();
        this.dualMode = true;
        this.dualConfig = dualFotaConfig;
        this.batteryThreshold = dualConfig.batteryThreshold;
        FotaStage.setStageLimit(dualConfig.stageLimit);
        FotaStage.setStageOffset(dualConfig.stageOffset);

        if (agentFotaFile == null) {
            throw new IllegalArgumentException("file null");
        }
        // Only fotaStream is set from the agent bytes; partnerFotaFile is not read here.
        agentStream = partnerStream = null;
        fotaStream = new ByteArrayInputStream(agentFotaFile);
        startTwsResumableEraseFota();
    }

    public InputStream getPartnerStream() {
        return partnerStream;
    }

    /**
     * Queues an agent battery read followed by the completion stage and starts the first one
     * directly, without startStages, so fotaActive is not set here.
     */
    public void startSingleCommit() {
        deviceCancelled = false;
        logger.d(TAG, "startSingleCommit");
        stopPingTimerTask();
        // Set before the queue is built, so a disconnect during the commit reopens the link and
        // cancelFota is ignored.
        commitInProgress=true;
        resetStageQueue();
        stageQueue.offer(new GetBatteryStage(this, AgentPartnerEnum.AGENT.getId()));
        stageQueue.offer(new SingleCompleteStage(this));
        // Counted after both offers, so progress runs over 2 stages; completedStageCount is zeroed
        // only if resetStageQueue found an earlier queue.
        totalStageCount = stageQueue.size();
        currentStage = stageQueue.poll();
        currentStage.start();
    }

    /**
     * The threshold replaces the one taken from the last config and stays in effect for later
     * commits.
     */
    public void startSingleCommitWithThreshold(int battery) {
        batteryThreshold = battery;
        startSingleCommit();
    }

    /**
     * Reads the battery of the agent and then the partner before the dual commit stage, so
     * progress runs over 3 stages.
     */
    public void startTwsCommit() {
        deviceCancelled = false;
        logger.d(TAG, "startTwsCommit");
        stopPingTimerTask();
        commitInProgress=true;
        resetStageQueue();
        stageQueue.offer(new GetBatteryStage(this, AgentPartnerEnum.AGENT.getId()));
        stageQueue.offer(new GetBatteryStage(this, AgentPartnerEnum.PARTNER.getId()));
        stageQueue.offer(new TwsCommitStage(this));

        totalStageCount = stageQueue.size();
        currentStage = stageQueue.poll();
        currentStage.start();
    }

    public void startTwsCommitWithThreshold(int battery) {
        batteryThreshold = battery;
        startTwsCommit();
    }

    /**
     * Runs one RoleSwitchStage. The role is flipped after the stage has been started, so
     * reportProgress during the switch already reports the new side.
     */
    public void startRhoSwitch() {
        deviceCancelled = false;
        skipBatteryQuery = false;
        rhoInProgress=true;
        stopPingTimerTask();
        resetStageQueue();

        // The counter grows even on the failing call; with the default 0, calls 1 to 3 proceed and
        // the 4th reports RHO_FAIL.
        if (++rhoCount > 3) {
            logger.e(TAG, "RHO more than 3 times");
            rhoInProgress=false;
            fotaActive = false;
            listenerMgr.notifyAppError(FotaStageEnum.None, FotaErrorEnum.RHO_FAIL);
            return;
        }

        stageQueue.offer(new RoleSwitchStage(this));
        startStages();
        if (currentRole == AgentPartnerEnum.AGENT) {
            currentRole = AgentPartnerEnum.PARTNER;
        } else {
            currentRole = AgentPartnerEnum.AGENT;
        }
    }

    /**
     * Reads the agent version and then the partner version; each stage's result goes through
     * handleAgentVersion or handlePartnerVersion.
     */
    public void getFwVersion() {
        logger.d(TAG, "getFwVersion");
        deviceCancelled = false;
        resetStageQueue();
        // Long-packet mode is turned off before these short queries are queued.
        RacePacket.setLongPacket(false);
        stageQueue.offer(new GetAgentClientVersionStage(this, AgentPartnerEnum.AGENT.getId()));
        stageQueue.offer(new GetAgentClientVersionStage(this, AgentPartnerEnum.PARTNER.getId()));
        startStages();
    }

    public void getSingleFwVersion() {
        logger.d(TAG, "getSingleFwVersion");
        deviceCancelled = false;
        resetStageQueue();
        RacePacket.setLongPacket(false);
        stageQueue.offer(new GetAgentClientVersionStage(this, AgentPartnerEnum.AGENT.getId()));
        startStages();
    }


    /**
     * Queues the dual state query, firmware query, both versions, both batteries unless
     * skipBatteryQuery is set, the model name and a final dual state read.
     */
    public void queryDualFotaInfo() {
        deviceCancelled = false;
        logger.d(TAG, "queryDualFotaInfo");
        stopPingTimerTask();
        resetStageQueue();
        RacePacket.setLongPacket(false);
        stageQueue.offer(new TwsQueryStage(this));
        stageQueue.offer(new TwsFwQueryStage(this));
        stageQueue.offer(new GetAgentClientVersionStage(this, AgentPartnerEnum.AGENT.getId()));
        stageQueue.offer(new GetAgentClientVersionStage(this, AgentPartnerEnum.PARTNER.getId()));

        // skipBatteryQuery is set by onHostInitialized after a role-switch reconnect and cleared
        // by startRhoSwitch and the cancel paths.
        if (!skipBatteryQuery) {
            stageQueue.offer(new GetBatteryStage(this, AgentPartnerEnum.AGENT.getId()));
            stageQueue.offer(new GetBatteryStage(this, AgentPartnerEnum.PARTNER.getId()));
        }else{
            logger.d(TAG, "skip TwsGetBatery!");
        }

        stageQueue.offer(new GetModelNameStage(this));
        stageQueue.offer(new TwsStateStage(this));
        startStages();
    }

    /**
     * Queues the single state query, the agent battery, the agent version, the model name and the
     * firmware check.
     */
    public void querySingleFotaInfo() {
        deviceCancelled = false;
        logger.d(TAG, "querySingleFotaInfo");
        stopPingTimerTask();
        resetStageQueue();
        RacePacket.setLongPacket(false);
        stageQueue.offer(new SingleQueryStage(this));
        stageQueue.offer(new GetBatteryStage(this, AgentPartnerEnum.AGENT.getId()));
        stageQueue.offer(new GetAgentClientVersionStage(this, AgentPartnerEnum.AGENT.getId()));
        stageQueue.offer(new GetModelNameStage(this));
        stageQueue.offer(new SingleFwCheckStage(this));
        startStages();
    }

    byte getResultCode() {
        return resultCode;
    }

    /**
     * Must be called while currentStage is still the stage that just finished, because its skip
     * list decides what is removed. The old queue is drained completely and the stages it keeps
     * are copied into a new queue in their original order.
     */
    Queue<ILorvevelFotaStage> buildFilteredQueue(ILorvevelFotaStage.SKIP_TYPE type) {
        Queue<ILorvevelFotaStage> tmpQueue = new ConcurrentLinkedQueue<>();
        LinkedList<FotaStage> tmpSkippedStages = currentStage.getSkippedStages(type);
        while (stageQueue.size() > 0) {
            ILorvevelFotaStage tmpStage = stageQueue.poll();
            // Every queued entry found in the list is removed, so an instance queued twice is
            // dropped both times.
            if (!tmpSkippedStages.contains(tmpStage)) {
                tmpQueue.add(tmpStage);
            }
        }
        return tmpQueue;
    }


    public void setFotaListener(partner.PartnerEntry fotaListener) {
        this.fotaListener = fotaListener;
    }

    public void setStatusText(String text) {
        listenerMgr.notifyLog(text);
    }


    /**
     * Listeners are held by the shared FotaListenerMgr, so a listener added here also hears events
     * from other managers that use it.
     */
    public void registerListener(String tagName, FotaListener fotaListener) {
        listenerMgr.addListener(tagName, fotaListener);
    }

    private partner.PartnerEntry fotaListener;

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    /**
     * Cancels in whichever mode the last start set.
     */
    public void abortFota(){
        cancelFota(dualMode);
    }

    /**
     * Forces single mode for the CancelStage and overwrites dualMode.
     */
    public void reCancelFota(){
        cancelFota(false);
    }

    /**
     * Forces dual mode for the CancelStage and overwrites dualMode.
     */
    public void cancelFotaForced(){
        cancelFota(true);
    }

    /**
     * Ignored while a commit is running. Otherwise it stops every timer and the current stage,
     * empties the queue, and posts the CancelStage start to the main looper.
     */
    private void cancelFota(boolean dualMode) {
        if (commitInProgress){
            logger.d(TAG, "cancelFota: mIsDoingCommit = " + commitInProgress);
            return;
        }
        // During a role switch the cancel is deferred: cancelPending makes onHostInitialized start
        // the CancelStage once the link is back, and makes the posted task below skip it.
        if (rhoInProgress) {
            cancelPending = true; //skip post rho procedures if rho is ongoing.
        }
        stopPingTimerTask();
        stopLongPacketTimer();
        stopRspRelatedTimer();
        if (null != currentStage) {
            logger.d(TAG, "stopping: " + currentStage.getClass().getSimpleName());
            currentStage.stop();
        }
        if (null != stageQueue) {
            stageQueue.clear();
        }
        // Stored so that startRestartStage and sendFotaState use the mode chosen by the caller.
        this.dualMode = dualMode;
        logger.d(TAG, "SendCancelCmd");
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The role goes back to AGENT even when the CancelStage is deferred.
                    currentRole = AgentPartnerEnum.AGENT;
                    if (!cancelPending) {
                        host.cancelTask("LorvevelFOTA");
                        startRestartStage((byte) 0);
                    }
                } catch (Exception e) {
                    logger.e(e);
                }
            }
        });
    }

    /**
     * Replaces the queue with one CancelStage carrying resultCode and runs it; the packet callback
     * and onHostInitialized both call this with 0.
     */
    public void startRestartStage(byte resultCode) {
        deviceCancelled = false;
        resetStageQueue();
        stageQueue.offer(new CancelStage(this, dualMode, resultCode));
        startStages();
    }

    /**
     * Decodes the bytes as ASCII, keeps the text and reports it as the agent version.
     */
    public void handleAgentVersion(byte[] data) {
        agentVersion = ByteUtils.toAsciiString(data);
        listenerMgr.notifyVersion(agentVersion);
    }

    public void handlePartnerVersion(byte[] data) {
        partnerVersion = ByteUtils.toAsciiString(data);
        listenerMgr.notifyVersion(partnerVersion);
    }

    /**
     * Needs at least two bytes; for example {0x11, 0x02} gives 0x0211 = 529, which
     * handleQueriedStates answers with the ping timer and a Commit action.
     */
    public void setHistoryState(byte[] packet) {
        logger.d(TAG, "setHistoryState");
        String hex = ByteUtils.toHexString(packet);
        logger.d(TAG, "RACE_FOTA_QUERY_STATE resp state: " + hex);
        listenerMgr.notifyData(AgentPartnerEnum.AGENT.getId(), hex, ByteUtils.toUnsignedShort(packet[1], packet[0]));
        // The bytes are masked with 0xFF before shifting so that sign extension cannot set the
        // high bits.
        this.historyState = ((packet[0] & 0xFF) | ((packet[1] & 0xFF) << 8));
        handleQueriedStates();
    }

    /**
     * Both arrays need at least two bytes; each state is reported to listeners first and then
     * decoded low byte first before the pair is evaluated.
     */
    public void handleDualQueryState(byte[] agentStateBytes, byte[] partnerStateBytes) {

        String agentStateString = ByteUtils.toHexString(agentStateBytes);
        logger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: " + agentStateString);
        listenerMgr.notifyData(AgentPartnerEnum.AGENT.getId(), agentStateString, ByteUtils.toUnsignedShort(agentStateBytes[1], agentStateBytes[0]));
        String partnerStateString = ByteUtils.toHexString(partnerStateBytes);
        logger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: " + partnerStateString);
        listenerMgr.notifyData(AgentPartnerEnum.PARTNER.getId(), partnerStateString, ByteUtils.toUnsignedShort(partnerStateBytes[1], partnerStateBytes[0]));

        this.agentFotaState = ((agentStateBytes[0] & 0xFF) | ((agentStateBytes[1] & 0xFF) << 8));
        this.partnerFotaState = ((partnerStateBytes[0] & 0xFF) | ((partnerStateBytes[1] & 0xFF) << 8));

        handleTwsQueriedStates();
    }

    /**
     * Stops the response, long-packet and ping timers and removes the listeners added under TAG;
     * the host link itself is left open.
     */
    public void destroy() {
        logger.e(TAG, "destroy()");
        try {
            fotaActive = false;
            stopRspRelatedTimer();
            stopLongPacketTimer();
            stopPingTimerTask();
            if(host != null){
                host.removeStateListener(TAG);
                host.removeDataListener(TAG);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    public void setStageTimeout(int timeout) {
        FotaStage.setStageOffset(timeout);
    }


}
