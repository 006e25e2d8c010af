/*
 * Sends the 16-bit value of cmdId as payload through the inherited newPacket helper. A reply is
 * accepted only when its length field equals 12, and those twelve bytes go to the listener.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

import util.ByteUtils;

public class ReadBlockStage extends BaseStage {

    protected int cmdId = 0XE1E0;
    protected AgentPartnerEnum partnerType = AgentPartnerEnum.AGENT;

    public ReadBlockStage(MmiDevice device){
        super(device);
    }

    @Override
    public void buildPacket() {
        // The cast keeps the low 16 bits of cmdId, which is 0xE1E0 by default.
        byte[] cmdBytes = ByteUtils.toBytes((short)cmdId);
        RacePacket rp = createPacket(cmdBytes);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType){
        short payloadLen = ByteUtils.toShort(resp[7], resp[6]);
        logger.d(stageName, "resp length: " + payloadLen);
        RacePacket rp = packetMap.get(stageName);

        // Bytes 6 and 7 give the length; with 0x0c the copied payload is resp[8] through resp[19].
        // Any other length marks the packet NotSend without finishing the stage.
        if (payloadLen == 0x0c) {
            byte[] payload = new byte[payloadLen];
            System.arraycopy(resp, 8, payload, 0, payload.length);
            this.done = true;
            this.status = 0;
            rp.setStatus(PacketStatusEnum.Success);
            listener.notifyAncData(payload);
        }
        else
            rp.setStatus(PacketStatusEnum.NotSend);
    }
}
