/*
 * Reads a subset block with command 0x0a00, sending the two shorts 0xefa0 and 1000 as payload, and
 * saves the result in PeqStore. The reply's length field at offsets 6 and 7 sets how many bytes
 * after the 8-byte header are copied. An all-zero block is replaced by the default data from
 * PeqStore. On success the stage completes and notifies the callback. A reply shorter than its
 * declared length throws, is only logged, and leaves the stage incomplete.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import util.ByteUtils;

public class ReadBackupSubsetStage extends PeqStageBase {

    public ReadBackupSubsetStage(LorvevelPeqMgr callback) {
        super(callback);
        tag = "PeqStageReadBackupSubsetContent";
        cmdId = 0x0a00;
        responseId = 0x5b;
    }

    @Override
    protected RacePacket buildPacket() {

        RacePacket packet = new RacePacket((byte) 0x5a, (int)cmdId);

        byte[] payloadA = ByteUtils.shortToBytes((short) 0xefa0);
        byte[] payloadB = ByteUtils.shortToBytes((short) 1000);

        packet.setPayload(new byte[]{payloadA[0], payloadA[1], payloadB[0], payloadB[1]});

        return packet;
    }

    @Override
    protected void handleResponse(int cmdId, byte[] packet, byte state, int packetLength) {
        logger.d(tag, "rx packet: " + ByteUtils.toHex(packet));

        try {

            // The length is read unsigned with packet[7] as the first argument, as in the other
            // stages; a length of 0 gives an empty block, which counts as all zero.
            int blockSize = ByteUtils.bytesToUnsignedShort(packet[7], packet[6]);

            byte[] content = new byte[blockSize];
            System.arraycopy(packet, 8, content, 0, content.length);

            boolean isEmptyEqPacket = true;

            for (byte b : content) {
                if (b != (byte) 0x00) {
                    isEmptyEqPacket = false;
                    break;
                }
            }

            if (isEmptyEqPacket) {
                logger.d(tag, "no default peq subset");

                ByteArrayOutputStream addList = new ByteArrayOutputStream();

                try {
                    // The two empty writes add no bytes, so the stored subset is the default data
                    // alone.
                    addList.write(new byte[] {});
                    addList.write(new byte[] {});
                    addList.write(PeqStore.getDefaultData());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                PeqStore.setSubsetData(addList.toByteArray());

            } else {
                PeqStore.setSubsetData(content);
            }

            completed = true;

            // completed is set before onComplete, so the flag is already true while the callback
            // runs.
            callback.onComplete();

        } catch (Exception e) {
            logger.e(e);
        }
    }
}
