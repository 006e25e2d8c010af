/*
 * Asks both earbuds of a TWS pair for their update state with one command and passes the two
 * 2-byte states from the reply to the manager. start queues the command and files it under the
 * stage name, and handleResponse accepts only the first successful reply of race type 93.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class TwsQueryStateStage extends FotaStage {
    public TwsQueryStateStage(RaceFotaManager fota) {
        super(fota);
        commandId = 7186;
        raceType = 93;
        name = "00_TwsQueryState";
    }

    @Override
    public boolean handleResponse(int raceId, byte[] payload, byte status, int rspType) {
        if (rspType != 93) {
            logger.d(name, "state = raceType: " + rspType);
            return false;
        }
        if (status != 0) return false;
        // At least 11 bytes are needed because the two states are read from offsets 7 to 10.
        if (payload == null || payload.length < 11) return false;
        RacePacket cmd = this.packets.get(name);
        if (cmd.isReceived()) {
            return false;
        }
        cmd.markReceived();
        byte[] primaryState = new byte[] { payload[7], payload[8] };
        byte[] secondaryState = new byte[] { payload[9], payload[10] };
        manager.onDualQueryState(primaryState, secondaryState);
        return true;
    }

    @Override
    public void onStart() {
        logger.d("", "fota_step = FOTA TwsQueryState");
        RacePacket cmd = new twscmd.QueryStatePacket();
        commandId = cmd.getCommandId();
        sendQueue.offer(cmd);
        this.packets.put(name, cmd);
    }
}
