/*
 * Sends the same header-prefixed key map as its parent, but to the relayed side. Because the
 * constructor sets relay, buildKeyMapPayload picks the opposite key-type parity and the
 * inherited onResponse records status under PARTNER. The inner packet uses relayCommandId and is
 * passed through wrapPacket.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.PeerKeyRecord;

public class MmiStageSetKeyMapRelay extends MmiStageSetKeyMap {

    public MmiStageSetKeyMapRelay(MmiManager mgr) {
        super(mgr);
        tag = "MmiStageSetKeyMapRelay";
        raceCommandId = 3329;
        expectedCode = 93;
        relayCommandId = 2561;
        relayResponseType = 91;
        relay = true;
    }

    @Override
    public void sendRequest() {
        keyMapData = buildKeyMapPayload(PeerKeyRecord.peerKeyMap);

        byte[] payload = new byte[keyMapData.length + 2];
        payload[0] = (byte) 0xE7;
        payload[1] = (byte) 0xF2;
        System.arraycopy(keyMapData, 0, payload, 2, keyMapData.length);
        RacePacket racePacket = toRelayPacket(new RacePacket((byte) 90, relayCommandId, payload));
        packetQueue.offer(racePacket);
        packetMap.put(tag, racePacket);
    }
}
