/*
 * Sends the same header-prefixed key map as its parent, but to the relayed side. Because the
 * constructor sets relayMode, buildKeyMapPayload picks the opposite key-type parity and the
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
        stageName = "MmiStageSetKeyMapRelay";
        commandId = 3329;
        commandType = 93;
        relayCommandId = 2561;
        relayCommandType = 91;
        relayMode = true;
    }

    @Override
    public void sendPacket() {
        keyMapData = buildKeyMapPayload(PeerKeyRecord.peerKeyMap);

        byte[] payload = new byte[keyMapData.length + 2];
        payload[0] = (byte) 0xE7;
        payload[1] = (byte) 0xF2;
        System.arraycopy(keyMapData, 0, payload, 2, keyMapData.length);
        RacePacket racePacket = wrapPacket(new RacePacket((byte) 90, relayCommandId, payload));
        pendingQueue.offer(racePacket);
        packetMap.put(stageName, racePacket);
    }
}
