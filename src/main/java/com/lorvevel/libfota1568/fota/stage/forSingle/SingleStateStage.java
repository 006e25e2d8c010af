/*
 * Opens the agent's FOTA transaction (0x1C0A) before its partition is erased and written.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class SingleStateStage extends FotaStage {
    public SingleStateStage(RaceFotaManager manager) {
        super(manager);
        this.commandId = 0x1C0A;
        this.raceType = 0x5D;
    }

    @Override
    protected void onStart() {
        // The command has no payload, so the device's answer carries only its status.
        RacePacket packet = new RacePacket((byte) 0x5A, commandId);
        sendQueue.offer(packet);
        // Keying by class name means this stage files one command, and isCompleted waits for that
        // one reply alone.
        packets.put(name, packet);
    }

    @Override
    public boolean handleResponse(int raceId, byte[] packet, byte status, int raceType) {
        RacePacket sent = packets.get(name);
        // The stage marks its command received only on status 0; a repeat after that is refused.
        if (status != 0 || sent.isReceived()) return false;
        sent.markReceived();
        return true;
    }
}
