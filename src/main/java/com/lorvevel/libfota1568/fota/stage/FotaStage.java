/*
 * Base of the 1568 FOTA stages. A stage fills sendQueue in onStart and files each command in
 * packets under a key its replies can rebuild; the manager feeds it the replies it expects
 * (commandId and raceType), and the stage is done once every filed command is marked received.
 * Commands go out one at a time (or, in long-packet mode, as the manager's long-packet timer
 * allows), each followed by the manager's response timer. In diffMode the commands go to the
 * partner wrapped in a relay packet (0x0D01), and the relay replies are unwrapped before
 * handleResponse sees them. The image model is shared by all stages: firstEntries and
 * secondEntries hold the 4 KB partitions of the two sides' images, keyed by hex address.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.RaceCommandPacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import partner.PartnerEntry;
import util.DigestUtils;

public class FotaStage implements ILorvevelFotaStage {
    /** Bytes one partition entry covers; compare groups span BLOCK_SIZE bytes. */
    public static final int PARTITION_SIZE = 4096;
    public static int BLOCK_SIZE = 16 * 4096;
    /** Flash pages (256 bytes) per write command. */
    public static int BATCH_SIZE = 1;
    /** The erase length of one partition entry, as the erase command carries it. */
    public static final byte[] EMPTY_ADDRESS = util.ByteUtils.intToBytes(PARTITION_SIZE);

    /** Totals of the erase and write commands of the current run, for the progress scale. */
    public static int eraseTotal = 0;
    public static int writeTotal = 0;

    public static int priority = 2;
    private static int stageTimeoutMs = 0;
    private static int threadCount = 4;
    private static int retryCount = 3;
    protected static int chunkSize = 512 * 1024;

    public static LinkedHashMap<String, Entry> firstEntries = new LinkedHashMap<>();
    public static LinkedHashMap<String, Entry> secondEntries = new LinkedHashMap<>();
    protected static int firstCount;
    protected static int secondCount;
    protected static int leftStageCount;
    protected static int rightStageCount;

    /** The partner the relay packets of diffMode are addressed to. */
    public static PartnerEntry relayPartner = new PartnerEntry();

    protected RaceFotaManager manager;
    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected String name = getClass().getSimpleName();
    protected int commandId;
    protected int raceType = 0x5B;
    protected int timeoutMs;
    protected boolean longPacketMode = false;

    protected Queue<RacePacket> sendQueue = new ConcurrentLinkedQueue<>();
    protected HashMap<String, RacePacket> packets = new LinkedHashMap<>();
    protected int completedCount = 0;
    protected int totalCount = 0;
    protected int writeBatchCount = 0;
    protected int diffBatchCount = 0;

    protected boolean diffMode = false;
    protected int writeCommandId;
    protected int writeRaceType;

    protected boolean errorOccurred = false;
    protected LorvevelFotaErrorEnum errorCode;
    protected SKIP_TYPE skipType = SKIP_TYPE.None;
    private final HashMap<SKIP_TYPE, LinkedList<FotaStage>> skipStages = new HashMap<>();

    private byte status = 0;
    private boolean stopped = false;
    private int retries = 0;

    public FotaStage(RaceFotaManager manager) {
        this.manager = manager;
        this.timeoutMs = stageTimeoutMs > 0 ? stageTimeoutMs : 5000;
    }

    /** One partition of an image: where it goes, its bytes and their SHA-256, and its state. */
    public static class Entry {
        public byte[] address;
        public int length;
        public byte[] content;
        public byte[] targetSha256;
        public boolean erased = false;
        public boolean needCompare = true;

        public Entry(byte[] address, byte[] buffer, int length) {
            this.address = address;
            this.length = length;
            this.content = Arrays.copyOf(buffer, length);
            this.targetSha256 = DigestUtils.sha256(content);
        }
    }

    public static void setTimeoutMs(int timeoutMs) {
        stageTimeoutMs = timeoutMs;
    }

    public static void setThreadCount(int count) {
        threadCount = count;
    }

    public static void setRetryCount(int count) {
        retryCount = count;
    }

    public static int getChunkSize() {
        return chunkSize;
    }

    protected void onStart() {
    }

    /** Handles one reply to a filed command; false rejects it (wrong type, repeat, too short). */
    public boolean handleResponse(int raceId, byte[] packet, byte status, int raceType) {
        return true;
    }

    public String describeResponse(int raceId, byte[] packet, int raceType) {
        return "";
    }

    public void addSkipStage(SKIP_TYPE type, FotaStage stage) {
        LinkedList<FotaStage> list = skipStages.get(type);
        if (list == null) {
            list = new LinkedList<>();
            skipStages.put(type, list);
        }
        list.add(stage);
    }

    @Override
    public void start() {
        if (stopped) return;
        logger.d(name, "function = start()");
        onStart();
        if (totalCount == 0) totalCount = sendQueue.size();
        if (manager.isLongPacketMode()) {
            int count = Math.max(1, manager.getLongPacketCmdCount());
            for (int i = 0; i < count && !sendQueue.isEmpty(); i++) {
                send(sendQueue.poll());
            }
            manager.startLongPacketTimer();
        } else {
            pollCmdQueue();
        }
    }

    @Override
    public void stop() {
        sendQueue.clear();
        stopped = true;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public boolean isExpectedResp(int raceId, int raceType) {
        return raceId == commandId && raceType == this.raceType;
    }

    @Override
    public boolean handleResp(int raceId, byte[] packet, int raceType) {
        if (diffMode) {
            // The relay reply carries the partner id at 6..7 and the partner's own reply from 8.
            if (packet.length < 14) return false;
            byte[] inner = Arrays.copyOfRange(packet, 8, packet.length);
            int innerId = util.ByteUtils.toUnsignedShort(inner[5], inner[4]);
            if (innerId != writeCommandId || inner[1] != (byte) writeRaceType) return false;
            packet = inner;
            raceId = innerId;
            raceType = inner[1];
        }
        if (packet.length < 7) return false;
        status = packet[6];
        logger.d(name, "rsp = " + util.ByteUtils.toHexString(packet));
        boolean handled = handleResponse(raceId, packet, status, raceType);
        // A failed status is taken as an answer, so that isRespStatusSuccess can report it.
        return handled || status != 0 || errorOccurred;
    }

    @Override
    public boolean isRespStatusSuccess() {
        if (status != 0 && !errorOccurred) {
            errorOccurred = true;
            if (errorCode == null) errorCode = LorvevelFotaErrorEnum.ERROR_STATUS;
        }
        return status == 0;
    }

    @Override
    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    @Override
    public LorvevelFotaErrorEnum getErrorEnum() {
        return errorCode != null ? errorCode : LorvevelFotaErrorEnum.ERROR_STATUS;
    }

    @Override
    public boolean isCompleted() {
        for (RacePacket packet : packets.values()) {
            if (!packet.isReceived()) return false;
        }
        return true;
    }

    @Override
    public int getCompletedTaskCount() {
        int received = 0;
        for (RacePacket packet : packets.values()) {
            if (packet.isReceived()) received++;
        }
        return received;
    }

    @Override
    public int getTotalTaskCount() {
        return Math.max(1, packets.size());
    }

    @Override
    public SKIP_TYPE getSkipType() {
        return skipType;
    }

    @Override
    public LinkedList<FotaStage> getSkippedStages(SKIP_TYPE type) {
        return skipStages.get(type);
    }

    @Override
    public boolean isCmdQueueEmpty() {
        return sendQueue.isEmpty();
    }

    @Override
    public int getWaitingRespCount() {
        return getSentCount() - getCompletedTaskCount();
    }

    private int getSentCount() {
        int sent = 0;
        for (RacePacket packet : packets.values()) {
            if (!sendQueue.contains(packet)) sent++;
        }
        return sent;
    }

    @Override
    public int getRespType() {
        return raceType;
    }

    @Override
    public void pollCmdQueue() {
        RacePacket packet = sendQueue.poll();
        if (packet == null) return;
        send(packet);
        if (!manager.isLongPacketMode()) {
            manager.startResponseTimerIfStage();
        }
    }

    /** Puts every sent command still unanswered back in front of the queue and sends again. */
    @Override
    public void prePoolCmdQueue() {
        retries++;
        List<RacePacket> resend = new ArrayList<>();
        for (RacePacket packet : packets.values()) {
            if (!packet.isReceived() && !sendQueue.contains(packet)) resend.add(packet);
        }
        resend.addAll(sendQueue);
        sendQueue.clear();
        sendQueue.addAll(resend);
        pollCmdQueue();
    }

    @Override
    public boolean isRetryUpToLimit() {
        return retries >= retryCount;
    }

    @Override
    public int getRespTimeoutMs() {
        return timeoutMs;
    }

    @Override
    public int getCommandCode() {
        return commandId;
    }

    private void send(RacePacket packet) {
        byte[] raw = diffMode ? new RaceCommandPacket(relayPartner, packet).encodeForSend() : packet.encodeForSend();
        logger.d(name, "cmd = " + util.ByteUtils.toHexString(raw));
        manager.getHostController().sendData(raw);
    }
}
