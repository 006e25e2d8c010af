/*
 * Sends command 0x0A03 with a two-byte NV key id and records the outcome on the stored packet.
 * sendRequest builds the packet but routes it through the overridable sendPacket, so a relay
 * subclass can wrap it before it is queued. Both constructors share initParams, so the ids are
 * always set before the optional timeout.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class NvKeyReclaimStage extends MmiStage {

    /**
     * Key id sent as the whole request payload.
     */
    private short nvKeyId;

    public NvKeyReclaimStage(MmiManager manager, short nvKeyId) {
        super(manager);
        initParams(nvKeyId);
    }

    public NvKeyReclaimStage(MmiManager manager, short nvKeyId, int timeout) {
        super(manager);
        initParams(nvKeyId);
        // Assigned after initParams, so the caller's value is the one the stage keeps.
        this.timeout = timeout;
    }

    @Override
    public void sendRequest() {
        byte[] data = ByteUtils.toBytes(nvKeyId);
        RacePacket packet = new RacePacket((byte) 0x5a, 0x0A03);
        packet.setPayload(data);
        // Dispatched through sendPacket rather than queued directly; NvKeyReclaimRelayStage
        // overrides it to queue a relay-wrapped packet instead.
        sendPacket(packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        // The command id is not checked, so any response delivered here updates the packet stored
        // under tag.
        logger.d(tag, "RACE_NVKEY_RECLAIM resp status: " + status);
        RacePacket packet = packetMap.get(tag);
        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);
            resultCode = 0;
        }
        else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    @Override
    protected void sendPacket(RacePacket packet) {
        packetQueue.offer(packet);
        // Stored under tag so onResponse can retrieve it; sending again replaces the previous
        // entry.
        packetMap.put(tag, packet);
    }

    void initParams(short nvKeyId) {
        raceCommandId = 0x0A03;
        expectedCode = 0x5B;
        this.nvKeyId = nvKeyId;
        ackOnly = true;
    }
}
