/*
 * Asks the agent to apply the stored image (0x1C02). A non-zero status is COMMIT_FAIL; after the
 * reply the device reboots, and the wait for that runs on the response timer.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class SingleCommitStage extends FotaStage {
    public SingleCommitStage(RaceFotaManager manager) {
        super(manager);
        this.commandId = 0x1C02;
        this.raceType = 0x5D;
        this.timeoutMs = 15 * 1000;
    }

    @Override
    protected void onStart() {
        RacePacket packet = new RacePacket((byte) 0x5A, commandId);
        sendQueue.offer(packet);
        packets.put(name, packet);
    }

    @Override
    public boolean handleResponse(int raceId, byte[] packet, byte status, int raceType) {
        if (status != 0) {
            errorOccurred = true;
            errorCode = LorvevelFotaErrorEnum.COMMIT_FAIL;
            return false;
        }
        RacePacket sent = packets.get(name);
        if (sent.isReceived()) return false;
        sent.markReceived();
        return true;
    }
}
