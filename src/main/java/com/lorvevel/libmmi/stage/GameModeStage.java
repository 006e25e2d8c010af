/*
 * Queries the game mode with option 6 and reports the level. onResponse checks the command id,
 * that byte 8 is zero and that byte 6 equals 6, and only then reads the level from byte 9.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class GameModeStage extends MmiStage
{
    public GameModeStage(MmiManager manager)
    {
        super(manager);

        this.raceCommandId =  2305;
        this.expectedCode = 0x5b;
    }

    @Override
    public void sendRequest() {
        byte[] payload = ByteUtils.shortToBytes((short)6);
        RacePacket p = new RacePacket((byte) 90, raceCommandId, payload);

        packetQueue.offer(p);
        packetMap.put(tag, p);
    }

    @Override
    public void onResponse(int cmdId, byte[] bytes, byte status, int notificationReason) {

        logger.d(tag, "MmiStageGetGameMode resp packet: " + ByteUtils.bytesToHex(bytes));

        int respCmdId = cmdId;
        if (respCmdId != raceCommandId) return;
        byte ret = bytes[8];
        // Any failed check returns without setting the packet status. The status byte decides
        // between Success and NotSend only after every check passes.
        if (ret != 0) return;
        byte option = bytes[6];
        if (option != 6) return;

        byte level = bytes[9];
        packetMap.get(tag).setPacketStatus(status == 0 ? PacketStatusEnum.Success:PacketStatusEnum.NotSend);
        listenerManager.notifyCodeReceived(level);
    }
}
