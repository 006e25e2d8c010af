/*
 * Commits the partitions listed in twsStages. It sends a count byte followed by the partition ids
 * and marks a command as pending. Codes 0x00, 0xD0 and 0xD1 mean success. Any other code marks an
 * error and clears the pending flag, and code 0x15 also sets BATTERY_LOW. When asked whether an
 * error occurred and none has, it starts a 15-second response timer.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

public class CommitStage extends FotaStage {
    /**
     * Timeout in milliseconds for the response timer started in isErrorOccurred.
     */
    final int commitTimeoutMs = 15000;

    public CommitStage(FotaManager controller) {
        super(controller);
        stageName = "05_Commit";
        expectedCmdId = 7170;
        respType = 91;
    }

    @Override
    public PacketStatusEnum handleResponse(int i_gaia_length, byte[] bytes, byte status_code, int i_pdu_length) {
        logger.d(stageName, "resp status: " + status_code);
        RacePacket packet = cmdPackets.get(stageName);
        if(status_code == 0x00 || status_code == (byte) 0xD0 || status_code == (byte) 0xD1) {
            packet.setStatus(PacketStatusEnum.Success);
        } else {
            packet.setStatus(PacketStatusEnum.Error);
            cmdPending = false;
            // Only 0x15 sets an error enum. Other failing codes mark the packet as an error and
            // nothing more.
            if (status_code == (byte)0x15) {
                errorOccurred = true;
                errorEnum = FotaErrorEnum.BATTERY_LOW;
            }
        }

        return packet.getResult();
    }

    @Override
    public void sendRequest() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte arrayLen = (byte) twsStages.length;
        baos.write(arrayLen);
        for (int i = 0; i < twsStages.length; i++) {
            baos.write((byte)twsStages[i].partitionId);
        }
        byte[] data = baos.toByteArray();
        RacePacket packet = new RacePacket((byte) 90, 7170, data);
        onCmdSent(packet);
        // The pending flag is set only after the packet has been queued and stored.
        cmdPending = true;
    }

    @Override
    public boolean isErrorOccurred() {
        // This check has a side effect. Every call made while no error is flagged calls
        // startRspTimer again with 15000 ms.
        if (!errorOccurred) {
            logger.d(stageName, "wait for disconnected event with timeout 15 sec");
            fotaData.startRspTimer(commitTimeoutMs);
        }
        return super.isErrorOccurred();
    }


    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
