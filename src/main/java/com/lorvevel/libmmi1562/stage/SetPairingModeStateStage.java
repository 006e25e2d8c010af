/*
 * Turns pairing mode on or off with command 0x2C86, the same id SetDeviceLinkStage uses. The
 * request carries flag 0x01, argument 3 and a mode byte of 1 or 0. isExpectedResp only accepts
 * responses that echo 0x01, 0x03, 0x00 at bytes 7 to 9, which keeps link responses out.
 * handleResponse reads the result from byte 6 and reports the mode on success.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;
import util.ByteUtils;

public class SetPairingModeStateStage extends BaseStage {

    byte pairingMode;
    final short pairingArg = 3;
    final byte pairingFlag = (byte) 0x01;

    public SetPairingModeStateStage(MmiDevice device, boolean enabled) {
        super(device);
        this.stageName = "MmiStageSetPairingModeState";
        this.pairingMode = (byte) (enabled == true ? 1 : 0);
        this.expectedId = 0x2C86;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {
        byte[] payload = new byte[4];
        payload[0] = pairingFlag;
        // This literal must match the 0x03 checked at byte 8 in isExpectedResp.
        payload[1] = (byte) 0x03;// pairingArg
        payload[2] = (byte) 0x00;
        payload[3] = (byte) (pairingMode&0xFF);

        RacePacket packet = new RacePacket((byte) 0x5A, this.expectedId, payload);
        sendQueue.offer(packet);
        packetMap.put(this.stageName, packet);
    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {

        logger.d(this.stageName, "resp packet: " + ByteUtils.toHex(resp));

        RacePacket packet = packetMap.get(this.stageName);
        // The result is taken from byte 6 of the response, not from the status argument. Any
        // non-zero value marks the packet Error and sets resultCode to -1.
        if(resp[6] != (byte) 0x00) {
            logger.d(this.stageName,  "status= "+ ByteUtils.byteToHex(resp[6]));
            packet.setStatus(PacketStatusEnum.Error);
            this.status = -1;
        }
        else {
            packet.setStatus(PacketStatusEnum.Success);
            // The device receives the requested mode, 1 or 0, as set in the constructor.
            listener.notifyPairingModeState(this.pairingMode);

        }

    }

    @Override
    public boolean isExpectedResp(int cmdId, int packetType, byte[] payload) {
        if (packetType != this.packetType) return false;
        if (cmdId != this.expectedId) return false;
        if (payload.length < 10) return false;
        if (payload[7] != (byte) 0x01) return false;
        if ((payload[8] != (byte) 0x03) || (payload[9] != (byte) 0x00)) return false;
        return true;
    }
}
