/*
 * Sends a relayed request with a four-byte payload: the 16-bit key map type followed by the 16-bit
 * key type, each from ByteUtils.buildPayload. The constructor sets relay. The inner packet
 * goes through wrapPacket before it is queued and stored under tag.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class MmiStageKeyMapPrefix extends GetKeyMapStage {

    public MmiStageKeyMapPrefix(MmiManager mgr) {
        super(mgr);
        raceCommandId = 3329;
        expectedCode = 93;
        relayCommandId = 2560;
        relayResponseType = 91;
        relay = true;
    }

    @Override
    public void sendRequest() {
        byte[] kmTypeBytes = ByteUtils.shortToBytes((short) -3353);
        byte[] keyTypesBytes = ByteUtils.shortToBytes((short) 100);
        byte[] payload = new byte[]{
                kmTypeBytes[0], kmTypeBytes[1],
                keyTypesBytes[0], keyTypesBytes[1]
        };
        // The inner command id is the literal 2560, the same value as relayCommandId.
        RacePacket packet = toRelayPacket(new RacePacket((byte) 90, 2560, payload));
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }
}
