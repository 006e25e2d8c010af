/*
 * Starts a transaction over the partitions in twsStages. It sends a count byte followed by one id
 * byte per partition, so two partitions give a 3-byte payload.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

public class StartTransactionStage extends FotaStage {
    public StartTransactionStage(FotaManager controller) {
        super(controller);
        stageName = "01_StartTranscation";
        expectedCmdId = 7178;
        respType = 93;
    }

    @Override
    public void sendRequest() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write((byte) twsStages.length);
        for (int i = 0; i < twsStages.length; i++) {
            // write(int) keeps only the low 8 bits, so the id goes out as a single byte.
            baos.write((int) twsStages[i].partitionId);
        }
        byte[] data = baos.toByteArray();
        RacePacket packet = new RacePacket((byte) 90, 7178, data);
        onCmdSent(packet);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
