/*
 * Asks one role (0 agent, 1 partner) to check the integrity of the image it stored (0x1C01).
 * When the agent answers that the partner does not hold the image yet (byte 8 is 1), the
 * partner's check and state write are skipped, so the run goes on with a role switch.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class SingleCheckStage extends FotaStage {
    private final byte role;

    public SingleCheckStage(RaceFotaManager manager, byte role) {
        super(manager);
        this.role = role;
        this.commandId = 0x1C01;
        this.raceType = 0x5D;
    }

    @Override
    protected void onStart() {
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, new byte[]{role});
        sendQueue.offer(packet);
        packets.put(name, packet);
    }

    @Override
    public boolean handleResponse(int raceId, byte[] packet, byte status, int raceType) {
        if (status != 0 || packet.length < 8 || packet[7] != role) return false;
        RacePacket sent = packets.get(name);
        if (sent.isReceived()) return false;
        sent.markReceived();
        if (role == 0 && packet.length > 8 && packet[8] == 1) {
            skipType = SKIP_TYPE.WritePartnerStateCheckIntegrity_stages;
        }
        return true;
    }
}
