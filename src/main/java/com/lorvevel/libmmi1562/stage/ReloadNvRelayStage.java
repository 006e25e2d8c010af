/*
 * Sends the same NV reload as ReloadNvStage, command 0x0a09 with the NV id as payload, but wrapped
 * for relay so the reply is expected under id 0x0d01. The inherited handler reports it with the
 * partner id.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

import util.ByteUtils;

/**
 * CMD 0x0a09
 */
public class ReloadNvRelayStage extends ReloadNvStage {

    public ReloadNvRelayStage(MmiDevice device, short nvId) {
        super(device, nvId);
        this.stageName = "MmiStageReloadNvRelay";
        this.nvId = nvId;
        this.expectedId = 0x0d01;
        this.packetType = 0x5d;
        this.relayId = 0x0a09;
        this.relayType = 0x5b;
        this.relay = true;
    }

    @Override
    public void buildPacket() {
        byte[] payload = ByteUtils.toBytes(nvId);
        // The inner packet carries relayId 0x0a09; wrapRelay then produces the packet that is
        // actually queued and stored.
        RacePacket rp = new RacePacket((byte) 0x5a, relayId, payload);
        rp = wrapRelay(rp);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }
}
