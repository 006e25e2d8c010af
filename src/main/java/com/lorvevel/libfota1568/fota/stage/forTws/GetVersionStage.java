/*
 * Requests the version string for the given role and passes the returned bytes to the manager as
 * agent or partner state. The choice follows the role byte in the reply, not the role requested.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

import tws.GetVersionPacket;
import util.ByteUtils;

public class GetVersionStage extends FotaStage {

    private byte role;

    public GetVersionStage(RaceFotaManager manager, byte role) {
        super(manager);
        this.role = role;
        this.raceType = 93;
        this.name = "00_GetVersion";
    }

    @Override
    public boolean handleResponse(int opCode, byte[] payload, byte status, int raceType) {
        if (raceType != 93){
            logger.d(name, "state = " + "raceType: " + raceType);
            return false;
        }

        if (status != 0) {
            return false;
        }
        // The packet is marked received before the payload is checked, so a reply too short to
        // parse still uses up the stage's single response and is then refused.
        RacePacket rp = packets.get(name);

        if (rp.isReceived()) {
            return false;
        } else {
            rp.markReceived();
        }

        int lengthIndex = 8;
        byte[] payloadMacr = payload;
        // Layout: role at 7, length at 8, then that many version bytes from 9. A zero length or a
        // payload shorter than 9 + length is refused; length 5, for example, needs at least 14
        // bytes.
        if (payloadMacr.length <= lengthIndex) {
            return false;
        }
        byte currrole = payloadMacr[lengthIndex - 1];
        int len = payloadMacr[lengthIndex] & 0xFF;
        if (len == 0 || payloadMacr.length < 9 + len) {
            return false;
        }
        byte[] stringVersionMacr = new byte[len];
        System.arraycopy(payloadMacr, 9, stringVersionMacr, 0, len);

        // A role byte other than 0 or 1 is accepted but stored nowhere.
        if (currrole == 0) {
            manager.updateAgentState(stringVersionMacr);
        } else if (currrole == 1) {
            manager.updatePartnerState(stringVersionMacr);
        }

        return true;
    }

    @Override
    public void onStart() {
        logger.d("", "fota_step = " + "Get Version" + "; role: " + ByteUtils.byteToHex(role));
        byte[] bytes = {role};
        RacePacket packet = new GetVersionPacket(bytes);
        commandId = packet.getCommandId();
        sendQueue.offer(packet);
        packets.put(name, packet);
    }
}
