/*
 * Reads the user-set device name. send asks command 2560 for up to 100 bytes at nameSeed.
 * onResponse decodes the returned bytes as UTF-8 and passes the name to the listener, tagged agent
 * or partner by the relay flag. Unlike the address stage, a zero length still counts as success
 * and reports an empty string.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

import java.util.Arrays;

import util.ByteUtils;

public class UserDeviceNameStage extends MmiStage
{
    /**
     * Fixed key sent in the first two payload bytes; it is protected so the relay subclass sends
     * the same request.
     */
    protected short nameSeed = -3581;

    public UserDeviceNameStage(MmiManager manager) {
        super(manager);

        this.raceCommandId = 2560;
        this.expectedCode = 0x5b;
    }

    @Override
    public void sendRequest() {
        byte[] seedBytes = ByteUtils.shortToBytes(nameSeed);
        byte[] lenBytes = ByteUtils.shortToBytes((short) 100);
        byte[] payload = {seedBytes[0], seedBytes[1], lenBytes[0], lenBytes[1]};

        RacePacket p = new RacePacket((byte) 90, 2560, payload);

        packetQueue.offer(p);
        packetMap.put(tag, p);
    }

    @Override
    public void onResponse(int cmdId, byte[] bytes, byte status, int notificationReason) {
        logger.d(tag, "GetUserDeviceName "+ (relay?"Relay":"")+" resp packet: " + ByteUtils.bytesToHex(bytes));

        int respCmdId = cmdId;
        if (respCmdId != 2560) return;
        // A reply that is too short, or a negative length, returns early without setting the
        // packet status.
        if (bytes.length < 8) return;

        short len = ByteUtils.bytesToShort(bytes[7], bytes[6]);
        logger.d(tag, "GetUserDeviceName "+ (relay?"Relay":"")+" resp length: " + len);
        if (len < 0) return;
        String ret = "";

        RacePacket p = packetMap.get(this.tag);
        if (len != 0) {
            byte[] what = Arrays.copyOfRange(bytes, 8, 8+len);
            try {
                // If decoding throws, the error is logged and bytesToString is used instead, so a
                // name is still reported.
                ret = new String(what, "UTF-8");
            } catch (Exception e) {
                logger.e(e);
                ret = ByteUtils.bytesToString(what);
            }
        }

        listenerManager.notifyStatusUpdate(relay?AgentPartnerEnum.PARTNER.getId():AgentPartnerEnum.AGENT.getId(), true, false, ret);
        p.setPacketStatus(PacketStatusEnum.Success);
        resultCode = 0;
    }
}
