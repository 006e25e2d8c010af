/*
 * Writes the peer key map: the same records as MmiStageSetKeyMap (PeerKeyRecord.peerKeyMap, the
 * parity of this side), stored under NV key 0xF2EF with the NV write command 0x0A01.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.PeerKeyRecord;

public class SetPeerKeyMapStage extends MmiStageSetKeyMap {
    public SetPeerKeyMapStage(MmiManager manager) {
        super(manager);
        tag = "MmiStageSetPeerKeyMap";
    }

    @Override
    public void sendRequest() {
        keyMapData = buildKeyMapPayload(PeerKeyRecord.peerKeyMap);
        byte[] payload = new byte[keyMapData.length + 2];
        payload[0] = (byte) 0xEF;
        payload[1] = (byte) 0xF2;
        System.arraycopy(keyMapData, 0, payload, 2, keyMapData.length);
        RacePacket packet = new RacePacket((byte) 0x5A, 0x0A01, payload);
        sendPacket(relay ? toRelayPacket(packet) : packet);
    }
}
