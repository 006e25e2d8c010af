/*
 * Switches game mode on or off with a 2-byte request under command 0x1101. The first byte is 0xA4
 * for on or 0xA5 for off, followed by 0. The response status decides what is written back: on
 * success the requested state is stored, otherwise the opposite one, and the packet stored in
 * packetMap is marked to match.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;
import com.lorvevel.libmmi1562.DeviceModeState;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;

public class SetGameModeStage extends BaseStage {

   boolean gameModeOn;

    public SetGameModeStage(MmiDevice device, boolean gameModeOn) {
        super(device);
        this.stageName = "SetGameMode";
        this.gameModeOn = gameModeOn;
        this.expectedId = 0x1101;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(
                gameModeOn ? 0xA4 : 0xA5
        );

        os.write(0);
        byte[] payload = os.toByteArray();

        RacePacket packet = new RacePacket((byte) 0x5A, this.expectedId, payload);
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);

    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {

        logger.d(stageName, "MmiStageGetGameMode resp packet: " + ByteUtils.toHex(resp));

        if (cmdId != this.expectedId) return;

        RacePacket packet = packetMap.get(stageName);
        // The game mode goes to the shared DeviceModeState, which is where setGameMode comes from.
        DeviceModeState modeState = listener;

        if (status == (byte)0x00) {
            modeState.setGameMode(gameModeOn);
            packet.setStatus(PacketStatusEnum.Success);

        }
        else {
            // A failure stores the inverse of the request. For example, a failed attempt to turn
            // game mode on records false.
            modeState.setGameMode(!gameModeOn);
            packet.setStatus(PacketStatusEnum.Error);
        }
    }
}
