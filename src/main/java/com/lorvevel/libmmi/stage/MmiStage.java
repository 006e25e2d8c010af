/*
 * Base of the libmmi stages: one request/response step run by MmiManager. start clears what an
 * earlier run left, lets the subclass build its packets (sendRequest puts them in packetQueue and
 * packetMap under tag), writes them to the manager's host and arms the manager's response timer.
 * isExpectedResp matches a reply by command id and type; for a relay stage the outer 0x0D01 reply
 * must carry the inner relayCommandId/relayResponseType, and handleResp hands the inner frame to
 * onResponse with the reply's status byte. The stage succeeded when it set success or every packet
 * in packetMap is marked Success; doRetry resends the packets that are not, until their retry
 * counter reaches its limit.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.MmiListenerManager;
import com.lorvevel.libmmi.MmiManager;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class MmiStage {
    protected String tag = getClass().getSimpleName();
    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected MmiManager manager;
    protected MmiListenerManager listenerManager = MmiListenerManager.getInstance();

    protected Queue<RacePacket> packetQueue = new ConcurrentLinkedQueue<>();
    protected Map<String, RacePacket> packetMap = new LinkedHashMap<>();

    /** Defaults to the NV read command: stages that build with createPacket and set no id read an NV key. */
    protected int raceCommandId = 0x0A00;
    protected byte expectedCode = 0x5B;
    protected boolean relay;
    protected int relayCommandId;
    protected byte relayResponseType = 0x5B;

    protected boolean success;
    protected int resultCode = -1;
    protected boolean customPayload;
    protected boolean ackOnly;
    protected boolean stopWhenFail;
    protected boolean customized;
    protected int priority;
    protected int retryCount;
    protected int timeout;

    /** Set by CheckAgentChannelStage: the agent is the bud on the channel the key maps call right. */
    public static boolean agentChannelOpen;

    private boolean waitingResp;

    public MmiStage(MmiManager manager) {
        this.manager = manager;
    }

    public abstract void sendRequest();

    public abstract void onResponse(int raceId, byte[] packet, byte status, int raceType);

    protected RacePacket createPacket(byte[] payload) {
        return new RacePacket((byte) 0x5A, raceCommandId, payload);
    }

    protected void sendPacket(RacePacket packet) {
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Wraps a command for the partner: 0x0D01 with the partner's (type, id) pair, then the inner
     * frame with the relay flag 0x10 in its first byte.
     */
    protected RacePacket toRelayPacket(RacePacket packet) {
        partner.PartnerEntry partnerEntry = manager.getPartnerInfo();
        byte[] inner = packet.getRaw();
        byte[] payload = new byte[inner.length + 2];
        payload[0] = partnerEntry == null ? 5 : partnerEntry.type;
        payload[1] = partnerEntry == null ? 0 : partnerEntry.value;
        System.arraycopy(inner, 0, payload, 2, inner.length);
        payload[2] |= 0x10;
        return new RacePacket((byte) 0x5A, 0x0D01, payload);
    }

    public void start() {
        packetQueue.clear();
        packetMap.clear();
        success = false;
        sendRequest();
        transmit();
    }

    private void transmit() {
        waitingResp = true;
        RacePacket packet;
        while ((packet = packetQueue.poll()) != null) {
            packet.setPacketStatus(PacketStatusEnum.Sent);
            manager.getHost().sendData(packet.getRaw());
        }
        manager.startRspTimer();
    }

    public boolean isWaitingResp() {
        return waitingResp;
    }

    public boolean isExpectedResp(int raceId, byte raceType, byte[] packet) {
        if (raceId != raceCommandId || raceType != expectedCode) {
            return false;
        }
        if (!relay) {
            return true;
        }
        return packet.length >= 14 && packet[9] == relayResponseType
                && ((packet[12] & 0xFF) | (packet[13] & 0xFF) << 8) == relayCommandId;
    }

    public void handleResp(int raceId, byte[] packet, byte raceType) {
        if (relay) {
            byte[] inner = Arrays.copyOfRange(packet, 8, packet.length);
            onResponse(relayCommandId, inner, statusOf(relayCommandId, inner), inner[1]);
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
        if (success) {
            return true;
        }
        for (RacePacket packet : packetMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    /** Resends the packets not yet answered with success; false once one reached its retry limit. */
    public boolean doRetry() {
        for (RacePacket packet : packetMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success && packet.isRetryUpperLimit()) {
                return false;
            }
        }
        for (RacePacket packet : packetMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                packet.increaseRetryCounter();
                packetQueue.offer(packet);
            }
        }
        retryCount++;
        logger.d(tag, "retry " + retryCount);
        transmit();
        return true;
    }

    public boolean isStopWhenFail() {
        return stopWhenFail;
    }

    public boolean isCustomized() {
        return customized;
    }

    public String getSimpleName() {
        return tag;
    }
}
