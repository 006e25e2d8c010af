/*
 * Sends the 0x1c05 reset wrapped for relay and expects reply id 0x0d01. The inner packet uses type
 * 0x5a instead of the parent's 0x5c.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

public class ResetRelayStage extends ResetStage {

    public ResetRelayStage(MmiDevice device) {
        super(device);
        this.stageName = "ResetRelay";
        this.expectedId = 0x0d01;
        this.packetType = 0x5d;
        this.relayId = 0x1c05;
        this.relayType = 0x5b;
        this.relay = true;
    }

    @Override
    public void buildPacket() {
        RacePacket rp = new RacePacket((byte) 0x5a, 0x1c05);
        rp = wrapRelay(rp);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }
}
