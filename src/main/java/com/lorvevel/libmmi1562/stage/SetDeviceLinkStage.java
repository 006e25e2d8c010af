/*
 * Sends a link request under command 0x2C86 made of a flag byte, argument 2, the link mode and the
 * supplied address bytes. On a zero status it reports the link through device.onDeviceLink.
 * isExpectedResp only accepts responses that echo flag 0x01 and argument 2 at bytes 7 to 9.
 * SetPairingModeStateStage uses the same command id, and that argument byte is what separates the
 * two kinds of response.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;
import util.ByteUtils;

public class SetDeviceLinkStage extends BaseStage{

    int linkMode;
    /**
     * Copied into the payload right after the 4-byte header, and the payload is 10 bytes, so it
     * can hold at most 6 bytes.
     */
    byte[] linkPayload;
    byte[]  linkKey = null;

    final short linkArg = 2;
    final byte linkFlag = (byte)0x01;


    public SetDeviceLinkStage(MmiDevice device, int linkMode, byte[] linkAddr) {
        super(device);
        this.stageName = "MmiStageSetDeviceLink";
        this.expectedId = 0x2C86;
        this.packetType = 0x5b;
        this.linkMode = linkMode;
        this.linkPayload = linkAddr;

    }

    @Override
    public void buildPacket() {

        byte[] payload = new byte[10];
        payload[0] = linkFlag;
        payload[1] = (byte) linkArg;
        payload[2] = (byte) 0x00;
        // Only the low byte of linkMode is sent.
        payload[3] = (byte) (linkMode&0xFF);

        for (int idx = 0; idx < linkPayload.length; ++idx)
            payload[idx+4] = linkPayload[idx];

        RacePacket packet = new RacePacket((byte) 0x5A, this.expectedId, payload);
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {

        logger.d(stageName, "resp packet: " + ByteUtils.toHex(resp));

        RacePacket packet = packetMap.get(this.stageName);

        if (status == (byte) 0x00) {


            // Mode 1 maps to scenario 0 and flag 1; any other mode gives scenario 2 and flag 3.
            int scenario = linkMode == 1 ? 0 : 2;
            int flag = scenario + 1;

            packet.setStatus(PacketStatusEnum.Success);
            done = true;
            listener.notifyLinkDeviceStatus((byte) scenario, (byte) flag, linkPayload, linkKey);
        }
        else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    @Override
    public boolean isExpectedResp(int cmdId, int packetType, byte[] payload) {
        if (packetType != this.packetType) return false;
        if (cmdId != this.expectedId) return false;
        // Bytes 7, 8 and 9 are inspected, so at least 10 bytes are required.
        if (payload.length < 10) return false;
        if (payload[7] != (byte) 0x01) return false;
        if ((payload[8] != (byte) 0x02) || (payload[9] != (byte) 0x00)) return false;

        return true;
    }


}
