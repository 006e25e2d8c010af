/*
 * Sends command 0x2C00 with no payload. On a zero status it passes response byte 7 to
 * notifyModeChanged. The command id is not checked, and a nonzero status only marks the packet
 * NotSend without notifying the listener.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

public class FindMeQueryStage extends MmiStage {
    public FindMeQueryStage(MmiManager manager) {
        super(manager);
        raceCommandId = 0x2C00;
        expectedCode = 0x5B;
    }

    @Override
    public void sendRequest() {
        RacePacket packet = new RacePacket((byte) 0x5a, raceCommandId);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        logger.d(tag, "RACE_FIND_ME_QUERY_STATE resp status: " + status);
        RacePacket packet = packetMap.get(tag);
        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);
            // The mode is read only on success; on failure the response bytes are never indexed.
            byte mode = response[7];
            listenerManager.notifyModeChanged(mode);
        }
        else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }
}
