/*
 * Base behaviour for one update stage: the prepare hook fills a queue of RACE command packets, a
 * few are handed to the host scheduler at a time, and each is tracked until every response reports
 * success. start runs prepare, records the task total and calls prePoolCmdQueue. For each
 * scheduled task the scheduler calls getData, which takes one packet and starts the response
 * timer. Replies go through isExpectedResp and handleResp, and isRetryUpToLimit rebuilds the queue
 * for retries. Static fields hold state shared by every stage.
 */
package com.lorvevel.libfota1562.stage;

import android.util.Log;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaListenerMgr;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaErrorMessages;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.forTws.PartitionTableEntry;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblogger.LorvevelLogger;

import util.ByteUtils;
import utils.ChecksumUtils;

import partner.PacketDecoder;
import partner.PartnerPacket;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FotaStage implements ILorvevelFotaStage, HostScheduler.ScheduleTask {
    protected static final int MAX_BLOCK_SIZE = 4096;

    /**
     * Caps how many sends prePoolCmdQueue schedules at once; it is static, so setMaxParallelCmd
     * changes it for every stage.
     */
    private static int maxParallelCmd = 4;
    public static LinkedList<DataBlock> dataBlocks;

    private static int sendWindow;
    /**
     * Shared by all stages; FotaListenerMgr resets it to false whenever a single or dual action is
     * reported.
     */
    public static boolean cmdPending;

    public static int[] sentCounts = new int[2];
    public static int[] ackCounts = new int[2];
    public static int[] errorCounts = new int[2];
    public static int[] retryCounts = new int[2];

    protected long startTimeMillis;

    protected String stageName = "FotaStage";
    protected LorvevelLogger logger = LorvevelLogger.getInstance();

    protected FotaManager fotaData;
    protected FotaListenerMgr listenerMgr = FotaListenerMgr.getInstance();

    protected TxSchedulePriority priority = TxSchedulePriority.Low;

    private boolean stopped = false;

    protected byte status = (byte) 0xFF;
    protected int expectedCmdId = 0x0000;
    protected byte respType = (byte) 0x5B;

    protected int totalTaskCount = 0;
    protected int completedTaskCount = 0;
    protected ILorvevelFotaStage.SKIP_TYPE skipType = ILorvevelFotaStage.SKIP_TYPE.None;
    protected HashMap<ILorvevelFotaStage.SKIP_TYPE, LinkedList<FotaStage>> skipStages = new HashMap<SKIP_TYPE, LinkedList<FotaStage>>();

    protected boolean errorOccurred = false;

    protected FotaStageEnum stageEnum = FotaStageEnum.Unknown;
    protected FotaErrorEnum errorEnum = FotaErrorEnum.RESPONSE_TIMEOUT;
    protected String errorMsg = null;

    protected int TIMEOUT_MS = 6000; // default timeout is 6 seconds

    private boolean waitingResp = false;

    /**
     * cmdQueue holds packets still to send, and cmdPackets records every packet of the stage by
     * key in insertion order. isCompleted, reSendCmd and isRetryUpToLimit walk cmdPackets, and
     * updateCmdStatus looks up the entry keyed by stageName.
     */
    protected Queue<RacePacket> cmdQueue;
        //Command queue
    protected Map<String, RacePacket> cmdPackets;

    /**
     * When relayMode is set, replies are unwrapped with PacketDecoder and matched against relayCmd
     * and relayId instead of respType and expectedCmdId.
     */
    protected boolean relayMode = false;
    protected int relayId = 0x0D01;
    protected byte relayCmd = (byte) 0x5D;

    protected static final byte[] header = new byte[] {
            (byte) 0x00, (byte) 0x10, (byte)0x00, (byte) 0x00
    };

    public static LinkedHashMap<String, DataBlock> blockMap = null;

    public static LinkedHashMap<String, DataBlock> blockMapBackup = null;

    protected static PartitionTableEntry[] twsStages = null;
    public static boolean forceReset = false;

    /**
     * stageName takes the runtime subclass's simple name, so logs and the cmdPackets lookup in
     * updateCmdStatus both use the concrete stage's name.
     */
    public FotaStage(FotaManager mgrFotaData) {
        this.fotaData = mgrFotaData;

        this.cmdQueue = new ConcurrentLinkedQueue<RacePacket>();
        this.cmdPackets = new LinkedHashMap<>();

        respType = (byte) 0x5B;

        stageName = this.getClass().getSimpleName();
    }

    public static int getSendWindow() {
        return sendWindow;
    }

    public static int getMaxParallelCmd() {
        return maxParallelCmd;
    }

    public static int sentCmdCount = 0;

    /**
     * Adds one to the static sentCmdCount, which counts sends across all stages, and registers
     * this stage as a scheduler task; the packet itself is taken later, when the scheduler calls
     * getData.
     */
    private void sendPolledCmd() {
        sentCmdCount ++;

        logger.d(stageName, "poolCmdToSend gSentCmdCount = " + sentCmdCount);

        logger.d(stageName, "pollCmdQueue: sendToScheduler");
        fotaData.getHost().addTask(this);
    }

    /**
     * Sets the TX window param.
     *
     * @param sendWindow   the size of the window.
     */
    public static void setSendWindow(int sendWindow) {
        FotaStage.sendWindow = sendWindow;
    }

    /**
     * Sets the parallel TX param.
     *
     * @param maxParallelCmd   the number of max parallel commands.
     */
    public static void setMaxParallelCmd(int maxParallelCmd) {
        FotaStage.maxParallelCmd = maxParallelCmd;
    }

    @Override
    public PacketStatusEnum handleRespStatus(int readReq, byte[] readVal, byte dataStatus, int gap) {
        logger.d(stageName, "resp status: "+dataStatus);
        return handleResponse(readReq, readVal, dataStatus, gap);
    }

    @Override
    public PacketStatusEnum handleResponse(int readReq, byte[] readVal, byte dataStatus, int gap) {
        return onResponse(readReq, readVal, dataStatus, gap);
    }

    @Override
    public PacketStatusEnum onResponse(int readReq, byte[] readVal, byte dataStatus, int gap) {
        return updateCmdStatus(dataStatus);
    }

    @Override
    public FotaErrorEnum getErrorEnum() {
        return errorEnum;
    }

    @Override
    public void prepare() {
        sendRequest();
    }

    @Override
    public void sendRequest() {
        sendErasePackets();
    }

    @Override
    public void sendErasePackets() {

    }

    @Override
    public SKIP_TYPE getSkipType() {
        Log.d(stageName, "mSkipType:" + skipType.toString());
        return skipType;
    }

    @Override
    public FotaStageEnum getStageEnum() {
        return stageEnum;
    }

    @Override
    public String getErrorMessage() {
        // The message is looked up once and cached, so changing errorEnum after the first call
        // does not change the returned text.
        if (errorMsg == null)
            errorMsg = FotaErrorMessages.getErrorMessage(errorEnum);
        return errorMsg;
    }

    @Override
    public LinkedList<FotaStage> getSkipStages(SKIP_TYPE skipType) {
        return skipStages.get(skipType);
    }

    @Override
    public int getCompletedTaskCount() {
        return completedTaskCount;
    }

    @Override
    public byte[] getData() {
        logger.d(stageName, "getData()");
        // Hands out one packet per scheduler call and marks it Sent. When a reply is expected it
        // sets waitingResp and starts the timer with TIMEOUT_MS. Returns null once the queue is
        // empty.
        RacePacket packet = cmdQueue.poll();
        if (packet != null) {
            packet.setPacketStatusEnum(PacketStatusEnum.Sent);

            if(packet.isNeedResp()) {
                waitingResp = true;

                fotaData.startRspTimer(TIMEOUT_MS);
            }

            return packet.getRaw();
        }

        return null;
    }

    @Override
    public String getLockerKey() {
        return "LorvevelFOTA";
    }

    @Override
    public TxSchedulePriority getPriority() {
        return priority;
    }

    @Override
    public byte getRespType() {
        return respType;
    }

    @Override
    public byte getStatus() {
        return status;
    }

    @Override
    public int getTotalTaskCount() {
        return totalTaskCount;
    }

    @Override
    public boolean reSendCmd() {
        logger.d(stageName, "reSendCmd()");
        // Only Error packets are touched: each one below its limit gets its retry counter raised.
        // The scan stops at the first packet at the limit, after setting errorEnum to
        // ERROR_STATUS. Nothing is requeued, and the result is always false.
        for(RacePacket pkt : cmdPackets.values()) {
            if(pkt.getPacketStatusEnum() == PacketStatusEnum.Error) {
                if(pkt.isRetryUpperLimit()) {
                    errorEnum = FotaErrorEnum.ERROR_STATUS;

                    logger.d(stageName, "retry reach upper limit: "+pkt.getCmdName());
                    break;
                } else {
                    pkt.increaseRetryCounter();
                }
            }
        }

        return false;
    }

    @Override
    public byte handleResp(int readReq, byte[] readVal, int gap) {
        // A reply for another command id returns -4, the same value handleResp uses to mean keep
        // listening.
        if (readReq != expectedCmdId)
            return -4;

        logger.d(stageName, "Rx packet: " + ByteUtils.toHexString(readVal));

        byte dataStatus;
        if (relayMode) {
            readVal = PacketDecoder.getPayload(readVal);

            gap = PacketDecoder.getType(readVal);
            readReq = PacketDecoder.getCmdId(readVal);

            if (gap != relayCmd || readReq != relayId) {
                return -4;
            }
            dataStatus = PacketDecoder.getStatus(readVal);
        } else {
            // Outside relay mode the status is byte 6 of the raw reply, so readVal needs at least
            // 7 bytes.
            dataStatus = readVal[6];
        }

        status = dataStatus;

        PacketStatusEnum cmdStatus = handleRespStatus(readReq, readVal, status, gap);

        if (cmdStatus == PacketStatusEnum.Sent)
            return -4; //set to sent state to listen for other packets

        // These are the same three status values that updateCmdStatus treats as Success; each
        // success adds one to the completed count.
        if (status == -48 || status == -47 || status == 0x00) {
            completedTaskCount++;
        }

        return status;
    }

    public void addSkipStage(SKIP_TYPE skipType, FotaStage mgrFotaStage) {
        if (skipStages.containsKey(skipType)) {
            skipStages.get(skipType).add(mgrFotaStage);
        } else {
            LinkedList<FotaStage> list = new LinkedList<FotaStage>();
            list.add(mgrFotaStage);
            skipStages.put(skipType, list);
        }
    }

    @Override
    public boolean isCmdQueueEmpty() {
        return cmdQueue.isEmpty();
    }

    @Override
    public boolean isCompleted() {
        // Every recorded packet must be Success, so an empty cmdPackets counts as complete; the
        // elapsed time is logged each time this returns true.
        for (RacePacket packet : cmdPackets.values()) {
            if(packet.getPacketStatusEnum() != PacketStatusEnum.Success)
                return false;
        }

        logElapsed();

        return true;
    }

    @Override
    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    @Override
    public boolean isExpectedResp(int gap, int readReq, byte[] readVal) {
        // In relay mode at least 9 bytes must be present and the outer command id must be 0x0D01
        // before the inner packet is decoded; gap is not checked on this path.
        if (relayMode) {
            logger.d(stageName, "is relay");

            if (readVal.length < 9)
                return false;

            int relayIdEx = PacketDecoder.getCmdId(readVal);
            if (relayIdEx != 0x0D01)
                return false;

            byte[] relayPacket = PacketDecoder.getPayload(readVal);

            byte cmd = PacketDecoder.getType(relayPacket);
            readReq = PacketDecoder.getCmdId(relayPacket);
            if(cmd != relayCmd || readReq != relayId)
                return false;
        } else {
            if (gap != respType || readReq != expectedCmdId)
                return false;
        }
        return true;
    }

    @Override
    public boolean isRetryUpToLimit() {
        // Rebuilds cmdQueue from cmdPackets in insertion order. A packet at its retry limit ends
        // the scan with true, so only the packets before it are requeued. Sent or Error packets go
        // back to NotSend with one more retry, and every packet not yet Success is queued again.
        // Example: A Success, B Error and C NotSend give a queue of B then C, with B's retry count
        // raised.
        cmdQueue.clear();
        for (RacePacket packet : cmdPackets.values()) {
            if(packet.isRetryUpperLimit()) {
                //Has already reach max retry

                logger.d(stageName, "retry reach upper limit: "+packet.getCmdName());

                return true;
            } else if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                if(packet.getPacketStatusEnum() == PacketStatusEnum.Sent || packet.getPacketStatusEnum() == PacketStatusEnum.Error) {
                    logger.d(stageName, "retry cmd: "+packet.getCmdName());
                    packet.increaseRetryCounter();
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }

                cmdQueue.offer(packet);
            }
        }

        return false;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public boolean isWaitingResp() {
        return waitingResp;
    }

    protected RacePacket createPacketCmd(RacePacket fotaPacket) {
        return new PartnerPacket(fotaData.getFileSystemInfo(), fotaPacket);
    }

    protected RacePacket createRelayPacket(byte[] data) {
        // The payload is the first two bytes of data followed by the short 1000 from
        // ByteUtils.shortToBytes, so data needs at least two bytes.
        RacePacket packet = new RacePacket((byte) 0x5A, 0x0A00);
        byte[] tmp = ByteUtils.shortToBytes((short) 1000);
        packet.setPayload(new byte[] {data[0], data[1], tmp[0], tmp[1]});
        return packet;
    }

    /** The next command to send, left in the queue. */
    public RacePacket getFirstCmd() {
        return cmdQueue.peek();
    }

    protected void logElapsed() {
        long endTime = System.currentTimeMillis();
        logger.d(stageName, "time elapsed: "+(endTime-startTimeMillis));
    }

    protected void onCmdSent(RacePacket sentPacket) {

    }

    protected void onCmdError(RacePacket errorPacket, String msg) {

    }

    @Override
    public void pollCmdQueue() {
        logger.d(stageName, "pollCmdQueue mCmdPacketQueue.size() = " + cmdQueue.size());

        if (cmdQueue.size() == 0) {
            return;
        }

        sendPolledCmd();

    }

    @Override
    public void prePoolCmdQueue() {
        int size = cmdQueue.size();
        if (size == 0) {
            return;
        }

        logger.d(stageName, "cmdQueueSize = " + size);
        // With two or more packets queued, this schedules enough sends to reach min(size,
        // maxParallelCmd), counting those already in sentCmdCount. If that many are already out,
        // it only restarts the default response timer. Example: 10 queued, limit 4 and
        // sentCmdCount 1 schedule three more.
        if (size >= 2) {
            int prePollSize = FotaStage.getMaxParallelCmd();
            logger.d(stageName, "PrePollSize = " + prePollSize);
            logger.d(stageName, "gSentCmdCount = " + sentCmdCount);
            int expectedSendCount = Math.min(size, prePollSize);
            if (expectedSendCount <= sentCmdCount) {
                fotaData.startDefaultRspTimer();
            } else {
                for(int i = sentCmdCount; i < expectedSendCount; i++) {
                    sendPolledCmd();
                }
            }
        } else {
            sendPolledCmd();
        }
    }

    /**
     * starts the process.
     */
    @Override
    public void start() {
        // A stopped stage never restarts, because this returns before prepare runs.
        if (stopped) {
            Log.d(stageName, "mIsStopped == true");
            return;
        }

        startTimeMillis = System.currentTimeMillis();

        prepare();

        totalTaskCount = cmdQueue.size();
        Log.d(stageName, "mInitQueueSize: " + totalTaskCount);

        prePoolCmdQueue();
    }

    /**
     * stops the process.
     */
    @Override
    public void stop() {
        // Only the pending queue is cleared; cmdPackets keeps its entries and their statuses.
        if (cmdQueue != null)
            cmdQueue.clear();
        stopped = true;
    }

    protected PacketStatusEnum updateCmdStatus(byte dataStatus) {
        // Stages that do not key cmdPackets by stageName get NotSend back. Status 0, -48 or -47
        // marks the packet Success; any other value marks it Error.
        RacePacket packet = cmdPackets.get(stageName);
        if (packet == null)
            return PacketStatusEnum.NotSend;

        packet.setPacketStatusEnum((dataStatus == -48 || dataStatus == -47 || dataStatus == 0x00) ? PacketStatusEnum.Success : PacketStatusEnum.Error);

        return packet.getPacketStatusEnum();
    }

    public class DataBlock {
        static final int MAX_SIZE = 4096;
        public byte[] header;
        public byte[] data;
        public byte[] checksum;
        public int size;

        public boolean ready;
        public boolean acked;

        public DataBlock(byte[] hdr, byte[] data, int len) {
            // An oversized block returns early, leaving header, data and checksum null, size 0 and
            // ready false.
            if (len > MAX_SIZE) {
                return;
            }

            this.header = new byte[4];
            this.data = new byte[len];
            this.size = len;
            this.ready = true;
            this.acked = false;

            // hdr, when given, needs at least 4 bytes; when it is null the header stays
            // zero-filled.
            if(hdr != null){
                System.arraycopy(hdr, 0 , this.header, 0, 4);
            }

            // With null data the block keeps a zero-filled array of len bytes and no checksum.
            // Otherwise data must hold at least len bytes, and the checksum covers exactly the
            // copied bytes.
            if (data != null) {
                System.arraycopy(data, 0, this.data, 0, len);
                checksum = ChecksumUtils.calculate(this.data);
            }

        }

    }

}
