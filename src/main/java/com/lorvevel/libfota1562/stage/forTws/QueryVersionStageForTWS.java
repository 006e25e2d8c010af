/*
 * The partner's version query, relayed; the version goes to setPartnerVersion.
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
 * Sends VersionStage's request, built from payload, through createPacketCmd and waits for 0x0d01,
 * with relayId 0x1C07. It overrides storeVersion so the version data reaches setPartnerVersion.
 */
public class QueryVersionStageForTWS extends VersionStage {

    public QueryVersionStageForTWS(FotaManager manager, byte[] payload) {
        super(manager, payload);
        this.stageName = "20_GetVersionRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x1C07;
        this.relayCmd = 0x5d;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        // The parent's packet is replaced by createPacketCmd's result before queuing and
        // recording.
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }

    /**
     * Whatever data VersionStage passes to this hook is stored as the partner's version in
     * fotaData.
     */
    @Override
    protected void storeVersion(byte[] data) {
        fotaData.setPartnerVersion(data);
    }
}
