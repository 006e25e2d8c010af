/*
 * Forwards a packet the caller built. The constructor splits the raw bytes into a header id, a
 * sub-command and a payload. buildPacket rebuilds a RacePacket from those parts and queues it.
 * handleResponse passes a matching reply's bytes straight to the listener.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

import util.ByteUtils;

/**
 * Raw packet pass through stage
 */
public class RawPacketStage extends BaseStage {

    private byte[] payload;

    private byte subCommand;

    public RawPacketStage(MmiDevice device, byte[] packet, byte packetType) {
        super(device);
        // Bytes 4 and 5 of the raw packet form the id that later replies are matched against.
        this.expectedId = ByteUtils.toShort(packet[5], packet[4]);
        this.subCommand = packet[1];
        this.packetType = packetType;
        // Everything after the first six header bytes is payload; a packet shorter than six bytes
        // makes this size negative and the allocation throws.
        payload = new byte[packet.length - 6];
        System.arraycopy(packet, 6, payload, 0, payload.length);
    }

    @Override
    public void buildPacket() {
        RacePacket rp = new RacePacket(subCommand, expectedId, payload);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        logger.d(stageName, "MmiStageCommon resp: " + ByteUtils.toHexString(resp));
        // Replies with any other id are ignored and leave the stage unfinished.
        if (expectedId != rspId)
            return;
        packetMap.get(stageName).setStatus(PacketStatusEnum.Success);
        this.done = true;
        this.status = 0;
        listener.notifyCustomCmd(resp);
    }
}
