/*
 * Base of the 155x FOTA stages. A stage fills queue in buildCommand and files each command in
 * packets under a key; RaceFotaManager hands it the replies whose id is commandId and whose type
 * is commandGroup, and handleResponse marks the filed packet Success (or sets done). The stage is
 * complete once done is set or every filed packet is answered. Commands go out one at a time
 * (maxCmdInFlight in batch mode), each followed by the manager's response timer, whose expiry
 * resends what is unanswered until the retry limit.
 */
package com.lorvevel.libfota155x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.FotaListenerMgr;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaErrorMessages;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class FotaStage implements ILorvevelFotaStage {
    private static int stageLimit = 0;
    private static int stageOffset = 0;
    private static final int RETRY_LIMIT = 3;

    /**
     * The image of the current run per role (AGENT 0, PARTNER 1): where its partition starts, its
     * bytes, and what each 4 KB block of it needs as the compare stage found (BLOCK_SAME,
     * BLOCK_BLANK: write only, BLOCK_DIFFERENT: erase and write).
     */
    protected static final int BLOCK_SIZE = 4096;
    protected static final int BLOCK_SAME = 0, BLOCK_BLANK = 1, BLOCK_DIFFERENT = 2;
    protected static int[] partitionAddress = new int[2];
    protected static byte[][] images = new byte[2][];
    protected static int[][] blockStates = new int[2][];

    protected RaceFotaManager mgr;
    protected FotaListenerMgr listener = FotaListenerMgr.getInstance();
    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected String name = getClass().getSimpleName();
    protected int commandId;
    protected int commandGroup = 0x5B;
    protected FotaStageEnum stage = FotaStageEnum.Unknown;
    protected int timeoutMs = 9000;
    protected boolean retryable = true;
    protected int retryCount = 0;
    protected boolean waitingDisconnect = false;

    protected Queue<RacePacket> queue = new ConcurrentLinkedQueue<>();
    protected HashMap<String, RacePacket> packets = new LinkedHashMap<>();
    protected boolean done = false;
    protected boolean failed = false;
    protected FotaErrorEnum errorCode;
    protected SKIP_TYPE skipType = SKIP_TYPE.None;
    private final HashMap<SKIP_TYPE, LinkedList<FotaStage>> skipStages = new HashMap<>();

    private byte status = 0;
    private boolean started = false;
    private boolean stopped = false;
    private int cmdInFlight = 0;

    public FotaStage(RaceFotaManager manager) {
        this.mgr = manager;
    }

    public static void setStageLimit(int limit) {
        stageLimit = limit;
    }

    public static int getStageLimit() {
        return stageLimit;
    }

    public static void setStageOffset(int offset) {
        stageOffset = offset;
    }

    /** Fills queue and packets with the stage's commands. */
    public abstract void buildCommand();

    /** Takes one reply; the default marks the stage's one packet answered on status 0. */
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        RacePacket packet = packets.get(name);
        if (packet != null) packet.setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }

    /** A command on one block: role, block address and length (little-endian), then data. */
    protected RacePacket blockPacket(byte role, int block, int length, byte[] data) {
        byte[] payload = new byte[9 + data.length];
        payload[0] = role;
        System.arraycopy(util.ByteUtils.intToBytes(partitionAddress[role] + block * BLOCK_SIZE), 0, payload, 1, 4);
        System.arraycopy(util.ByteUtils.intToBytes(length), 0, payload, 5, 4);
        System.arraycopy(data, 0, payload, 9, data.length);
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, payload);
        queue.offer(packet);
        packets.put(name + role + "_" + block, packet);
        return packet;
    }

    /** Marks the block command a reply answers (role at [7], block index LE at [8..9]) as done. */
    protected void markBlock(byte[] raw) {
        RacePacket packet = packets.get(name + raw[7] + "_" + util.ByteUtils.toUnsignedShort(raw[9], raw[8]));
        if (packet != null) packet.setStatus(PacketStatusEnum.Success);
    }

    protected RacePacket buildPacket(byte[] data) {
        return new RacePacket((byte) 0x5A, commandId, data);
    }

    public void addSkipStage(SKIP_TYPE type, FotaStage stage) {
        skipStages.computeIfAbsent(type, t -> new LinkedList<>()).add(stage);
    }

    @Override
    public void start() {
        logger.d(name, "start");
        // A stage queued twice runs its commands afresh the second time.
        queue.clear();
        packets.clear();
        done = false;
        failed = false;
        stopped = false;
        cmdInFlight = 0;
        retryCount = 0;
        buildCommand();
        started = true;
        int count = mgr.isBatchMode() ? Math.max(1, mgr.getMaxCmdInFlight()) : 1;
        for (int i = 0; i < count && !queue.isEmpty(); i++) pollCmdQueue();
    }

    @Override
    public void stop() {
        queue.clear();
        stopped = true;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public boolean isWaitingResp() {
        return started;
    }

    @Override
    public boolean isExpectedResp(int raceId, int raceType, byte[] packet) {
        return raceId == commandId && raceType == commandGroup && packet.length > 6;
    }

    @Override
    public void handleResp(int raceId, byte[] packet, int raceType) {
        status = packet[6];
        if (cmdInFlight > 0) cmdInFlight--;
        handleResponse(raceId, packet, status, packet.length);
    }

    @Override
    public boolean isRespStatusSuccess() {
        return status == 0;
    }

    @Override
    public boolean isErrorOccurred() {
        return failed;
    }

    @Override
    public FotaStageEnum getStageEnum() {
        return stage;
    }

    @Override
    public FotaErrorEnum getErrorEnum() {
        return errorCode != null ? errorCode : FotaErrorEnum.ERROR_STATUS;
    }

    @Override
    public String getErrorDetail() {
        return name + ": " + FotaErrorMessages.getMessage(getErrorEnum());
    }

    @Override
    public boolean isCompleted() {
        return done || getCompletedTaskCount() == packets.size();
    }

    @Override
    public int getCompletedTaskCount() {
        int answered = 0;
        for (RacePacket packet : packets.values()) {
            if (packet.getStatus() == PacketStatusEnum.Success) answered++;
        }
        return answered;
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
    public SKIP_TYPE getSkipScope() {
        return skipType;
    }

    @Override
    public LinkedList<FotaStage> getSkippedStages(SKIP_TYPE type) {
        return skipStages.get(type);
    }

    @Override
    public boolean isCmdQueueEmpty() {
        return queue.isEmpty();
    }

    @Override
    public int getCmdInFlight() {
        return cmdInFlight;
    }

    @Override
    public int getRespType() {
        return commandGroup;
    }

    @Override
    public void pollCmdQueue() {
        RacePacket packet = queue.poll();
        if (packet == null) return;
        cmdInFlight++;
        packet.setStatus(PacketStatusEnum.Sent);
        mgr.sendRaceCommand(packet);
        mgr.startRspTimer(timeoutMs + stageOffset);
    }

    /** Puts every sent command still unanswered back in front of the queue and sends again. */
    @Override
    public void prePoolCmdQueue() {
        retryCount++;
        List<RacePacket> resend = new ArrayList<>();
        for (RacePacket packet : packets.values()) {
            if (packet.getStatus() != PacketStatusEnum.Success && !queue.contains(packet)) resend.add(packet);
        }
        resend.addAll(queue);
        queue.clear();
        queue.addAll(resend);
        cmdInFlight = 0;
        pollCmdQueue();
    }

    @Override
    public boolean isRetryUpToLimit() {
        return !retryable || retryCount >= RETRY_LIMIT;
    }
}
