/*
 * The partner's NV key write, relayed.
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
 * Sends SingleDataStage's id-plus-data payload for command 0x0A01 through createPacketCmd and
 * waits for 0x0d01. The parent still cuts the id to 16 bits.
 */
public class TwsDataStage extends SingleDataStage {

    public TwsDataStage(FotaManager manager, int id, byte[] data) {
        super(manager, id, data);
        this.stageName = "WriteNvKeyRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x0A01;
        this.relayCmd = 0x5b;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // The packet that is queued and recorded is createPacketCmd's result, not the parent's.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
