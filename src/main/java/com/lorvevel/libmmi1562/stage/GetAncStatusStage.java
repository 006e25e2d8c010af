/*
 * Queries ANC status for module 5 with command 0x0901. A matching reply counts only when its
 * status byte resp[8] is 0 and it echoes module 5. The status byte at index 9 and a gain are then
 * reported to the listener.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

import util.ByteUtils;

public class GetAncStatusStage extends BaseStage {

    /**
     * Sent as the two-byte payload and compared with the module id echoed in bytes 6 and 7 of the
     * reply.
     */
    final short moduleId = 5;

    public GetAncStatusStage(MmiDevice device) {
        super(device);
        this.expectedId = 0x0901;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {
        byte[] cmdData = ByteUtils.toBytes(moduleId);
        RacePacket rp = new RacePacket((byte) 0x5a, expectedId, cmdData);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        logger.d(stageName, "MmiStageGetAncStatus resp packet: " + ByteUtils.toHexString(resp));
        RacePacket rp = packetMap.get(stageName);

        if (rspId == expectedId) {
            if (resp[8] == 0) {
                short resModuleId = ByteUtils.toShort(resp[7], resp[6]);
                logger.d(stageName, "module id = " + resModuleId);
                // A reply for another module returns without changing the packet status, so the
                // stage stays unfinished.
                if (resModuleId != moduleId)
                    return;
            } else {
                rp.setStatus(PacketStatusEnum.NotSend);
                return;
            }

            this.done = true;
            this.status = 0;
            rp.setStatus(PacketStatusEnum.Success);

            // parse ANC status and gain
            byte ancStatus = resp[9];
            // Gain comes from bytes 10 and 11 when the reply is long enough; shorter replies
            // report a gain of 100.
            if (resp.length >= 12) {
                short gain = ByteUtils.toShort(resp[11], resp[10]);
                listener.notifyAncStatus(ancStatus, gain);
            } else {
                listener.notifyAncStatus(ancStatus, (short) 100);
            }


        }
    }
}
