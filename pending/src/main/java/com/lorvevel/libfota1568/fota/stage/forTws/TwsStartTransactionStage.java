/*
 * Sends one start-transaction command for the TWS pair and accepts the first successful reply of
 * race type 93, without parsing its payload. start must run first, because handleResponse finds
 * the command under the tag that start files it with.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class TwsStartTransactionStage extends FotaStage {
    public TwsStartTransactionStage(RaceFotaManager fota) {
        super(fota);
        raceType = 93;
        tag = "01_TwsStartTranscation";
    }

    @Override
    public boolean handleResponse(int raceId, byte[] payload, byte status, int rspType) {
        if (rspType != 93) {
            logger.d(tag, "state = raceType: " + rspType);
            return false;
        }
        if (status != 0) return false;
        RacePacket cmd = pending.get(tag);
        // A repeated reply returns false so it is not counted twice.
        if (cmd.isReceived()) {
            return false;
        }
        cmd.markReceived();
        return true;
    }

    @Override
    public void start() {
        RacePacket cmd = new twscmd.StartTransactionPacket();
        commandId = cmd.getCommandId();
        queue.offer(cmd);
        pending.put(tag, cmd);
    }
}
