/*
 * Reads the model name from the fixed device address 0xF500 and logs it through the listener.
 * Unlike the other stages here, it judges the reply by its length field, and on success it sets
 * done and resets retryCount itself.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import util.ByteUtils;

import java.util.Arrays;

public class GetModelNameStage extends FotaStage {

    private int modelNameAddress = 0xF500;

    public GetModelNameStage(RaceFotaManager manager) {
        super(manager);
        name = "00_GetModelName";
        commandId = 0x1C09;
        stage = FotaStageEnum.GetModelName;
    }


    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        // The length field comes from reply bytes 2 and 3, and a length of 40 or less marks the
        // packet NotSend.
        int length = ByteUtils.bytesToShort(raw[3], raw[2]);
        logger.d(name,"resp length: " + length);

        var packet = packets.get(name);

        if (length > 40) {
            var bytes = Arrays.copyOfRange(raw, 8, 28);
            // model name
            bytes = Arrays.copyOfRange(raw, 28, 48);
            String modelName = ByteUtils.bytesToString(bytes);

            this.listener.notifyLog("model name: " + modelName);

            done = true;
            retryCount = 0;
            packet.setStatus(PacketStatusEnum.Success);
        } else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    @Override
    public void buildCommand() {
        // The payload is the 0xF500 address as a short, wrapped by the base class buildPacket with
        // this stage's command id 0x1C09.
        var data = ByteUtils.shortToBytes((short)modelNameAddress);

        var packet = buildPacket(data);
        queue.offer(packet);
        packets.put(name, packet);
    }
}
