/*
 * Relay form of the stop stage that passes address and partnerId through to the parent, then
 * switches to relay mode with relay id 0x1c03 and command 0x5d, with replies matched as command
 * 0x0d01 of type 0x5d.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.forSingle.StopStage;

public class StopRelayStage extends StopStage {

    public StopRelayStage(FotaManager manager, byte[] address, byte partnerId) {
        super(manager, address, partnerId);
        this.stageName = "06_StopRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x1c03;
        this.relayCmd = 0x5d;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
