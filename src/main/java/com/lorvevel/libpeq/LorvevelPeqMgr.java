/*
 * Runs the PEQ stages one at a time over a linker host, like the MMI managers: each reply goes to
 * the current stage, a completed stage hands over to the next, and a response timer retries a
 * stage (three times) before the run stops and the callback hears onFailed.
 *
 * EQ settings live on the headset in the backup NV key 0xEFA0 as records of [category id][UI data]
 * (see PeqStore). Reading them (ReadBackupSubsetStage) ends in onComplete, which finishes the
 * operation in hand: a query reports every setting and the running one (ModuleIdStage reads it);
 * set, reset and replace change the record, write the key back and apply the record with
 * HostAudioSaveStatusStage (also on the partner when the partner query found one).
 */
package com.lorvevel.libpeq;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostListener;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libpeq.model.PeqModel;
import com.lorvevel.libpeq.model.UiData;
import com.lorvevel.libpeq.model.UiExtData;
import com.lorvevel.libpeq.stage.HostAudioSaveStatusRelayStage;
import com.lorvevel.libpeq.stage.HostAudioSaveStatusStage;
import com.lorvevel.libpeq.stage.ModuleIdStage;
import com.lorvevel.libpeq.stage.PartnerQueryStage;
import com.lorvevel.libpeq.stage.PeqStage;
import com.lorvevel.libpeq.stage.PeqStageBase;
import com.lorvevel.libpeq.stage.PeqStore;
import com.lorvevel.libpeq.stage.ReadBackupSubsetStage;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import command.NvKeyWriteCommand;
import partner.PartnerEntry;

/**
 * Keeps one stage live at a time. pollStage takes stages from stageQueue, and packetListener hands
 * each reply to currentStage until it completes. A response timer retries the stage or abandons
 * it. A request made while busy waits in pendingOps and runs once the queue drains.
 */
public class LorvevelPeqMgr {
    /**
     * Each callback is made while the manager's lock is held, on the thread that delivered the
     * reply or ran the timer.
     */
    public interface Callback {
        void onEqSettings(Map<Integer, UiData> settings, int runningId);

        void onEqWritten(int eqId);

        void onFailed(String stageName);
    }

    private static final String TAG = "LorvevelPeqMgr";
    public static final int BACKUP_NV_KEY = 0xEFA0;
    public static int RESPONSE_TIMEOUT_MS = 2000;

    private final LorvevelLogger logger = LorvevelLogger.getInstance();
    private final AbstractHost host;
    private final LinkParam linkParam;
    /**
     * Stages of the operation in hand, in run order; onComplete appends the write stages behind
     * the read.
     */
    private final Queue<PeqStage> stageQueue = new ConcurrentLinkedQueue<>();
    /** Requests that wait until the operation in hand has run all its stages. */
    private final Queue<Runnable> pendingOps = new ConcurrentLinkedQueue<>();
    private PeqStage currentStage;
    private Timer responseTimer;
    private Callback callback;
    private String chipType;

    /** The operation onComplete finishes (pendingWrite false: a query). */
    private int pendingEqId;
    private int pendingFromId;
    private UiData pendingUiData;
    private boolean pendingWrite;
    private boolean pendingReplace;
    /** Reported to onEqWritten once the write stages have all completed; -1 when none. */
    private int writtenEqId = -1;

    private final HostListener packetListener = new HostListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            synchronized (LorvevelPeqMgr.this) {
                // Frames are ignored unless a stage is waiting and the frame is long enough to
                // hold the command id at bytes 4-5.
                if (currentStage == null || !currentStage.isWaitingResp() || packet.length < 6) {
                    return false;
                }
                int cmdId = (packet[4] & 0xFF) | (packet[5] & 0xFF) << 8;
                currentStage.onPacket(cmdId, packet, packet.length);
                // Returns false until a frame completes the stage; the response timer keeps
                // running meanwhile.
                if (!currentStage.isCompleted()) {
                    return false;
                }
                // Stopping the timer before clearing the stage keeps a late timeout from retrying
                // or failing the next stage.
                stopTimer();
                currentStage = null;
                pollStage();
                return true;
            }
        }

        @Override
        public void onHostScheduleTimeout(HostScheduler.ScheduleTask task) {
        }
    };

    public LorvevelPeqMgr(String name, AbstractHost host, LinkParam linkParam) {
        this.host = host;
        this.linkParam = linkParam;
        host.addDataListener(TAG, packetListener);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setChipType(String chipType) {
        this.chipType = chipType;
    }

    public String getChipType() {
        return chipType;
    }

    public LinkParam getLinkParam() {
        return linkParam;
    }

    public void destroy() {
        synchronized (this) {
            stopTimer();
            stageQueue.clear();
            pendingOps.clear();
            currentStage = null;
        }
        host.removeDataListener(TAG);
    }

    /** Reads every EQ setting and the running one; the answer comes to onEqSettings. */
    public synchronized void queryEqSettings() {
        // While another operation runs, the call is deferred whole, and pollStage replays it later
        // with the same arguments.
        if (isBusy()) {
            pendingOps.offer(() -> queryEqSettings());
            return;
        }
        pendingWrite = false;
        // The partner query runs first so later stages know about a partner. Only the query reads
        // the running id; the write paths skip ModuleIdStage.
        stageQueue.offer(new PartnerQueryStage(this));
        stageQueue.offer(new ModuleIdStage(this));
        stageQueue.offer(new ReadBackupSubsetStage(this));
        pollStage();
    }

    /** Stores uiData under eqId and makes it the running setting; onEqWritten follows. */
    public synchronized void writeEqSetting(int eqId, UiData uiData) {
        if (isBusy()) {
            pendingOps.offer(() -> writeEqSetting(eqId, uiData));
            return;
        }
        // A write goes through the same read of the backup key; onComplete merges the new record
        // into what it finds and queues the write stages.
        pendingWrite = true;
        pendingReplace = false;
        pendingEqId = eqId;
        pendingUiData = uiData;
        stageQueue.offer(new PartnerQueryStage(this));
        stageQueue.offer(new ReadBackupSubsetStage(this));
        pollStage();
    }

    /** Copies the setting stored under fromId to toId and makes it the running one. */
    public synchronized void replaceEqSetting(int fromId, int toId) {
        if (isBusy()) {
            pendingOps.offer(() -> replaceEqSetting(fromId, toId));
            return;
        }
        pendingWrite = true;
        // Here pendingEqId is the target, and pendingFromId is the source looked up in the key
        // just read.
        pendingReplace = true;
        pendingFromId = fromId;
        pendingEqId = toId;
        stageQueue.offer(new PartnerQueryStage(this));
        stageQueue.offer(new ReadBackupSubsetStage(this));
        pollStage();
    }

    // ---- called by the stages ----

    public void onUiData(UiData uiData) {
        logger.d(TAG, "onUiData: " + (uiData == null ? "none" : uiData.describe()));
    }

    public void onUiExtData(UiExtData uiExtData) {
        logger.d(TAG, "onUiExtData: " + (uiExtData != null));
    }

    /** The backup key has been read into PeqStore. */
    public synchronized void onComplete() {
        // Stages queued here run after the current stage completes, because pollStage keeps
        // polling until stageQueue is empty.
        Map<Integer, UiData> settings = parseSubset(PeqStore.getSubsetData());
        if (!pendingWrite) {
            if (callback != null) {
                callback.onEqSettings(settings, PeqStore.moduleStatus & 0xFF);
            }
            return;
        }
        // A replace copies the setting found under pendingFromId; if it is missing, the operation
        // stops and onFailed hears it.
        UiData uiData = pendingReplace ? settings.get(pendingFromId) : pendingUiData;
        if (uiData == null) {
            stageQueue.clear();
            if (callback != null) {
                callback.onFailed("no EQ setting " + pendingFromId);
            }
            return;
        }
        // An existing id keeps its place in the map with the new value; a new id is appended, so
        // it becomes the last record written.
        settings.put(pendingEqId, uiData);
        PeqStore.setDefaultData(record(pendingEqId, uiData));
        stageQueue.offer(new WriteBackupStage(this, buildSubset(settings)));
        stageQueue.offer(new HostAudioSaveStatusStage(this));
        if (PeqModel.getInstance().getPartner() != null) {
            stageQueue.offer(new HostAudioSaveStatusRelayStage(this));
        }
        // pollStage reports onEqWritten once the write stages have drained. Clearing pendingWrite
        // makes a later onComplete act as a query.
        writtenEqId = pendingEqId;
        pendingWrite = false;
    }

    /**
     * Frames the packet for the partner inside a 0x0D01 command: a 2-byte partner header, then the
     * raw packet with its first byte OR'd with 0x10. With no partner the header falls back to 5,
     * 0.
     */
    public RacePacket toRelayPacket(RacePacket packet) {
        PartnerEntry partnerEntry = PeqModel.getInstance().getPartner();
        byte[] inner = packet.getRaw();
        byte[] payload = new byte[inner.length + 2];
        payload[0] = partnerEntry == null ? 5 : partnerEntry.type;
        payload[1] = partnerEntry == null ? 0 : partnerEntry.value;
        System.arraycopy(inner, 0, payload, 2, inner.length);
        payload[2] |= 0x10;
        return new RacePacket((byte) 0x5A, 0x0D01, payload);
    }

    /**
     * Each send restarts the response timer, so a stage that sends several packets is timed from
     * its last one.
     */
    public void sendPacket(RacePacket packet) {
        host.sendData(packet.getRaw());
        startTimer();
    }

    // ---- queue ----

    private synchronized void pollStage() {
        // A stage can complete inside start; such a stage is dropped and the loop starts the next,
        // so one call can run several stages.
        while (currentStage == null && !stageQueue.isEmpty()) {
            currentStage = stageQueue.poll();
            logger.d(TAG, "start " + currentStage.getSimpleName());
            currentStage.start();
            if (currentStage.isCompleted()) {
                currentStage = null;
            }
        }
        // onEqWritten fires only when no stage is left running; onTimeout resets writtenEqId, so
        // an abandoned write is not reported.
        if (currentStage == null && writtenEqId >= 0) {
            int eqId = writtenEqId;
            writtenEqId = -1;
            if (callback != null) {
                callback.onEqWritten(eqId);
            }
        }
        // Replays the oldest deferred request; its own pollStage call takes over from there.
        if (!isBusy() && !pendingOps.isEmpty()) {
            pendingOps.poll().run();
        }
    }

    private synchronized boolean isBusy() {
        return currentStage != null || !stageQueue.isEmpty();
    }

    private synchronized void startTimer() {
        stopTimer();
        final Timer timer = new Timer();
        responseTimer = timer;
        // The task checks under the lock that its timer is still the live one, so a timer
        // cancelled or replaced just before it ran does nothing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (LorvevelPeqMgr.this) {
                    if (responseTimer != timer) {
                        return;
                    }
                    onTimeout();
                }
            }
        }, RESPONSE_TIMEOUT_MS);
    }

    private synchronized void stopTimer() {
        if (responseTimer != null) {
            responseTimer.cancel();
            responseTimer = null;
        }
    }

    private synchronized void onTimeout() {
        stopTimer();
        // A true from doRetry leaves the stage running; otherwise the whole operation is
        // abandoned.
        if (currentStage == null || currentStage.doRetry()) {
            return;
        }
        String name = currentStage.getSimpleName();
        currentStage.cancel();
        currentStage = null;
        // Clearing the queue and the pending write state keeps onEqWritten from being reported for
        // the abandoned write.
        stageQueue.clear();
        pendingWrite = false;
        writtenEqId = -1;
        if (callback != null) {
            callback.onFailed(name);
        }
        pollStage();
    }

    // ---- backup key records ----

    static byte[] record(int eqId, UiData uiData) {
        // Record layout is [eqId LE(2)][length LE(2)][UI bytes]. eqId 3 with 10 UI bytes gives 03
        // 00 0A 00 followed by the 10 bytes, 14 in all.
        byte[] ui = uiData.toBytes();
        byte[] record = new byte[4 + ui.length];
        record[0] = (byte) eqId;
        record[1] = (byte) (eqId >> 8);
        record[2] = (byte) ui.length;
        record[3] = (byte) (ui.length >> 8);
        System.arraycopy(ui, 0, record, 4, ui.length);
        return record;
    }

    static Map<Integer, UiData> parseSubset(byte[] subset) {
        Map<Integer, UiData> settings = new LinkedHashMap<>();
        int i = 0;
        // Walks the records back to back. It stops at a zero length or at a record running past
        // the end, and ignores a tail shorter than a header. For 03 00 02 00 AA BB the result is
        // {3: AA BB}.
        while (i + 4 <= subset.length) {
            int eqId = (subset[i] & 0xFF) | (subset[i + 1] & 0xFF) << 8;
            int length = (subset[i + 2] & 0xFF) | (subset[i + 3] & 0xFF) << 8;
            if (length == 0 || i + 4 + length > subset.length) {
                break;
            }
            // A repeated id replaces the earlier value but keeps the earlier position.
            settings.put(eqId, new UiData(Arrays.copyOfRange(subset, i + 4, i + 4 + length)));
            i += 4 + length;
        }
        return settings;
    }

    /**
     * Inverse of parseSubset, writing records in map order; an empty map gives an empty array.
     */
    static byte[] buildSubset(Map<Integer, UiData> settings) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, UiData> setting : settings.entrySet()) {
            byte[] record = record(setting.getKey(), setting.getValue());
            out.write(record, 0, record.length);
        }
        return out.toByteArray();
    }

    /** Writes the backup key (NV write 0x0A01). */
    static class WriteBackupStage extends PeqStageBase {
        private final byte[] subset;

        WriteBackupStage(LorvevelPeqMgr mgr, byte[] subset) {
            super(mgr);
            tag = "PeqStageWriteBackupSubset";
            // Replies are matched as NV write replies, and the whole rebuilt subset is written
            // back under BACKUP_NV_KEY.
            cmdId = 0x0A01;
            this.subset = subset;
        }

        @Override
        protected RacePacket buildPacket() {
            return new NvKeyWriteCommand(BACKUP_NV_KEY, subset);
        }
    }
}
