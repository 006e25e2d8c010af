/*
 * Sets the device name. The constructor encodes the name as UTF-8 and rejects it if it is longer
 * than 30 bytes. send puts 0x03 and 0xf2 in front of the bytes and hands them to sendBytes.
 * onResponse forwards the status to the listener, tagged agent or partner by the relay flag.
 * sendBytes is the override point that the relay subclass uses.
 */
package com.lorvevel.libmmi.stage;

import androidx.annotation.NonNull;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

import java.nio.charset.StandardCharsets;

public class DeviceNameStage extends MmiStage
{
    protected String deviceName;
    private byte[] deviceNameBytes;


    public DeviceNameStage(@NonNull MmiManager manager, @NonNull String deviceName) throws Exception
    {
        super(manager);

        this.deviceName = deviceName;

        deviceNameBytes = deviceName.getBytes(StandardCharsets.UTF_8);
        // The limit counts bytes, not characters: ten three-byte UTF-8 characters pass, while
        // eleven throw.
        if (deviceNameBytes == null || deviceNameBytes.length > 30)
        {
            throw new Exception("invalid device name");
        }

        this.raceCommandId = 2561;
        this.expectedCode = 0x5b;
    }

    @Override
    public void sendRequest() {
        // The payload is two fixed bytes plus the name, so a 4-byte name gives a 6-byte payload.
        byte[] payload = new byte[2 + deviceNameBytes.length];
        payload[0] = (byte) 0x03;
        payload[1] = (byte) 0xf2;
        System.arraycopy(deviceNameBytes, 0, payload, 2, deviceNameBytes.length);
        sendBytes(payload);
    }

    @Override
    public void onResponse(int cmdId, byte[] bytes, byte status, int notificationReason) {
        logger.d(tag, (relay?"Relay":"")+" resp status: " + status);
        listenerManager.notifySwitch(relay?AgentPartnerEnum.PARTNER.getId():AgentPartnerEnum.AGENT.getId(), status);
        packetMap.get(tag).setPacketStatus(status == 0 ? PacketStatusEnum.Success:PacketStatusEnum.NotSend);
    }

    protected void sendBytes(byte[] bytes)
    {
        RacePacket p =  new RacePacket((byte) 90, raceCommandId, bytes);
        packetQueue.offer(p);
        packetMap.put(tag, p);
    }
}
