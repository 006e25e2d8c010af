/*
 * Asks whether the device is a single headset or a TWS pair by sending command 0xA00 with a fixed
 * 2-byte request id and a timeout of 1000. handleResponse sets device.setTws from byte 8 of the
 * response, then marks the stored packet successful and the stage done.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;
import util.ByteUtils;

public class GetDeviceTypeStage extends BaseStage {

    public GetDeviceTypeStage(MmiDevice device) {
        super(device);
        this.expectedId = 0xA00;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {

        // These two bytes are written literally rather than through shortToBytes, so their order
        // is fixed here.
        final byte[] requestCmdIdBytes = new byte[]{
                (byte) 0xB0, (byte) 0xF2
        };

        byte[] timeOutBytes = ByteUtils.shortToBytes((short) 1000);

        byte[] payload = new byte[]{
                requestCmdIdBytes[0], requestCmdIdBytes[1],
                timeOutBytes[0], timeOutBytes[1]
        };
        RacePacket packet = new RacePacket((byte) 0x5A, this.expectedId, payload);
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {

        logger.d(stageName, "MmiStageGetDeviceType resp packet: " + ByteUtils.toHex(resp));

        if (cmdId != this.expectedId) return;
        // Byte 8 is read, so at least 9 bytes are required; a shorter reply leaves the stage
        // unfinished.
        if (resp.length < 9) return;

        // Only zero means headset; any other value, such as 0x01 or 0xFF, is treated as TWS.
        if (resp[8] == 0x00) {
            // device is headset
            listener.notifyFlag(false);
            logger.d(stageName, "MmiStageGetDeviceType: Device type is " + "Headset.");
        } else {
            // device is tws
            listener.notifyFlag(true);
            logger.d(stageName, "MmiStageGetDeviceType: Device type is " + "TWS.");
        }

        RacePacket packet = packetMap.get(this.stageName);
        packet.setStatus(PacketStatusEnum.Success);
        done = true;
        this.status = 0;
    }


}
