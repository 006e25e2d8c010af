/*
 * Sends one start-transaction command for the TWS pair and accepts the first successful reply of
 * race type 93, without parsing its payload. start must run first, because handleResponse finds
 * the command under the name that start files it with.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class TwsStartTransactionStage extends FotaStage {
    public TwsStartTransactionStage(RaceFotaManager fota) {
        super(fota);
        raceType = 93;
        name = "01_TwsStartTranscation";
    }

    @Override
    public boolean handleResponse(int raceId, byte[] payload, byte status, int rspType) {
        if (rspType != 93) {
            logger.d(name, "state = raceType: " + rspType);
            return false;
        }
        if (status != 0) return false;
        RacePacket cmd = this.packets.get(name);
        // A repeated reply returns false so it is not counted twice.
        if (cmd.isReceived()) {
            return false;
        }
        cmd.markReceived();
        return true;
    }

    @Override
    public void onStart() {
        RacePacket cmd = new twscmd.StartTransactionPacket();
        commandId = cmd.getCommandId();
        sendQueue.offer(cmd);
        this.packets.put(name, cmd);
    }
}
