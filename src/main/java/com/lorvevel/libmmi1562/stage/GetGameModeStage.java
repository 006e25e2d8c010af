/*
 * Reads the current game mode with command 0x901, sending the two bytes of request id 6.
 * handleResponse treats byte 8 as the result. Zero finishes the stage and, when byte 6 echoes
 * 0x06, passes byte 9 to device.onGameMode. Any other value marks the packet Error and leaves the
 * stage unfinished.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;
import util.ByteUtils;

public class GetGameModeStage extends BaseStage {

    public GetGameModeStage(MmiDevice device) {
        super(device);
        this.stageName = "GetGameMode";
        this.expectedId = 0x901;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {

        final short requestCmdId = 0x06;
        // The byte order is whatever ByteUtils.shortToBytes produces.
        byte[] cmdIdBytes = ByteUtils.shortToBytes((short) requestCmdId);

        byte[] payload = cmdIdBytes;
        RacePacket packet = new RacePacket((byte) 0x5A, 0x901, payload);
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {
        logger.d(stageName, "resp packet: " + ByteUtils.toHex(resp));

        if (cmdId != this.expectedId) return;

        RacePacket packet = packetMap.get(stageName);

        // status 非 0x00 表示 unsusccessful
        if (resp[8]==(byte)0x00)
        {
            done = true;
            packet.setStatus(PacketStatusEnum.Success);
            // A successful reply whose byte 6 is not 0x06 still marks the packet and the stage as
            // done, but no mode is reported.
            if (resp[6]!=(byte)0x06)
                return;

            byte gameModeValue = resp[9];
            listener.notifyGameModeState(gameModeValue);
        }
        else {
            done = false;
            packet.setStatus(PacketStatusEnum.Error);
        }
    }
}
