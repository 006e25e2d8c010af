/*
 * Relay form of SetPeerKeyMapStage: relay set to true flips the parity filter again, and
 * queueRequest puts the 0xEF-headed payload into an inner packet with relayCmdId, wraps it with
 * wrapRelay, then queues and stores the wrapper. The inherited onResponse matches cmdId 0xd01 and
 * updates that wrapper's status.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi158x.MmiManager;
import com.lorvevel.libmmi.model.PeerKeyRecord;

public class SetPeerKeyMapRelayStage extends SetPeerKeyMapStage {
    public SetPeerKeyMapRelayStage(MmiManager manager) {
        super(manager);

        stageName = "MmiStageSetPeerKeyMapRelay";
        cmdId = 0xd01;
        cmdSubId = 0x5d;
        relayCmdId = 0xa01;
        relaySubId = 0x5b;
        relay = true;
    }

    @Override
    public void sendRequest() {
        peerKeyMapBytes = buildKeyMapPayload(PeerKeyRecord.peerKeyMap);

        byte[] payload = new byte[2 + peerKeyMapBytes.length];
        payload[0] = (byte) ((byte) 0xEF & 0xFF);
        payload[1] = (byte) ((byte) 0xF2 & 0xFF);
        System.arraycopy(peerKeyMapBytes, 0, payload, 2, peerKeyMapBytes.length);

        RacePacket innerPkt = new RacePacket((byte) 0x5a, relayCmdId, payload);
        RacePacket relayPkt = wrapRelay(innerPkt);
        sendQueue.offer(relayPkt);
        sentPackets.put(stageName, relayPkt);
    }
}
