/*
 * Asks the device to check storage integrity for each partition in twsStages. The payload is a
 * count byte followed by a partition id and an attribute for each entry, so two partitions give 5
 * bytes. As with the other partition stages, twsStages must already hold the partition query's
 * result.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

public class CheckIntegrityStorageStage extends FotaStage {
    public CheckIntegrityStorageStage(FotaManager controller) {
        super(controller);
        stageName = "04_CheckIntegrityStorage";
        expectedCmdId = 7169;
        respType = 93;
    }

    @Override
    public void sendRequest() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte arrayLen = (byte) twsStages.length;
        baos.write(arrayLen);
        for (int i = 0; i < twsStages.length; i++) {
            // Id then attribute is the order each entry takes in the payload.
            baos.write((byte)twsStages[i].partitionId);
            baos.write((byte)twsStages[i].attribute);
        }
        byte[] data = baos.toByteArray();
        RacePacket packet = new RacePacket((byte) 90, 7169, data);
        onCmdSent(packet);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
