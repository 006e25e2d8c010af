/*
 * The partner's state query, relayed; the state goes to onPartnerQueryState.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forSingle.*;

import partner.PartnerEntry;
import partner.PartnerListPacket;

/**
 * Sends QueryStateStage's request through createPacketCmd and waits for 0x0d01, with relayId
 * 0x1C04. It overrides applyStatus so that only entries with a result of 0xFF reach
 * onPartnerQueryState.
 */
public class TwsEndStage extends QueryStateStage {

    public TwsEndStage(FotaManager manager, byte[] payload) {
        super(manager, payload);
        this.stageName = "00_QueryStateRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x1C04;
        this.relayCmd = 0x5d;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // Only createPacketCmd's result is queued and kept under stageName.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }

    @Override
    protected void applyStatus(StatusEntry[] statusEntries) {
        for (StatusEntry entry : statusEntries) {
            // Both sides are cast to byte, so a result of 255 matches 0xFF. With several such
            // entries, onPartnerQueryState is called once for each, in reply order; entries with
            // any other result are skipped.
            if ((byte) entry.result == (byte) 0xFF)
                fotaData.onPartnerQueryState(entry.state);
        }
    }
}
