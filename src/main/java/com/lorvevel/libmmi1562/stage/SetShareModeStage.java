/*
 * Turns share mode on or off with a 2-byte request under command 0x1101, the same id
 * SetGameModeStage uses. The first byte is 0xB6 for on or 0xB5 for off, followed by 0.
 * handleResponse passes the response byte at position 6 to device.onShareMode in both cases, and
 * only marks the packet successful when that byte is zero.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;

public class SetShareModeStage extends BaseStage {

    boolean shareModeOn;

    public SetShareModeStage(MmiDevice device, boolean shareModeOn) {
        super(device);
        this.stageName = "MmiStageSetShareMode";
        this.shareModeOn = shareModeOn;
        this.expectedId = 0x1101;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(
                shareModeOn ? 0xB6 : 0xB5
        );
        os.write(0);

        byte[] payload = os.toByteArray();

        RacePacket packet = new RacePacket((byte) 0x5A, this.expectedId, payload);
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);

    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {

        logger.d(stageName, "resp packet: " + ByteUtils.toHex(resp));

        if (cmdId != this.expectedId) return;

        RacePacket packet = packetMap.get(stageName);

        // The result is read from the response bytes rather than from the status argument.
        byte respStatus = resp[6];
        if (respStatus == (byte)0x00) {
            // On success onShareMode receives 0, not the requested on or off state.
            listener.notifySetShareModeStatus(respStatus);
            packet.setStatus(PacketStatusEnum.Success);

        }
        else {
            listener.notifySetShareModeStatus(respStatus);
        }
    }
}
