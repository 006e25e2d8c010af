/*
 * Relayed power-mode switch that relays command 0x5b with relay id 0x020d and matches 0x0d01
 * replies of type 0x5d.
 */
package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.forSingle.SwitchPowerModeStage;

public class SwitchPowerModeRelayStage extends SwitchPowerModeStage {

    public SwitchPowerModeRelayStage(FotaManager manager, byte mode) {
        super(manager, mode);
        this.stageName = "SwitchPowerModeRelay";
        this.expectedCmdId = 0x0d01;
        this.respType = 0x5d;
        this.relayId = 0x020d;
        this.relayCmd = 0x5b;
        // The mode byte is also stored as partnerId, replacing any value the parent constructor
        // set.
        this.partnerId = mode;
        this.relayMode = true;
    }

    @Override
    protected void onCmdSent(RacePacket cmd) {
        RacePacket newCmd = createPacketCmd(cmd);
        cmdQueue.offer(newCmd);
        cmdPackets.put(stageName, newCmd);
    }
}
