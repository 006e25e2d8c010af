/*
 * Base of the libanc stages run by AncController, on the same pattern as the MMI stages: start
 * lets the subclass build its packets (buildPacket puts them in outgoingQueue and pendingPackets
 * under tag), writes them to the host and arms the controller's response timer. A reply matches by
 * commandId and expectedResponse; for a relay stage the outer 0x0D01 reply must carry the inner
 * relayCommandId/relayExpectedResponse, and onResponse gets the inner frame. The stage succeeded
 * when every pending packet is marked Success; doRetry resends the others until their retry limit.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.AncController;
import com.lorvevel.libanc.AncStageListener;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AncStage {
    /** True when the agent is the right bud, so it takes the right coefficients (AncController.startAncUserTrigger). */
    public static boolean leftFirst;

    protected String tag = getClass().getSimpleName();
    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected AncStageListener listener = AncStageListener.getInstance();
    protected AncController.ResponseTimer timer;
    protected final AncController ancController;
    protected Queue<RacePacket> outgoingQueue = new ConcurrentLinkedQueue<>();
    protected Map<String, RacePacket> pendingPackets = new LinkedHashMap<>();
    protected int commandId;
    protected int expectedResponse = 0x5B;
    protected int relayCommandId;
    protected int relayExpectedResponse = 0x5B;
    protected boolean isRelay;
    protected int ancType;
    protected boolean success;
    protected int resultCode = -1;

    private boolean waitingResp;

    public AncStage(AncController controller) {
        ancController = controller;
        timer = controller.stageTimer;
    }

    public abstract void buildPacket();

    public abstract void onResponse(int cmdId, byte[] params, byte status, int id);

    protected RacePacket toRelayPacket(RacePacket packet) {
        return ancController.toRelayPacket(packet);
    }

    public void start() {
        outgoingQueue.clear();
        pendingPackets.clear();
        success = false;
        buildPacket();
        transmit();
    }

    private void transmit() {
        waitingResp = true;
        RacePacket packet;
        while ((packet = outgoingQueue.poll()) != null) {
            packet.setPacketStatus(PacketStatusEnum.Sent);
            ancController.sendPacket(packet);
        }
        ancController.startRspTimer();
    }

    public boolean isWaitingResp() {
        return waitingResp;
    }

    public synchronized boolean isExpectedResp(int commandId, int type, byte[] params) {
        if (commandId != this.commandId || type != (byte) expectedResponse) {
            return false;
        }
        if (!isRelay || commandId != 0x0D01) {
            return true;
        }
        return params.length >= 14 && params[9] == (byte) relayExpectedResponse
                && ((params[12] & 0xFF) | (params[13] & 0xFF) << 8) == relayCommandId;
    }

    public void handleResp(int commandId, byte[] params, int type) {
        if (isRelay && commandId == 0x0D01) {
            byte[] inner = Arrays.copyOfRange(params, 8, params.length);
            onResponse(relayCommandId, inner, inner.length > 6 ? inner[6] : 0, inner[1]);
        } else {
            onResponse(commandId, params, params.length > 6 ? params[6] : 0, type);
        }
    }

    public boolean isRespStatusSuccess() {
        if (success) {
            return true;
        }
        for (RacePacket packet : pendingPackets.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    public boolean doRetry() {
        for (RacePacket packet : pendingPackets.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success && packet.isRetryUpperLimit()) {
                return false;
            }
        }
        for (RacePacket packet : pendingPackets.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                packet.increaseRetryCounter();
                outgoingQueue.offer(packet);
            }
        }
        transmit();
        return true;
    }

    public String getSimpleName() {
        return tag;
    }
}
