/*
 * Locks or unlocks every partition in twsStages, which a previous partition query must have
 * filled. The request is a count byte followed by three bytes per partition: partition id,
 * attribute, and the lock flag (1 to lock, 0 to unlock). For example, two partitions give a 7-byte
 * payload. If building the packet fails, nothing is queued.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import androidx.annotation.NonNull;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LockUnlockStage extends FotaStage {
    private byte lockFlag;
    public LockUnlockStage(FotaManager controller, boolean lockOrNot) {
        super(controller);
        stageName = "01_Lock_Unlock";
        expectedCmdId = 1072;
        respType = 93;
        // The same flag is applied to every partition in the request.
        this.lockFlag = (byte) (lockOrNot ? 0x01 : 0x00);
    }

    @NonNull
    private RacePacket buildLockPacket() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The count and the entries both come from twsStages, so the partition query has to run
        // before this stage.
        byte arrayLen = (byte) twsStages.length;
        baos.write(arrayLen);
        for (int i = 0; i < twsStages.length; i++) {
            byte[] array = new byte[]{
                    twsStages[i].partitionId,
                    twsStages[i].attribute,
                    lockFlag
            };
            baos.write(array);
        }
        byte[] data = baos.toByteArray();
        RacePacket packet = new RacePacket((byte) 90, 1072);
        packet.setPayload(data);
        return packet;
    }

    @Override
    public void sendRequest() {
        RacePacket packet;
        try {
            packet = buildLockPacket();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here leaves nothing queued and nothing stored under stageName.
            return;
        }
        onCmdSent(packet);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
