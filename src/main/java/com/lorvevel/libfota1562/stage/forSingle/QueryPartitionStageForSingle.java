/*
 * Asks for the packet length the device takes for the given file indexes (0x1C11); the reply's 16-bit length at byte 7 becomes the manager's partition length.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import util.ByteUtils;
import utils.ChecksumUtils;

/**
 * Sends command 0x1C11 carrying a count-prefixed list of file indexes. On a successful reply long
 * enough, it builds a 16-bit value from reply bytes 7 and 8 and stores it with
 * fotaData.setPartitionLength. Every reply's status then goes through updateCmdStatus.
 */
public class QueryPartitionStageForSingle extends FotaStage {
    /**
     * Raw index bytes are sent as they are after the count byte. The array length must fit in one
     * byte, since a 256-entry array would go out with a count of 0.
     */
    private final byte[] fileIndex;

    public QueryPartitionStageForSingle(FotaManager manager, byte[] fileIndex) {
        super(manager);
        stageName = "00_QueryPartition";
        expectedCmdId = 0x1C11;
        respType = 0x5B;
        this.fileIndex = fileIndex;
    }

    @Override
    public void sendRequest() {
        // The payload is the count followed by the indexes, so fileIndex {1, 3} becomes {2, 1, 3},
        // and an empty array sends the single byte 0.
        byte[] payload = new byte[1 + fileIndex.length];
        payload[0] = (byte) fileIndex.length;
        System.arraycopy(fileIndex, 0, payload, 1, fileIndex.length);
        onCmdSent(new RacePacket((byte) 0x5A, 0x1C11, payload));
    }

    @Override
    public PacketStatusEnum handleResponse(int readReq, byte[] bytes, byte status, int gap) {
        // Both bytes 7 and 8 must exist, hence the length check above 8. Byte 8 is passed to
        // bytesToU16 first and byte 7 second.
        if (status == 0 && bytes.length > 8) {
            fotaData.setPartitionLength(ByteUtils.bytesToU16(bytes[8], bytes[7]));
        }
        return updateCmdStatus(status);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
