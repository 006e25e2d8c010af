/*
 * Sends the role switch command with no payload. The stored packet is marked Success when the
 * reply status is zero and NotSend otherwise.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

public class RoleSwitchStage extends MmiStage {
    /**
     * Fixed key used for both the log tag and the packets map in place of the inherited tag, so
     * send and onResponse must both use this key.
     */
    private static final String roleSwitchKey = "MmiStageRoleSwitch";

    public RoleSwitchStage(MmiManager manager) {
        super(manager);
        raceCommandId = 3287;
    }

    @Override
    public void sendRequest() {
        RacePacket p = new RacePacket((byte) 90, raceCommandId, null);
        packetQueue.offer(p);
        packetMap.put(roleSwitchKey, p);
    }

    @Override
    public void onResponse(int cmdId, byte[] bytes, byte status, int notificationReason) {
        logger.d(roleSwitchKey, "resp status: " + status);
        packetMap.get(roleSwitchKey).setPacketStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
