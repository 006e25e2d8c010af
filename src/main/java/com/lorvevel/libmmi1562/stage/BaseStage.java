/*
 * Base of the AB1562 MMI stages run by MmiDevice, on the same pattern as the libmmi stages: start
 * lets the subclass build its packets (buildPacket puts them in sendQueue and packetMap under
 * stageName), writes them to the device's host and arms the device's response timer. A reply
 * matches by expectedId and packetType; for a relay stage the outer 0x0D01 reply must carry the
 * inner relayId/relayType, and handleResponse gets the inner frame. The stage succeeded when it
 * set done or every packet in packetMap is marked Success; doRetry resends the others until their
 * retry limit. Replies go to the callbacks through listener, the shared DeviceModeState.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1562.DeviceModeState;
import com.lorvevel.libmmi1562.MmiDevice;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import partner.PartnerEntry;

public abstract class BaseStage {
    /** Whether the agent is the right bud; the key-action stages pick their side's keys by it. */
    protected static boolean debugFlag;

    protected String stageName = getClass().getSimpleName();
    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected MmiDevice device;
    protected DeviceModeState listener = DeviceModeState.getInstance();
    protected Queue<RacePacket> sendQueue = new ConcurrentLinkedQueue<>();
    protected Map<String, RacePacket> packetMap = new LinkedHashMap<>();
    /** Defaults to the NV read command: stages that build with createPacket and set no id read an NV key. */
    protected int expectedId = 0x0A00;
    protected int packetType = 0x5B;
    protected boolean relay;
    protected int relayId;
    protected int relayType = 0x5B;
    protected boolean done;
    protected int status = -1;
    protected boolean stopWhenFail;

    private boolean waitingResp;

    public BaseStage(MmiDevice device) {
        this.device = device;
    }

    public abstract void buildPacket();

    /** By default a reply with status 0 marks the stage's packet Success. */
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {
        RacePacket packet = packetMap.get(stageName);
        if (packet != null) {
            packet.setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
        }
    }

    protected RacePacket createPacket(byte[] payload) {
        return new RacePacket((byte) 0x5A, expectedId, payload);
    }

    protected void sendPacket(RacePacket packet) {
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }

    /** Wraps a command for the partner: 0x0D01 with the partner's (type, id), then the inner frame flagged 0x10. */
    protected RacePacket wrapRelay(RacePacket packet) {
        PartnerEntry partner = device.getPartner();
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
        packetMap.clear();
        done = false;
        buildPacket();
        transmit();
    }

    private void transmit() {
        waitingResp = true;
        RacePacket packet;
        while ((packet = sendQueue.poll()) != null) {
            packet.setPacketStatus(PacketStatusEnum.Sent);
            device.sendRawPacket(packet.getRaw());
        }
        device.startRspTimer();
    }

    public boolean isWaitingResp() {
        return waitingResp;
    }

    public boolean isExpectedResp(int cmdId, int packetType, byte[] payload) {
        if (cmdId != expectedId || packetType != (byte) this.packetType) {
            return false;
        }
        if (!relay) {
            return true;
        }
        return payload.length >= 14 && payload[9] == (byte) relayType
                && ((payload[12] & 0xFF) | (payload[13] & 0xFF) << 8) == relayId;
    }

    public void handleResp(int cmdId, byte[] packet, int packetType) {
        if (relay) {
            byte[] inner = Arrays.copyOfRange(packet, 8, packet.length);
            handleResponse(relayId, inner, statusOf(relayId, inner), inner[1]);
        } else {
            handleResponse(cmdId, packet, statusOf(cmdId, packet), packetType);
        }
    }

    /** The status byte follows the 2-byte module id for 0x0900/0x0901 replies, else it is byte 6. */
    static byte statusOf(int cmdId, byte[] packet) {
        int index = cmdId == 0x0900 || cmdId == 0x0901 ? 8 : 6;
        return packet.length > index ? packet[index] : 0;
    }

    public boolean isRespStatusSuccess() {
        if (done) {
            return true;
        }
        for (RacePacket packet : packetMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    public boolean doRetry() {
        for (RacePacket packet : packetMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success && packet.isRetryUpperLimit()) {
                return false;
            }
        }
        for (RacePacket packet : packetMap.values()) {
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
