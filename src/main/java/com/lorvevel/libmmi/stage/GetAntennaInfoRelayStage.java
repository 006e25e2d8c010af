/*
 * Relay variant of the antenna query. It wraps the 0x1700 request with toRelay and sets relay, so
 * the inherited onResponse reports the partner id.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

public class GetAntennaInfoRelayStage extends GetAntennaInfoStage {

    public GetAntennaInfoRelayStage(MmiManager manager) {
        super(manager);
        raceCommandId = 0x0D01;
        expectedCode = 0x5D;
        relayCommandId = 0x1700;
        relayResponseType = 0x5D;
        relay = true;
    }

    @Override
    public void sendRequest() {
        RacePacket packet = new RacePacket((byte) 0x5a, 0x1700);
        RacePacket relayPacket = toRelayPacket(packet);

        packetQueue.offer(relayPacket);
        // The wrapped packet is stored under tag, so the status set in onResponse lands on it.
        packetMap.put(tag, relayPacket);
    }
}
