/*
 * Sends command 0x1700 with no payload and turns a matching reply into MmiKeyMapData for the
 * listener. The result is tagged partner or agent by the relay flag; GetAntennaInfoRelayStage
 * inherits this handler.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;
import com.lorvevel.libmmi1562.model.MmiKeyMapData;

import util.ByteUtils;

public class GetAntennaInfoStage extends BaseStage
{

    public GetAntennaInfoStage(MmiDevice device)
    {
        super(device);
        this.expectedId = 0x1700;
        this.packetType = 0x5d;
    }

    @Override
    public void buildPacket()
    {
        RacePacket rp = new RacePacket((byte) 0x5a, 0x1700);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType)
    {
        logger.d(stageName, "MmiStageGetAntennaInfo " + (relay ? "Relay" : "") + " resp packet: " + ByteUtils.toHexString(resp));
        // The reply id is compared with the literal 0x1700, not with expectedId; any other id is
        // ignored.
        if (rspId != 0x1700)
            return;

        logger.d(stageName, "packet length= " + resp.length);

        RacePacket rp = packetMap.get(stageName);
        // The whole reply, header included, is handed to MmiKeyMapData.
        listener.notifyKeyMapData((relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), new MmiKeyMapData(resp));

        rp.setStatus(PacketStatusEnum.Success);
    }
}
