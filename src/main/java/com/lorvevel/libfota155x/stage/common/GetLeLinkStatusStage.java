/*
 * Queries the LE link status with an empty payload. When at least one link is reported, it hands
 * the 6-byte address and its type to the manager through setKey and then marks the packet Success.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Arrays;

public class GetLeLinkStatusStage extends FotaStage {

    public GetLeLinkStatusStage(RaceFotaManager manager) {
        super(manager);
        name = "00_GetLeLinkStatus";
        commandId = 3282;
        commandGroup = 93;
        stage = FotaStageEnum.GetLeLinkStatus;
    }



    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        logger.d(name,"resp status: " + status);

        if (raw.length < 7) {
            return;
        }

        var packet = packets.get(name);

        if (status == 0) {
            var linkNum = raw[7];
            // When no link is reported, the packet keeps its current status and is marked neither
            // Success nor NotSend.
            if (linkNum <= 0) {
                return;
            }

            // Bytes 8 to 13 are the address, because copyOfRange excludes its end index, and byte
            // 14 is the address type.
            var address = Arrays.copyOfRange(raw, 8, 14);
            var addressType = raw[14];

            mgr.setKey(address, addressType);

            packet.setStatus(PacketStatusEnum.Success);

        } else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    @Override
    public void buildCommand() {
        var packet = new RacePacket((byte) 90, commandId);
        queue.offer(packet);
        packets.put(name, packet);
    }
}
