/*
 * Base dump stage that queues RACE packets, hands itself to the host scheduler as a task, and
 * tracks the status of each response. start() calls the subclass prepare() to fill cmdQueue and
 * cmdPackets, records the queue size, then registers the stage with the host one or more times.
 * The host pulls raw bytes through getData(), and handleResp() parses the status, calls
 * onResponse(), releases the host lock and sets respSuccess. On failure, isRetryUpToLimit()
 * requeues unfinished packets and doRetry() polls again, while stop() clears the queue and blocks
 * any later start().
 */
package com.lorvevel.liblogdump.stage;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblogdump.DumpListenerManager;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogger.LorvevelLogger;

import codec.PacketDecoder;
import util.ByteUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BaseDumpStage implements DumpStage, HostScheduler.ScheduleTask {

    protected String simpleName = "DumpStage";
    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected DumpManager controller;
    protected DumpListenerManager dumper = DumpListenerManager.getInstance();

    protected Queue<RacePacket> cmdQueue;
    protected Map<String, RacePacket> cmdPackets;

    protected boolean paused = false;
    private boolean stopped = false;

    /**
     * Static, so every stage shares it; pollCmdQueue() sleeps this many milliseconds on the
     * calling thread before registering with the host.
     */
    private static int pollDelay = 0; // unit: ms
    /**
     * Number of times prePoolCmdQueue() adds the stage to the host when two or more packets are
     * queued, whatever the actual packet count.
     */
    private static int prePollCount = 4;

    protected int counter = 0;

    protected byte statusCode = (byte) 0xFF;
    protected int cmdId = 0;
    protected byte respType = (byte) 0x5B;

    /**
     * Volatile so that a value written in handleResp() is seen by a thread reading
     * isRespStatusSuccess().
     */
    protected volatile boolean respSuccess;
    private int totalTaskCount = 0;
    private int completedTaskCount = 0;

    protected boolean errorOccurred = false;
    protected boolean stopWhenFail = false;
    protected int retryCount = 0;
    protected int retryLimit = 0;
    protected String errorReason = "Unknown";

    protected TxSchedulePriority priority = TxSchedulePriority.High;
    protected boolean encrypted = false;
    /**
     * This field and expectedRespCode are consulted only when encrypted is true; a decoded
     * response must match both or it is dropped.
     */
    protected int respCmdId = 3329;
    protected byte expectedRespCode = (byte) 93;

    public BaseDumpStage(DumpManager controller) {
        this.controller = controller;
        this.cmdQueue = new ConcurrentLinkedQueue<>();
        this.cmdPackets = new LinkedHashMap<>();
        respType = (byte) 0x5B;
        simpleName = this.getClass().getSimpleName();
    }

    static public int getPollDelay() {
        return pollDelay;
    }

    static public int getPrePollCount() {
        return prePollCount;
    }

    /**
     * Each call queues this stage as one task on the host scheduler, which later pulls one packet
     * per task through getData().
     */
    private void notifyController() {
        controller.getHost().addTask(this);
    }

    /**
     * Hook for subclasses to fill cmdQueue and cmdPackets; called by start() and by doRetry() when
     * the queue is empty.
     */
    protected void prepare() {
    }

    public static void setPollDelay(int pollDelay) {
        BaseDumpStage.pollDelay = pollDelay;
    }

    public static void setPrePollCount(int prePollCount) {
        BaseDumpStage.prePollCount = prePollCount;
    }

    protected void onResponse(int cmdId, byte[] packet, byte status, int respType) {
    }

    /**
     * The payload is the first two bytes of params followed by the two bytes of the short 1000, so
     * params needs at least two bytes.
     */
    protected RacePacket buildPacket(byte[] params) {
        RacePacket packet = new RacePacket((byte) 0, (byte) 90, cmdId);
        byte[] blockSizeB = ByteUtils.shortToBytes((short) 1000);
        byte[] prarmTmp = {params[0], params[1], blockSizeB[0], blockSizeB[1]};
        packet.setPayload(prarmTmp);
        return packet;
    }

    @Override
    public boolean doRetry() {
        boolean isSendRetry = true;
        retryCount++;
        // With retryLimit 0 the first call makes retryCount 1 and returns false; with retryLimit 2
        // the first two calls retry and the third returns false.
        if (retryCount > retryLimit) {
            isSendRetry = false;
            return isSendRetry;
        }
        // re-prepare cmd queue for send retry
        if (isCmdQueueEmpty()) {
            prepare();
        }
        logger.d(simpleName, "start to retry");
        // pollCmdQueue() runs on the main looper, so its optional sleep happens there and
        // doRetry() returns without waiting.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                pollCmdQueue();
            }
        });
        return isSendRetry;
    }

    @Override
    public int getCompletedTaskCount() {
        return completedTaskCount;
    }

    @Override
    public byte[] getData() {
        // Removes one packet per call and returns null once the queue is empty; a response timeout
        // is scheduled only for packets that expect a response.
        RacePacket packet = cmdQueue.poll();
        if (packet != null) {
            if (packet.isNeedResp()) {
                controller.scheduleRespTimeout();
            }

            return packet.getRaw();
        }
        return null;
    }

    @Override
    public String getErrorReason() {
        return errorReason;
    }

    @Override
    public String getLockerKey() {
        return "LorvevelMMI";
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
    public String getSimpleName() {
        return simpleName;
    }

    @Override
    public byte getStatus() {
        return statusCode;
    }

    @Override
    public int getTotalTaskCount() {
        return totalTaskCount;
    }

    @Override
    public void handleResp(int rCmdId, byte[] packet, int rRespType) {
        // Responses for other command ids are dropped before any state changes.
        if (rCmdId != cmdId)
            return;
        logger.d(simpleName, "Rx packet: " + ByteUtils.bytesToHexString(packet));
        respSuccess = false;
        byte status = 0;
        if (encrypted) {
            // The decoded packet replaces the raw one, and the response type and id are read again
            // from it; on a mismatch the method returns with respSuccess already false and
            // statusCode unchanged.
            packet = PacketDecoder.decode(packet);
            rRespType = PacketDecoder.getRespType(packet);
            rCmdId = PacketDecoder.getCmdId(packet);
            if (rRespType != expectedRespCode || rCmdId != respCmdId)
                return;
            status = PacketDecoder.getStatus(rCmdId, packet);
        } else {

            // The status byte sits at offset 8 for these two command ids and at offset 6 for all
            // others.
            if (rCmdId == 2304 || rCmdId == 2305) {
                status = packet[8];
            } else {
                status = packet[6];
            }
        }
        statusCode = status;

        if (rCmdId == cmdId || rRespType == respType) {
            // onResponse() runs before the success check, so a subclass may overwrite statusCode;
            // for example, ReadPageStage sets it to 1 on an address mismatch, and the check below
            // then reports failure and leaves completedTaskCount unchanged.
            onResponse(rCmdId, packet, statusCode, rRespType);

            // The host lock is released for every matched response, whether its status succeeded
            // or failed.
            controller.getHost().unlock(getLockerKey());
            if (statusCode == 0) {
                respSuccess = true;
                completedTaskCount++;
            }else {
                respSuccess = false;
            }
            logger.d(simpleName, "mStatusCode =" + statusCode);
            logger.d(simpleName, "mIsRespSuccess =" + respSuccess);
        }
    }

    @Override
    public boolean isCmdQueueEmpty() {
        return cmdQueue.isEmpty();
    }

    @Override
    public boolean isCompleted() {
        // Walks the packets while they succeed, but always reports the stage as not completed.
        Iterator<RacePacket> iterator = cmdPackets.values().iterator();
        while (iterator.hasNext() && iterator.next().getPacketStatusEnum() == PacketStatusEnum.Success) {
        }
        return false;
    }

    @Override
    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    @Override
    public boolean isExpectedResp(int id, int type, byte[] packet) {
        // For type 93, a match needs only the command id; any other type must equal respType and
        // the id must equal cmdId, and packet is never read.
        if (type == 93) {
            if (id == cmdId)
                return true;
            else
                return false;
        } else {
            if (type == respType && id == cmdId)
                return true;
            else
                return false;
        }
    }

    @Override
    public boolean isRespStatusSuccess() {
        return respSuccess;
    }

    @Override
    public boolean isRetryUpToLimit() {
        // Rebuilds the queue from cmdPackets in insertion order; on the first packet at its retry
        // upper limit it returns true, leaving any packets already requeued in the queue.
        cmdQueue.clear();
        for (RacePacket packet : cmdPackets.values()) {
            if (packet.isRetryUpperLimit()) {
                logger.d(simpleName, "retry reach upper limit: " + packet.toLogString());
                return true;
            }

            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                // Sent or Error packets get their retry count raised and are reset to NotSend;
                // other non-success packets are requeued as they are, and successful ones are
                // skipped.
                if (packet.getPacketStatusEnum() == PacketStatusEnum.Sent || packet.getPacketStatusEnum() == PacketStatusEnum.Error) {
                    logger.d(simpleName, "retry cmd: " + packet.toLogString());
                    packet.increaseRetryCount();
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
                cmdQueue.offer(packet);
            }
        }
        return false;
    }

    @Override
    public boolean isStopWhenFail() {
        return stopWhenFail;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void pollCmdQueue() {
        logger.d(simpleName, " pollCmdQueue mCmdPacketQueue.size() = " + cmdQueue.size());
        // Does nothing when the queue is empty.
        if (cmdQueue.size() != 0) {
            if (getPollDelay() > 0) {
                try {
                    // Blocks the calling thread, and an interruption is only logged before the
                    // stage is still registered.
                    Thread.sleep(getPollDelay());
                } catch (Exception e) {
                    logger.e(e);
                }
            }
            notifyController();
        }
    }

    @Override
    public void prePoolCmdQueue() {
        if (cmdQueue.size() != 0) {
            // With three queued packets and the default count, the stage is added four times; a
            // single packet adds it once.
            if (cmdQueue.size() >= 2) {
                logger.d(simpleName, " PrePollSize = " + getPrePollCount());
                for (int i = 0; i < getPrePollCount(); i++) {
                    notifyController();
                }
            } else {
                notifyController();
            }
        }
    }

    @Override
    public void start() {
        // stop() sets this flag and nothing shown clears it, so a stopped stage never starts
        // again.
        if (isStopped())
            return;
        prepare();
        // Snapshot taken right after prepare(); for a stage that queues one packet this is 1.
        totalTaskCount = cmdQueue.size();
        logger.d(simpleName, "mInitQueueSize: " + totalTaskCount);
        prePoolCmdQueue();
    }

    @Override
    public void stop() {
        if (cmdQueue != null) {
            cmdQueue.clear();
        }
        stopped = true;
    }
}
