/*
 * Relay variant of resume DSP. The outer command is 0x0D01 and the inner one 0x0E02; sendPacket
 * wraps the packet with toRelay and stores the wrapped packet under tag.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

public class ResumeDspRelayStage extends ResumeDspStage {

    public ResumeDspRelayStage(MmiManager manager) {
        super(manager);
        raceCommandId = 0x0D01;
        expectedCode = 0x5D;

        relayCommandId = 0x0E02;
        relayResponseType = 0x5B;
        relay = true;
    }

    @Override
    protected void sendPacket(RacePacket packet) {
        RacePacket relayPacket = toRelayPacket(packet);

        packetQueue.offer(relayPacket);
        packetMap.put(tag, relayPacket);
    }
}
