/*
 * Base of the AB158x MMI stages run by libmmi158x's MmiManager, on the pattern of the libmmi
 * stages: start lets the subclass build its packets (sendRequest puts them in sendQueue and
 * sentPackets under stageName), writes them to the manager's host and arms its response timer. A
 * reply matches by cmdId and cmdSubId (its type); for a relay stage the outer 0x0D01 reply must
 * carry the inner relayCmdId/relaySubId, and onResponse gets the inner frame. The stage succeeded
 * when every sent packet is marked Success; doRetry resends the others until their retry limit.
 * Replies reach the listeners through the shared MmiListenerManager.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.MmiListenerManager;
import com.lorvevel.libmmi158x.MmiManager;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import partner.PartnerEntry;

public abstract class MmiStage {
    /** Whether the agent is the right bud (MmiManager.setDebugEnabled); the key map stages pick their side's keys by it. */
    public static boolean debugEnabled;

    protected String stageName = getClass().getSimpleName();
    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected MmiManager manager;
    protected MmiListenerManager listener;
    protected Queue<RacePacket> sendQueue = new ConcurrentLinkedQueue<>();
    protected Map<String, RacePacket> sentPackets = new LinkedHashMap<>();
    /** Defaults to the NV read command: stages that build with createPacket and set no id read an NV key. */
    protected int cmdId = 0x0A00;
    protected byte cmdSubId = 0x5B;
    protected boolean relay;
    protected int relayCmdId;
    protected byte relaySubId = 0x5B;
    protected boolean finished;
    protected int resultCode = -1;
    protected boolean stopWhenFail;

    private boolean waitingResp;

    public MmiStage(MmiManager manager) {
        this.manager = manager;
        this.listener = manager.listenerMgr;
    }

    public abstract void sendRequest();

    public abstract void onResponse(int cmdId, byte[] packet, byte status, int result);

    protected RacePacket createPacket(byte[] payload) {
        return new RacePacket((byte) 0x5A, cmdId, payload);
    }

    /** Wraps a command for the partner: 0x0D01 with the partner's (type, id), then the inner frame flagged 0x10. */
    protected RacePacket wrapRelay(RacePacket packet) {
        PartnerEntry partner = manager.getPartner();
        byte[] inner = packet.getRaw();
        byte[] payload = new byte[inner.length + 2];
        payload[0] = partner == null ? 5 : partner.type;
        payload[1] = partner == null ? 0 : partner.value;
        System.arraycopy(inner, 0, payload, 2, inner.length);
        payload[2] |= 0x10;
        return new RacePacket((byte) 0x5A, 0x0D01, payload);
    }

    public void start() {
        sendQueue.clear();
        sentPackets.clear();
        finished = false;
        sendRequest();
        transmit();
    }

    /** Leaves the stage: it waits for no further reply. */
    public void stop() {
        waitingResp = false;
    }

    private void transmit() {
        waitingResp = true;
        RacePacket packet;
        while ((packet = sendQueue.poll()) != null) {
            packet.setPacketStatus(PacketStatusEnum.Sent);
            manager.getHost().sendData(packet.getRaw());
        }
        manager.startRspTimer();
    }

    public boolean isWaitingResp() {
        return waitingResp;
    }

    public boolean isExpectedResp(int raceId, byte raceType, byte[] packet) {
        if (raceId != cmdId || raceType != cmdSubId) {
            return false;
        }
        if (!relay) {
            return true;
        }
        return packet.length >= 14 && packet[9] == relaySubId
                && ((packet[12] & 0xFF) | (packet[13] & 0xFF) << 8) == relayCmdId;
    }

    public void handleResp(int raceId, byte[] packet, byte raceType) {
        if (relay) {
            byte[] inner = Arrays.copyOfRange(packet, 8, packet.length);
            onResponse(relayCmdId, inner, statusOf(relayCmdId, inner), inner[1]);
        } else {
            onResponse(raceId, packet, statusOf(raceId, packet), raceType);
        }
    }

    /** The status byte follows the 2-byte module id for 0x0900/0x0901 replies, else it is byte 6. */
    static byte statusOf(int raceId, byte[] packet) {
        int index = raceId == 0x0900 || raceId == 0x0901 ? 8 : 6;
        return packet.length > index ? packet[index] : 0;
    }

    public boolean isRespStatusSuccess() {
        if (finished) {
            return true;
        }
        for (RacePacket packet : sentPackets.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    public boolean doRetry() {
        for (RacePacket packet : sentPackets.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success && packet.isRetryUpperLimit()) {
                return false;
            }
        }
        for (RacePacket packet : sentPackets.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                packet.increaseRetryCounter();
                sendQueue.offer(packet);
            }
        }
        transmit();
        return true;
    }

    public boolean isStopWhenFail() {
        return stopWhenFail;
    }

    public String getSimpleName() {
        return stageName;
    }
}
