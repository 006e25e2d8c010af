/*
 * Sends a relayed request with a four-byte payload: the 16-bit key map type followed by the 16-bit
 * key type, each from ByteUtils.buildPayload. The constructor sets relayMode. The inner packet
 * goes through wrapPacket before it is queued and stored under stageName.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import utils.ByteUtils;

public class MmiStageKeyMapPrefix extends GetKeyMapStage {

    public MmiStageKeyMapPrefix(MmiManager mgr) {
        super(mgr);
        commandId = 3329;
        commandType = 93;
        relayCommandId = 2560;
        relayCommandType = 91;
        relayMode = true;
    }

    @Override
    public void sendPacket() {
        byte[] kmTypeBytes = ByteUtils.buildPayload((short) -3353);
        byte[] keyTypesBytes = ByteUtils.buildPayload((short) 100);
        byte[] payload = new byte[]{
                kmTypeBytes[0], kmTypeBytes[1],
                keyTypesBytes[0], keyTypesBytes[1]
        };
        // The inner command id is the literal 2560, the same value as relayCommandId.
        RacePacket packet = wrapPacket(new RacePacket((byte) 90, 2560, payload));
        pendingQueue.offer(packet);
        packetMap.put(stageName, packet);
    }
}
