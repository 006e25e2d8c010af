/*
 * Asks the transmit interval the device wants between FOTA commands (0x1C1C) and hands it to
 * the manager, which in long-packet mode takes it as the stage timeout. RetryTask skips this
 * stage when the device does not answer.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;

public class StateUpdateStage extends FotaStage {
    private final byte role;

    public StateUpdateStage(RaceFotaManager manager, byte role) {
        super(manager);
        this.role = role;
        this.commandId = 0x1C1C;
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
        if (status != 0 || packet.length < 10) return false;
        RacePacket sent = packets.get(name);
        if (sent.isReceived()) return false;
        sent.markReceived();
        manager.notifyTransmitInterval(packet[7], util.ByteUtils.toShort(packet[9], packet[8]));
        return true;
    }
}
