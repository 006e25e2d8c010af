/*
 * Fetches two 20-byte strings from the device and passes them to the listener along with
 * agentRole. send uses commandId as a two-byte payload through createPacket. onResponse acts only
 * on a reply whose length field at bytes 2 and 3 is 44. It takes bytes 8 to 27 as the partner
 * string and bytes 28 to 47 as the agent string.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

import java.util.Arrays;

import util.ByteUtils;

public class DeviceInfoStage extends MmiStage
{
    public DeviceInfoStage(MmiManager manager)
    {
        super(manager);
    }

    @Override
    public void sendRequest() {
        byte[] p = ByteUtils.shortToBytes((short) commandId);

        RacePacket packet = createPacket(p);

        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int cmdId, byte[] bytes, byte status, int notificationReason) {

        short len = ByteUtils.bytesToShort(bytes[3], bytes[2]);
        logger.d(tag, "resp length: " + len);

        if (len != 44) return;

        RacePacket p = packetMap.get(tag);

        if (len > 40) {
            byte[] data2 = Arrays.copyOfRange(bytes, 8, 28);
            byte[] data3 = Arrays.copyOfRange(bytes, 28, 48);
            String partner = ByteUtils.bytesToString(data2);
            String agent = ByteUtils.bytesToString(data3);
            success = true;
            resultCode = 0;

            p.setPacketStatus(PacketStatusEnum.Success);
            listenerManager.notifyPartnerDetail(agentRole, partner, agent);
        } else {
            p.setPacketStatus(PacketStatusEnum.NotSend);
        }
    }

    /**
     * Value sent as the request payload; it is protected so the partner subclass sends the same
     * value through a relay.
     */
    protected int commandId = 62720;
    /**
     * Role passed to the listener; the partner subclass changes it to PARTNER.
     */
    protected AgentPartnerEnum agentRole = AgentPartnerEnum.AGENT;
}
