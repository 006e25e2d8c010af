/*
 * Asks the device for one NV item, named by nvItemId, and stores whether it is switched on in the
 * shared A2dpLatencyConfig instance. sendPacket queues the request under tag, and onResponse
 * fetches it by the same key to set its status.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;

import util.ByteUtils;

public class MmiStageGetNV3MEnabled extends MmiStage {
    protected int nvItemId = 0xF2E6;
    protected AgentPartnerEnum partner;

    public MmiStageGetNV3MEnabled(MmiManager mgr) {
        super(mgr);
        tag = "MmiStageGetNV_3MEnabled";
        partner = AgentPartnerEnum.AGENT;
    }

    @Override
    public void sendRequest() {
        // The cast keeps the low 16 bits, so 0xF2E6 goes out with that bit pattern even though it
        // is negative as a short.
        byte[] payload = ByteUtils.shortToBytes((short) nvItemId);
        RacePacket packet = createPacket(payload);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] rawPayload, byte status, int seqId) {
        int responseLength = ByteUtils.toUnsignedShort(rawPayload[3], rawPayload[2]);
        logger.d(tag, "resp length: " + responseLength);
        RacePacket packet = packetMap.get(this.tag);
        PacketStatusEnum packetStatusEnum;
        // A length of at least 5 is required before index 8 is read. Only the byte 0x01 counts as
        // enabled; any other value stores false.
        if (responseLength >= 5) {
            byte enabled = rawPayload[8];
            A2dpLatencyConfig.getInstance().setThreeMEnabled(enabled == (byte) 0x01);
            success = true;
            resultCode = 0;
            packetStatusEnum = PacketStatusEnum.Success;
        } else {
            // A short reply marks the stage unfinished, with statusCode -1.
            success = false;
            resultCode = -1;
            packetStatusEnum = PacketStatusEnum.NotSend;
        }
        packet.setStatus(packetStatusEnum);
    }
}
