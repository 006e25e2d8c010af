/*
 * Sends the FOTA cancel (0x1C03) with the restart choice and the reason, the same three bytes
 * sendAbortCommand uses. The device's answer ends the run as cancelled by the user, as a timeout
 * of this stage does in retryAction.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.RaceFotaManager;

public class SendCancelStage extends FotaStage {
    private final boolean restart;
    private final byte reason;

    public SendCancelStage(RaceFotaManager manager, boolean restart, byte reason) {
        super(manager);
        this.restart = restart;
        this.reason = reason;
        this.commandId = 0x1C03;
        this.raceType = 0x5B;
    }

    @Override
    protected void onStart() {
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, new byte[]{(byte) 0x07, (byte) (restart ? 0x03 : 0x01), reason});
        sendQueue.offer(packet);
        packets.put(name, packet);
    }

    @Override
    public boolean handleResponse(int raceId, byte[] packet, byte status, int raceType) {
        RacePacket sent = packets.get(name);
        if (status != 0 || sent.isReceived()) return false;
        sent.markReceived();
        manager.notifyError("FOTA Cancelled by User");
        manager.notifyFotaError(LorvevelFotaErrorEnum.USER_CANCELED);
        return true;
    }
}
