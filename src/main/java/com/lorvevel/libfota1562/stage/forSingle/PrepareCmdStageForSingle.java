/*
 * Reads the update key (0x1C19): byte 7 is the key type, the rest the key, both kept by the manager.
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
 * Sends command 0x1C19 with an empty payload as one queued packet. When the reply comes, it passes
 * reply byte 7 and the bytes after it to fotaData.setKey, then always returns the result of
 * updateCmdStatus.
 */
public class PrepareCmdStageForSingle extends FotaStage {
    public PrepareCmdStageForSingle(FotaManager manager) {
        super(manager);
        stageName = "00_PrepareCmd";
        expectedCmdId = 0x1C19;
        respType = 0x5B;
    }

    @Override
    public void sendRequest() {
        // The request carries nothing beyond the command id.
        onCmdSent(new RacePacket((byte) 0x5A, 0x1C19, new byte[0]));
    }

    @Override
    public PacketStatusEnum handleResponse(int readReq, byte[] bytes, byte status, int gap) {
        // A nonzero status, or a reply of 7 bytes or fewer, leaves fotaData untouched. Exactly 8
        // bytes stores an empty key; a 12-byte reply stores bytes 8 to 11 as a 4-byte key.
        if (status == 0 && bytes.length > 7) {
            fotaData.setKey(Arrays.copyOfRange(bytes, 8, bytes.length), bytes[7]);
        }
        return updateCmdStatus(status);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        // cmdQueue holds what goes out, and cmdPackets keeps the packet under stageName for later
        // lookup.
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
