/*
 * Sends the same side-filtered key map as SetKeyMapStage through relay: setting relay to true
 * flips the parity filter, and queueRequest wraps an inner packet carrying relayCmdId with
 * wrapRelay. The wrapper is what gets queued and stored under stageName, so the inherited
 * onResponse looks up that outer packet.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi158x.MmiManager;
import com.lorvevel.libmmi.model.PeerKeyRecord;

public class SetKeyMapRelayStage extends SetKeyMapStage {
    public SetKeyMapRelayStage(MmiManager manager) {
        super(manager);

        stageName = "MmiStageSetKeyMapRelay";
        cmdId = 0xd01;
        cmdSubId = 0x5d;
        relayCmdId = 0xa01;
        relaySubId = 0x5b;
        relay = true;
    }

    @Override
    public void sendRequest() {
        keyMapBytes = buildKeyMapPayload(PeerKeyRecord.peerKeyMap);

        byte[] payload = new byte[2 + keyMapBytes.length];
        payload[0] = (byte) ((byte) 0xD6 & 0xFF);
        payload[1] = (byte) ((byte) 0xF2 & 0xFF);
        System.arraycopy(keyMapBytes, 0, payload, 2, keyMapBytes.length);

        RacePacket innerPkt = new RacePacket((byte) 0x5a, relayCmdId, payload);
        RacePacket relayPkt = wrapRelay(innerPkt);
        sendQueue.offer(relayPkt);
        sentPackets.put(stageName, relayPkt);
    }
}
