/*
 * Requests parameter 0xE18C as a two-byte id through buildPacket and reports the six bytes that
 * follow the length field. paramId and agentPartner are protected, so subclasses can change them.
 * A response is accepted only if its length field at offsets 6–7 is exactly 6 and those bytes are
 * present.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class GetBtAddressStage extends MmiStage {

    protected int paramId = 0xE18C;
    protected AgentPartnerEnum agentPartner = AgentPartnerEnum.AGENT;

    public GetBtAddressStage(MmiManager manager) {
        super(manager);
    }

    @Override
    public void sendRequest() {
        byte[] data = ByteUtils.toBytes((short) paramId);
        RacePacket packet = createPacket(data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        // Responses shorter than 8 bytes cannot hold the length field; they are ignored and the
        // packet is left unmarked.
        if (response.length < 8) {
            return;
        }

        short length = ByteUtils.bytesToShort(response[7], response[6]);
        logger.d(tag, "resp length: " + length);
        RacePacket packet = packetMap.get(tag);
        // A length of 6 needs a response of at least 14 bytes, and bytes 8–13 are copied. Any
        // other length marks the packet NotSend.
        if (length == 6 && response.length >= 8 + length) {
            byte[] data = new byte[6];
            System.arraycopy(response, 8, data, 0, data.length);

            success = true;
            resultCode = 0;
            packet.setStatus(PacketStatusEnum.Success);

            listenerManager.notifyRawData(data);
        }
        else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }
}
