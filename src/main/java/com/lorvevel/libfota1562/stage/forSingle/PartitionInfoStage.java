/*
 * Queries the device about the partitions passed in. The reply is parsed into twsStages, which
 * later stages read to build their own requests: lock or unlock, start transaction, integrity
 * check and commit. This stage must therefore answer before they send. Each enabled partition is
 * checked against the controller's file-system size. When exactly two entries come back, the reply
 * also decides whether a file-system update is needed.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import androidx.annotation.NonNull;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.forTws.PartitionEntry;
import com.lorvevel.libfota1562.stage.forTws.PartitionTableEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import util.ByteUtils;

public class PartitionInfoStage extends FotaStage {
    /**
     * The partitions asked about. Each one contributes its toBytes() output to the request.
     */
    private PartitionEntry[] partitions;
    /**
     * Kept so the response handler can read fileSystemSize.
     */
    private FotaManager controller;

    public PartitionInfoStage(FotaManager controller, PartitionEntry[] partitions) {
        super(controller);
        stageName = "00_QueryPartitionInfo";
        expectedCmdId = 7168;
        respType = 93;
        this.partitions = partitions;
        this.controller = controller;
    }

    @Override
    public PacketStatusEnum handleResponse(int i_gaia_length, byte[] bytes, byte status_code, int i_pdu_length) {
        logger.d(stageName, "resp status: " + status_code);
        // Parsing must come first, because the loop below walks the twsStages that this call
        // replaces.
        parsePartitionInfo(bytes);

        // Only enabled entries are checked. If any enabled partition is smaller than the file
        // system, the status becomes FILESYSTEM_SIZE_FAIL. For example, a file system of 0x200000
        // bytes against a partition of 0x100000 bytes fails.
        for (int i = 0; i < twsStages.length; i++) {
            PartitionTableEntry entry = twsStages[i];
            if (entry.enabled == 1) {
                    int partitionSize = ByteUtils.bytesToInt(entry.sizeBytes);
                    if (controller.fileSystemSize > partitionSize) {
                        logger.d(stageName, "mFotaFileSystemInputStreamSize size " + controller.fileSystemSize + " > " + partitionSize);
                        status_code = (byte)FotaErrorEnum.FILESYSTEM_SIZE_FAIL.ordinal();
                        errorEnum = FotaErrorEnum.FILESYSTEM_SIZE_FAIL;
                    }
            }
        }

        return updateCmdStatus(status_code);
    }


    @Override
    public void sendRequest() {
        RacePacket packet;
        try {
            packet = buildPartitionPacket();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        onCmdSent(packet);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }


    @NonNull
    protected RacePacket buildPartitionPacket() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A count byte is followed by each entry's bytes, concatenated in array order.
        byte arrayLen = (byte) partitions.length;
        baos.write(arrayLen);
        for (int i = 0; i < partitions.length; i++) {
            byte[] array = partitions[i].toBytes();
            baos.write(array);
        }
        byte[] data = baos.toByteArray();
        RacePacket packet = new RacePacket((byte) 90, 7168, data);
        return packet;
    }

    protected void parsePartitionInfo(byte[] bytes) {
        PartitionTableEntry[] response = PartitionTableEntry.parse(bytes);
        twsStages = response;

        // Only a reply of exactly two entries changes the flag. Both ids must be 0xFF and both
        // sizes must be equal to set it true; any other two-entry reply sets it false. Replies
        // with another number of entries leave the earlier value in place.
        if (twsStages.length == 2) {
            PartitionTableEntry entryA = twsStages[0];
            PartitionTableEntry entryB = twsStages[1];
            if (entryA.partitionId == (byte) 0xFF && entryB.partitionId == (byte) 0xFF) {
                int size_a = ByteUtils.bytesToInt(entryA.sizeBytes);
                int size_b = ByteUtils.bytesToInt(entryB.sizeBytes);
                if (size_a == size_b) {
                    fotaData.setNeedFileSystemUpdate(true);
                    return;
                }
            }
            fotaData.setNeedFileSystemUpdate(false);
        }
    }
}
