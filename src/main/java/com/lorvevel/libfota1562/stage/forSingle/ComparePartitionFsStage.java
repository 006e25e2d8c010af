/*
 * Checks the written file system (0x0431): partition id, state, address, file length and the file's CRC-32 in one request; a reply with status 0 and byte 14 equal to 0 means the partition holds the file.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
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
 * sendRequest reads file, so a stage built with the one-argument constructor must get the file set
 * before it sends.
 */
public class ComparePartitionFsStage extends FotaStage {
    protected File file;

    public ComparePartitionFsStage(FotaManager manager) {
        super(manager);
        stageName = "15_ComparePartitionFS";
        expectedCmdId = 0x0431;
        respType = 0x5D;
    }

    public ComparePartitionFsStage(FotaManager manager, File file) {
        this(manager);
        this.file = file;
    }

    @Override
    public void sendRequest() {
        // The whole file is read into memory, and the int cast caps its size at Integer.MAX_VALUE
        // bytes. The loop is needed because one read call may return fewer bytes than requested.
        byte[] content = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < content.length) {
                read += in.read(content, read, content.length - read);
            }
        } catch (IOException e) {
            logger.e(e);
            listenerMgr.notifyErrorMessage(stageEnum, FotaErrorEnum.EXCEPTION, e.getMessage());
            return;
        }
        // The payload is 15 bytes: a leading byte of value 1, then the partition id and state from
        // the first TWS entry, the 4 address bytes, the file length as 4 bytes and the 4-byte
        // checksum.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(1);
        data.write(twsStages[0].partitionId);
        data.write(twsStages[0].partitionState);
        data.write(twsStages[0].address, 0, 4);
        data.write(ByteUtils.intToBytes(content.length), 0, 4);
        data.write(ChecksumUtils.calculate(content), 0, 4);
        onCmdSent(new RacePacket((byte) 0x5A, 0x0431, data.toByteArray()));
    }

    @Override
    public PacketStatusEnum handleResponse(int readReq, byte[] bytes, byte status, int gap) {
        // A reply longer than 14 bytes with a nonzero byte 14 becomes status 1, so it fails even
        // when the device's status is 0. For example, status 0 with byte 14 equal to 2 yields 1,
        // while shorter replies keep the device status.
        return updateCmdStatus(bytes.length > 14 && bytes[14] != 0 ? (byte) 1 : status);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
