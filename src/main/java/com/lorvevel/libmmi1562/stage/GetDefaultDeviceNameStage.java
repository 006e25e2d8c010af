/*
 * Asks for up to 100 bytes of parameter paramId with command 0x0a00. It turns the reply's
 * length-prefixed bytes into an ASCII name for the listener, tagged partner or agent by the relay
 * flag. The relay subclass reuses this parsing.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

import java.util.Arrays;

import util.ByteUtils;

/**
 * CMD 0x0a00
 */
public class GetDefaultDeviceNameStage extends BaseStage {

    /**
     * As a 16-bit value -3582 has the bit pattern 0xf202; it becomes the first two payload bytes.
     */
    protected short paramId = (short)-3582;

    public GetDefaultDeviceNameStage(MmiDevice device) {
        super(device);
        this.expectedId = 0x0a00;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {
        byte[] addr = ByteUtils.toBytes(paramId);
        byte[] size = ByteUtils.toBytes((short)100);

        byte[] payload = new byte[4];
        payload[0] = addr[0];
        payload[1] = addr[1];
        payload[2] = size[0];
        payload[3] = size[1];

        RacePacket rp = new RacePacket((byte) 0x5a, 0x0a00, payload);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        logger.d(stageName, "GetDefaultDeviceName " + (relay ? "Relay" : "") + " resp packet: " + ByteUtils.toHexString(resp));
        if (rspId != 0x0a00)
            return;

        // Replies under 8 bytes have no length field and are dropped without touching the packet.
        if (resp.length < 8)
            return;
        RacePacket rp = packetMap.get(stageName);


        // get device name
        short payloadLen = ByteUtils.toShort(resp[7], resp[6]);
        logger.d(stageName, "GetDefaultDeviceName " + (relay ? "Relay" : "") + " resp length: " + payloadLen);
        String deviceName = "";
        if (payloadLen != 0)
        {
            byte[] nameBytes = Arrays.copyOfRange(resp, 8, payloadLen + 8);
            deviceName = ByteUtils.toAsciiString(nameBytes);
        }

        listener.notifyDeviceName((relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), true, true, deviceName);
        rp.setStatus(PacketStatusEnum.Success);
        this.status = 0;

    }
}
