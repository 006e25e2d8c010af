/*
 * Sends command 0x0ccf with no payload. When a reply with that id arrives, it marks the stage done
 * and wraps the whole reply in MmiDeviceData for the listener.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;
import com.lorvevel.libmmi1562.model.MmiDeviceData;

import util.ByteUtils;

public class GetA2dpInfoStage extends BaseStage {

    public GetA2dpInfoStage(MmiDevice device) {
        super(device);
        this.stageName = "MmiStageGetA2dpInfo";
        this.expectedId = 0x0ccf;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {
        RacePacket rp = new RacePacket((byte)0x5a, expectedId);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        logger.d(stageName, "resp packet: " + ByteUtils.toHexString(resp));
        // Replies with other ids leave the stage state untouched; for a matching reply the status
        // argument is not consulted.
        if (rspId != expectedId)
            return;
        this.status = 0;
        this.done = true;
        RacePacket rp = packetMap.get(stageName);
        rp.setStatus(PacketStatusEnum.Success);
        listener.notifyDeviceData(new MmiDeviceData(resp));
    }
}
