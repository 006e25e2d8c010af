/*
 * Erases (0x0432) each 4 KB block of the agent image that differs from the device and is not
 * already erased, one command per block; the second side of the erase command stays empty.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import util.ByteUtils;

public class SingleTransferStage extends FotaStage {
    public SingleTransferStage(RaceFotaManager manager) {
        super(manager);
        this.commandId = 0x0432;
        this.raceType = 0x5D;
    }

    @Override
    protected void onStart() {
        byte[] none = new byte[4];
        for (Entry entry : firstEntries.values()) {
            if (!entry.needCompare || entry.erased) continue;
            RacePacket packet = new twscmd.EraseFlashPacket(manager.getAgentRoleCode(), EMPTY_ADDRESS, entry.address, (byte) 0, none, none);
            sendQueue.offer(packet);
            packets.put(ByteUtils.bytesToHexString(entry.address), packet);
        }
        eraseTotal = packets.size();
    }

    @Override
    public boolean handleResponse(int raceId, byte[] packet, byte status, int raceType) {
        if (status != 0 || packet.length < 16) return false;
        byte[] address = new byte[4];
        System.arraycopy(packet, 12, address, 0, 4);
        RacePacket sent = packets.get(ByteUtils.bytesToHexString(address));
        if (sent == null || sent.isReceived()) return false;
        sent.markReceived();
        return true;
    }
}
