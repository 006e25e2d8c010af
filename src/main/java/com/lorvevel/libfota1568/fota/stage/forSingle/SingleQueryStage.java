/*
 * Asks the agent's FOTA state (0x1C04) and hands the two state bytes to the manager, whose
 * onAgentStateChanged picks the next step.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class SingleQueryStage extends FotaStage {
    public SingleQueryStage(RaceFotaManager manager) {
        super(manager);
        this.commandId = 0x1C04;
        this.raceType = 0x5D;
    }

    @Override
    protected void onStart() {
        RacePacket packet = new RacePacket((byte) 0x5A, commandId);
        sendQueue.offer(packet);
        packets.put(name, packet);
    }

    @Override
    public boolean handleResponse(int raceId, byte[] packet, byte status, int raceType) {
        if (status != 0 || packet.length < 9) return false;
        RacePacket sent = packets.get(name);
        if (sent.isReceived()) return false;
        sent.markReceived();
        manager.onAgentStateReceived(new byte[]{packet[7], packet[8]});
        return true;
    }
}
