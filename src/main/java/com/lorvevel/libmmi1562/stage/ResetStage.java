/*
 * Queues command 0x1c05 with no payload and type byte 0x5c, with relay explicitly off. Only
 * buildPacket is overridden; response handling is inherited from BaseStage.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

public class ResetStage extends BaseStage {

    public ResetStage(MmiDevice device) {
        super(device);
        this.stageName = "Reset";
        this.expectedId = 0x1c05;
        this.packetType = 0x5b;
        this.relay = false;
    }

    @Override
    public void buildPacket() {
        RacePacket rp = new RacePacket((byte) 0x5c, 0x1c05);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }
}
