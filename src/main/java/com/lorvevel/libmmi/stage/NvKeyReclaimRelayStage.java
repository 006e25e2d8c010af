/*
 * Performs the same NV key reclaim, but wraps the 0x0A03 request with toRelay, so the outer
 * exchange uses command 0x0D01 and the inner one 0x0A03. Only the ids and sendPacket differ;
 * response handling is inherited.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

public class NvKeyReclaimRelayStage extends NvKeyReclaimStage {
    public NvKeyReclaimRelayStage(MmiManager manager, short nvKeyId) {
        super(manager, nvKeyId);
        // Runs after the superclass constructor, so these ids overwrite the ones initParams set.
        initRelayParams();
    }

    public NvKeyReclaimRelayStage(MmiManager manager, short nvKeyId, int timeout) {
        super(manager, nvKeyId);
        initRelayParams();
        this.timeout = timeout;
    }

    @Override
    protected void sendPacket(RacePacket packet) {
        RacePacket relayPacket = toRelayPacket(packet);

        packetQueue.offer(relayPacket);
        // The wrapped packet is what gets stored, so the inherited onResponse marks the outer
        // packet.
        packetMap.put(tag, relayPacket);
    }

    void initRelayParams() {
        this.raceCommandId = 0x0D01;
        this.expectedCode = 0x5D;

        relayCommandId = 0x0A03;
        relayResponseType = 0x5B;
        relay = true;
    }
}
