/*
 * Asks whether the UI supports LDAC, using command 0x0a00 with the payload shorts 0xee30 and 1000,
 * and stores the answer in PeqStore. The stage completes on every reply. The flag is true only
 * when the declared length is nonzero and the byte at offset 8 is 0x01, and false otherwise.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;

import util.ByteUtils;

public class  ReadUiSupportLdacStage extends PeqStageBase {

    public ReadUiSupportLdacStage(LorvevelPeqMgr mgr) {
        super(mgr);
        tag = "PeqStageReadUiSupportLDAC";
        cmdId = 0x0a00;
        responseId = 0x5b;
    }

    @Override
    protected RacePacket buildPacket() {
        RacePacket packet = new RacePacket((byte)0x5a, (int)cmdId);

        byte[] payloadA = ByteUtils.shortToBytes((short) 0xee30);
        byte[] payloadB = ByteUtils.shortToBytes((short) 1000);

        packet.setPayload(new byte[]{payloadA[0], payloadA[1], payloadB[0], payloadB[1]});

        return packet;
    }

    @Override
    protected void handleResponse(int cmdId, byte[] packet, byte state, int packetLength) {
        logger.d(tag, "rx packet: " + ByteUtils.toHex(packet));

        boolean isUiSupportLdac = false;

        // A reply too short to read is logged and falls through to store false, so even a
        // malformed reply completes the stage.
        try {

            int msgLen = ByteUtils.bytesToUnsignedShort(packet[7], packet[6]);
            if (msgLen > 0) {
                isUiSupportLdac = packet[8] == 0x01;
            }

        } catch (Exception e) {
            logger.e(e);
        }

        PeqStore.setUiSupportLdac(isUiSupportLdac);

        completed = true;
    }
}
