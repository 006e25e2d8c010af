/*
 * Reads parameter 0xF202 with command 0x0A00 and decodes the returned bytes as a device name. The
 * response carries a length at offsets 6–7 and the name bytes from offset 8. The name is reported
 * with the agent or partner id chosen by relay, and the relay subclass reuses this onResponse.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

import java.util.Arrays;

import util.ByteUtils;

public class GetDefaultDeviceNameStage extends MmiStage {
    /**
     * Protected so that the relay subclass builds the same request payload.
     */
    protected short deviceNameParam = (short) 0xF202;

    public GetDefaultDeviceNameStage(MmiManager manager) {
        super(manager);
        raceCommandId = 0x0A00;
        expectedCode = 0x5B;
    }

    @Override
    public void sendRequest() {
        byte[] param = ByteUtils.toBytes(deviceNameParam);
        byte[] dataLength = ByteUtils.toBytes((short) 0x0064);
        // Four-byte payload: the parameter bytes followed by the bytes of the 0x0064 value, each
        // in the order ByteUtils.toBytes produces.
        byte[] data = new byte[]{
                param[0],
                param[1],
                dataLength[0],
                dataLength[1],
        };
        RacePacket packet = new RacePacket((byte) 0x5a, 0x0A00, data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        logger.d(tag, "GetDefaultDeviceName " + (relay ? "Relay" : "") + " resp packet: " + ByteUtils.toHexString(response));

        // Compares with the literal 0x0A00, so responses still match in the relay subclass, where
        // commandId is 0x0D01.
        if (commandId != 0x0A00) {
            return;
        }

        if (response.length < 8) {
            return;
        }

        RacePacket packet = packetMap.get(tag);
        short length = ByteUtils.bytesToShort(response[7], response[6]);
        logger.d(tag, "GetDefaultDeviceName " + (relay ? "Relay" : "") + " resp length: " + length);
        // The length must fit in the bytes after offset 8. A 20-byte response allows up to 12; a
        // length of 0 produces an empty name.
        if (length < 0 || length > response.length - 8) {
            return;
        }
        String deviceName = length != 0 ? ByteUtils.bytesToString(Arrays.copyOfRange(response, 8, 8 + length)) : "";

        AgentPartnerEnum partner = relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT;
        // The status is not consulted, and done is never set here; only resultCode is.
        listenerManager.notifyStatusUpdate(partner.getId(), true, true, deviceName);
        packet.setStatus(PacketStatusEnum.Success);
        resultCode = 0;
    }
}
