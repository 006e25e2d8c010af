/*
 * Runs the ANC stages one at a time over a linker host (the MMI managers' pattern: a reply goes to
 * the current stage, a successful stage hands over to the next, a response timer retries and then
 * stops the run); results reach the AncCallbacks registered with the shared AncStageListener.
 *
 * Requests: environment detection (0x0E17: mode 3 sets detection on/off, mode 4 reads its report),
 * the ANC filter (0x0E06 sub-command 0x0A), the ear canal compensation NV key (0x0A00, key
 * EAR_CANAL_NV_KEY: compensation flag, compensation filter, default filter), the ANC status
 * (0x0901 module 5, as libmmi reads it), and the ANC user trigger: StartAncUserTriggerStage starts
 * the measurement and its state machine collects both buds' reports, StopAncUserTriggerStage ends
 * it, UpdateAncUserTriggerCoefStage writes new coefficients (a restore writes none, which puts the
 * default filter back).
 */
package com.lorvevel.libanc;

import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.stage.AncStage;
import com.lorvevel.libanc.stage.SetEnvironmentDetectionStage;
import com.lorvevel.libanc.stage.StartAncUserTriggerStage;
import com.lorvevel.libanc.stage.StopAncUserTriggerStage;
import com.lorvevel.libanc.stage.UpdateAncUserTriggerCoefRelayStage;
import com.lorvevel.libanc.stage.UpdateAncUserTriggerCoefStage;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostListener;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import ancutil.EnvironmentDetectionData;
import partner.PartnerEntry;

/**
 * Keeps one current AncStage and a FIFO of waiting ones: queue adds a stage, and poll starts the
 * head only when no stage is current. onStageFinished, stop or a given-up timeout clears that
 * slot. Replies come through packetListener, which matches them against the current stage, cancels
 * the response timer, and then finishes, retries or stops the run; the timer's expiry takes the
 * same retry-or-give-up path. currentStage and the response timer are changed under the
 * controller's monitor, which both the host's packet callback and the timer thread take. A partner
 * entry learned from 0x0D00 replies addresses the relayed packets.
 */
public class AncController {
    private static final String TAG = "LorvevelAncController";
    /**
     * Two-byte NV key id, sent low byte first: 0xE1A0 goes out as 0xA0, 0xE1.
     */
    public static final int EAR_CANAL_NV_KEY = 0xE1A0;
    /**
     * Not final: each controller starts with it, and every finished stage or given-up timeout
     * resets timeoutMs to it, so a change also affects later stages.
     */
    public static int DEFAULT_TIMEOUT_MS = 2000;

    private final LorvevelLogger logger = LorvevelLogger.getInstance();
    private final AbstractHost host;
    private final LinkParam linkParam;
    private final AncStageListener callbacks = AncStageListener.getInstance();
    /** The response timer of the stage now waiting; the stages set its timeout. */
    public final ResponseTimer stageTimer = new ResponseTimer();
    /**
     * Waiting stages in FIFO order; only poll moves the head into currentStage, and stop or a
     * timeout discards everything left.
     */
    private final Queue<AncStage> stageQueue = new ConcurrentLinkedQueue<>();
    /**
     * The one stage whose reply is awaited; it is null while idle, which is what lets poll start
     * the next stage.
     */
    private AncStage currentStage;
    private Timer responseTimer;
    /**
     * Delay read by the next startRspTimer call; a stage can change it through stageTimer, and
     * onStageFinished restores the default.
     */
    private int timeoutMs = DEFAULT_TIMEOUT_MS;
    /**
     * Until setEnabled(true), every incoming packet is ignored, including replies to a stage
     * already sent.
     */
    private boolean enabled;
    /**
     * Last type 5 entry seen in a 0x0D00 reply; toRelayPacket addresses relay frames with it, or
     * uses type 5 and value 0 while it is null.
     */
    private PartnerEntry partner;

    private final HostListener packetListener = new HostListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            // Returning false leaves the packet to the host's other listeners; six bytes is the
            // minimum needed to read the command id below.
            if (!enabled || packet.length < 6) {
                return false;
            }
            synchronized (AncController.this) {
                // The command id is little-endian in bytes 4 and 5: bytes 0x01, 0x09 give 0x0901.
                int commandId = (packet[4] & 0xFF) | (packet[5] & 0xFF) << 8;
                int type = packet[1];
                // A 0x0D00 reply refreshes partner before stage matching, even when no stage is
                // waiting for it.
                if (commandId == 0x0D00 && type == 0x5B) {
                    partner = null;
                    // Walks two-byte (type, value) pairs from byte 6, and the bound keeps i + 1
                    // inside the array. When several pairs have type 5 the last one wins; for
                    // example, pairs (3,1)(5,2) leave partner at (5,2).
                    for (int i = 6; i < packet.length - 1; i += 2) {
                        if (packet[i] == 5) {
                            partner = new PartnerEntry();
                            partner.type = packet[i];
                            partner.value = packet[i + 1];
                        }
                    }
                }
                // Replies that the current stage did not ask for are left to other listeners.
                if (currentStage == null || !currentStage.isWaitingResp()
                        || !currentStage.isExpectedResp(commandId, type, packet)) {
                    return false;
                }
                // The timer is cancelled before the stage handles the reply, so a late timeout
                // cannot retry a stage that has already answered; doRetry re-arms it when it
                // resends.
                stopRspTimer();
                currentStage.handleResp(commandId, packet, type);
                // When the reply leaves a pending packet unmarked, those packets are resent; once
                // any of them has reached its retry limit, the run stops and the queue is dropped.
                if (!currentStage.isRespStatusSuccess()) {
                    if (currentStage.doRetry()) {
                        return true;
                    }
                    stop(currentStage.getSimpleName());
                    return true;
                }
                // On success the stage is reported and the next queued stage starts.
                onStageFinished(currentStage.getSimpleName());
                return true;
            }
        }

        @Override
        public void onHostScheduleTimeout(HostScheduler.ScheduleTask task) {
        }
    };

    public AncController(String name, AbstractHost host, LinkParam linkParam) {
        this.host = host;
        this.linkParam = linkParam;
        host.addDataListener(TAG, packetListener);
    }

    public void addListener(String name, AncCallback callback) {
        // Callbacks go into the process-wide AncStageListener, so a callback added here hears
        // every controller's reports, and removing a name removes it for all of them.
        callbacks.addListener(name, callback);
    }

    public void removeListener(String name) {
        callbacks.removeListener(name);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void destroy() {
        stopRspTimer();
        host.removeDataListener(TAG);
    }

    /** The user trigger compares both buds' measurements, so it needs the partner linked. */
    public boolean needsPartner() {
        // Always true, so the state machine always sends the relayed start and waits for the
        // partner's level before computing.
        return true;
    }

    // ---- requests ----

    public void setEnvironmentDetection(boolean enabled) {
        queue(new SetEnvironmentDetectionStage(this, enabled));
    }

    public void getEnvironmentDetectionStatus() {
        // Sends payload [3]; callbacks get the reply status and byte 8, or 0 for a reply of eight
        // bytes or fewer.
        queue(new CommandStage(this, "AncStageGetEnvironmentDetectionStatus", 0x0E17, new byte[]{3}) {
            @Override
            void onResult(byte status, byte[] reply) {
                callbacks.onEnvironmentDetectionResult(status, reply.length > 8 ? reply[8] : 0);
            }
        });
    }

    public void getEnvironmentDetectionInfo() {
        queue(new CommandStage(this, "AncStageGetEnvironmentDetectionInfo", 0x0E17, new byte[]{4}) {
            @Override
            void onResult(byte status, byte[] reply) {
                // A non-zero status or a reply shorter than 13 bytes reports nothing, yet the
                // stage still succeeds, because CommandStage marks its packet on any matching
                // reply.
                if (status != 0 || reply.length < 13) {
                    return;
                }
                EnvironmentDetectionData data = new EnvironmentDetectionData(reply[8], reply[9], reply[10], reply[11], reply[12]);
                callbacks.onEnvironmentDetectionInfo(data);
            }
        });
    }

    public void setAncFilter(byte filter) {
        // The reply status goes to onAncTurnOn, so a refused filter reaches callbacks as a
        // non-zero status.
        queue(new CommandStage(this, "AncStageSetAncFilter", 0x0E06, new byte[]{0, 0x0A, filter}) {
            @Override
            void onResult(byte status, byte[] reply) {
                callbacks.onAncTurnOn(status);
            }
        });
    }

    /**
     * Reads the ear canal compensation key; withAncStatus first reads the ANC status, which reaches
     * onByteShort as (filter, gain).
     */
    public void readEarCanalCompensation(boolean withAncStatus) {
        if (withAncStatus) {
            queue(new CommandStage(this, "AncStageGetAncStatus", 0x0901, new byte[]{5, 0}) {
                @Override
                void onResult(byte status, byte[] reply) {
                    // Gain is bytes 10 and 11, little-endian, and defaults to 100 for a short
                    // reply: bytes 0x64, 0x00 give 100. The status here is byte 8, which
                    // CommandStage substitutes for 0x0901.
                    short gain = reply.length >= 12 ? (short) ((reply[10] & 0xFF) | reply[11] << 8) : 100;
                    callbacks.onAncStatus(reply.length > 9 ? reply[9] : 0, gain);
                }
            });
        }
        // The payload is the key's low byte, its high byte, then 3 and 0; a reply shorter than 11
        // bytes reports nothing.
        queue(new CommandStage(this, "AncStageReadEarCanalCompensation", 0x0A00,
                new byte[]{(byte) EAR_CANAL_NV_KEY, (byte) (EAR_CANAL_NV_KEY >> 8), 3, 0}) {
            @Override
            void onResult(byte status, byte[] reply) {
                if (reply.length < 11) {
                    return;
                }
                callbacks.onEarCanalCompensationStatus(reply[8], reply[9], reply[10]);
            }
        });
    }

    public void startAncUserTrigger(boolean partnerExisting, boolean agentIsRight) {
        // Stored in the static AncStage.leftFirst, which all stages and state machines share, so
        // the value stays set for later runs until the next start.
        AncStage.leftFirst = agentIsRight;
        queue(new StartAncUserTriggerStage(this, false, true));
    }

    /** Ends a running user trigger on both buds; true when one was running. */
    public boolean stopAncUserTrigger() {
        boolean running;
        synchronized (this) {
            // Tested and reset under the monitor so that no reply can finish the measuring stage
            // in between. The queue is emptied first so the stop request runs right after.
            running = currentStage instanceof StartAncUserTriggerStage;
            stageQueue.clear();
            if (running) {
                ((StartAncUserTriggerStage) currentStage).stopStateMachine();
                stopRspTimer();
                currentStage = null;
            }
        }
        // Queued either way; if another kind of stage is current, the stop request waits for it to
        // end.
        queue(new StopAncUserTriggerStage(this, false));
        return running;
    }

    public void updateAncUserTriggerCoef(boolean partnerExisting, AncUserTriggerSettings settings) {
        // Offered without polling; the queue call below starts the head if the controller is idle.
        // TurnOnReport comes last and is reached only if the updates succeed, because a failure
        // clears the queue.
        stageQueue.offer(new UpdateAncUserTriggerCoefStage(this, 0, true, settings));
        if (partnerExisting) {
            stageQueue.offer(new UpdateAncUserTriggerCoefRelayStage(this, 0, true, settings));
        }
        queue(new TurnOnReport(this));
    }

    public void restoreAncUserTriggerCoef(boolean partnerExisting) {
        // Same order as updateAncUserTriggerCoef, but no settings are passed.
        stageQueue.offer(new UpdateAncUserTriggerCoefStage(this, 0, false));
        if (partnerExisting) {
            stageQueue.offer(new UpdateAncUserTriggerCoefRelayStage(this, 0, false));
        }
        queue(new TurnOnReport(this));
    }

    // ---- called by the stages ----

    /** Ends the current stage and starts the next one. */
    public synchronized void onStageFinished(String tag) {
        stopRspTimer();
        // Undoes any timeout a stage set through stageTimer, so the next stage starts from the
        // default.
        timeoutMs = DEFAULT_TIMEOUT_MS;
        callbacks.onStageSuccess(tag);
        currentStage = null;
        poll();
    }

    public class ResponseTimer {
        /** The response timeout for the stage now waiting. */
        public void scheduleTimeout(int timeoutMs) {
            // Sets the delay before arming the timer, because startRspTimer reads timeoutMs when
            // it schedules.
            AncController.this.timeoutMs = timeoutMs;
            startRspTimer();
        }
    }

    public RacePacket toRelayPacket(RacePacket packet) {
        byte[] inner = packet.getRaw();
        // Places the whole raw inner packet behind two routing bytes taken from partner; a 10-byte
        // inner packet gives a 12-byte payload.
        byte[] payload = new byte[inner.length + 2];
        payload[0] = partner == null ? 5 : partner.type;
        payload[1] = partner == null ? 0 : partner.value;
        System.arraycopy(inner, 0, payload, 2, inner.length);
        // ORs 0x10 into byte 2, which is the first byte of the copied inner packet.
        payload[2] |= 0x10;
        return new RacePacket((byte) 0x5A, 0x0D01, payload);
    }

    public void sendPacket(RacePacket packet) {
        host.sendData(packet.getRaw());
    }

    public synchronized void startRspTimer() {
        // Each arm replaces the previous timer, so at most one timeout is pending.
        stopRspTimer();
        final Timer timer = new Timer();
        responseTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (AncController.this) {
                    // A timer that was cancelled or replaced after it fired, but before it got the
                    // monitor, finds another value here and quits.
                    if (responseTimer != timer) {
                        return;
                    }
                    onTimeout();
                }
            }
        }, timeoutMs);
    }

    private synchronized void stopRspTimer() {
        if (responseTimer != null) {
            responseTimer.cancel();
            responseTimer = null;
        }
    }

    private synchronized void onTimeout() {
        stopRspTimer();
        // doRetry resends the unanswered packets and re-arms the timer. Only when a packet is at
        // its retry limit does the run end with onResponseTimeout, and no queued stage follows.
        if (currentStage == null || currentStage.doRetry()) {
            return;
        }
        String name = currentStage.getSimpleName();
        currentStage = null;
        stageQueue.clear();
        timeoutMs = DEFAULT_TIMEOUT_MS;
        callbacks.onResponseTimeout();
        logger.d(TAG, name + " timed out");
    }

    private synchronized void stop(String name) {
        currentStage = null;
        stageQueue.clear();
        callbacks.onStopped(name);
    }

    private synchronized void queue(AncStage stage) {
        stageQueue.offer(stage);
        poll();
    }

    private synchronized void poll() {
        // Starts the head only when idle. start sends the packets and arms the timer, and a stage
        // that finishes inside start, such as TurnOnReport, calls back into poll for the next
        // stage.
        if (currentStage == null && !stageQueue.isEmpty()) {
            currentStage = stageQueue.poll();
            logger.d(TAG, "start " + currentStage.getSimpleName());
            currentStage.start();
        }
    }

    /** One request; onResult gets the reply's status and bytes. */
    abstract static class CommandStage extends AncStage {
        private final byte[] payload;

        CommandStage(AncController controller, String tag, int commandId, byte[] payload) {
            super(controller);
            this.tag = tag;
            this.commandId = commandId;
            this.payload = payload;
        }

        abstract void onResult(byte status, byte[] reply);

        @Override
        public void buildPacket() {
            // One packet per stage, stored under the stage tag so that onResponse can mark it.
            RacePacket packet = new RacePacket((byte) 0x5A, commandId, payload);
            outgoingQueue.offer(packet);
            pendingPackets.put(tag, packet);
        }

        @Override
        public void onResponse(int cmdId, byte[] params, byte status, int id) {
            // For the 0x0901 read, the status comes from byte 8 instead of byte 6.
            if (commandId == 0x0901) {
                status = params.length > 8 ? params[8] : status;
            }
            // Any matching reply marks the packet Success whatever its status, so an answered
            // CommandStage is never retried; a failure shows only in the status passed to
            // onResult.
            pendingPackets.get(tag).setStatus(PacketStatusEnum.Success);
            onResult(status, params);
        }
    }

    /** Reached once the coefficient updates before it succeeded: reports status 0 to onAncTurnOn. */
    static class TurnOnReport extends AncStage {
        TurnOnReport(AncController controller) {
            super(controller);
            tag = "AncStageTurnOnReport";
        }

        @Override
        public void buildPacket() {
        }

        @Override
        public void start() {
            // Sends nothing and arms no timer: it reports status 0 and finishes at once, which
            // starts the next queued stage.
            listener.onAncTurnOn((byte) 0);
            ancController.onStageFinished(tag);
        }

        @Override
        public void onResponse(int cmdId, byte[] params, byte status, int id) {
        }
    }
}
