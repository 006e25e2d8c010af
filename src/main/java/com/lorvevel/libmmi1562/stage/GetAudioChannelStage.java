/*
 * Sends the payload 0xb5, 0xf2 through newPacket. When the reply is at least 13 bytes long, it
 * sets the device's debug flag from reply byte 9. The packet is marked Success and status set to 0
 * whatever the reply holds.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

/**
 * MMI get audio channel command
 */
public class GetAudioChannelStage extends BaseStage {

    private byte partnerId;

    public GetAudioChannelStage(MmiDevice device){
        super(device);
        partnerId = AgentPartnerEnum.AGENT.getId();
        this.stageName = "00_GetAudioChannel";
        this.partnerId = AgentPartnerEnum.AGENT.getId();
        this.expectedId = 0x0a00;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {
        byte[] payload = new byte[2];
        payload[0] = (byte) 0xb5;
        payload[1] = (byte) 0xf2;
        RacePacket rp = createPacket(payload);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        logger.d(stageName, "resp status: " + status);
        RacePacket rp = packetMap.get(stageName);
        // Replies shorter than 13 bytes leave both the local and the device debug flags unchanged.
        if (resp.length >= 13) {
            // A value of 0x02 at byte 9 turns the flag on; any other value turns it off.
            if(resp[9] == 0x02){
                debugFlag = true;
            }else {
                debugFlag = false;
            }
            device.setDebugFlag(debugFlag);
        }
        rp.setStatus(PacketStatusEnum.Success);
        this.status = 0;
    }
}
