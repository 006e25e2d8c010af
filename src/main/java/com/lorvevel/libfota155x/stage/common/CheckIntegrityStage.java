/*
 * Asks the device to check the stored image for the manager's storage type and logs the storage
 * type echoed in the reply. The packet is saved under the stage name so the response handler can
 * mark it Success or NotSend.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

public class CheckIntegrityStage extends FotaStage {

    public CheckIntegrityStage(RaceFotaManager manager) {
        super(manager);
        name = "00_CheckIntegrity";
        commandId = 7169;
        commandGroup = 91;
        stage = FotaStageEnum.CheckIntegrity;
    }


    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        logger.d(name,"resp status: " + status);

        var packet = packets.get(name);

        if (status == 0) {
            packet.setStatus(PacketStatusEnum.Success);

            // Byte 7 is read only on success and is only logged; nothing is stored from it.
            var storageType = raw[7];
            logger.d(name,"storageType:" + storageType);

        } else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    @Override
    public void buildCommand() {
        // The payload is a single byte holding the storage type taken from the manager.
        var data = new byte[]{
                mgr.getStorageType()
        };

        var packet = new RacePacket((byte) 90, commandId, data);
        queue.offer(packet);
        packets.put(name, packet);
    }
}
