/*
 * Reads the device's own address (0x1C1B) and keeps it in the manager's cache under "DetachAddr" for this side.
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
 * Stores the address with the negation of relayMode as the side flag, so relay mode and direct
 * mode write to opposite entries.
 */
public class DetachAddrStageForSingle extends FotaStage {
    public DetachAddrStageForSingle(FotaManager manager) {
        super(manager);
        stageName = "00_DetachAddr";
        expectedCmdId = 0x1C1B;
        respType = 0x5B;
    }

    @Override
    public void sendRequest() {
        // The request carries no parameters, only the command id.
        onCmdSent(new RacePacket((byte) 0x5A, 0x1C1B, new byte[0]));
    }

    @Override
    public PacketStatusEnum handleResponse(int readReq, byte[] bytes, byte status, int gap) {
        // Only a status-0 reply stores anything. Bytes from index 7 to the end are copied, so a
        // reply of exactly 7 bytes stores an empty address.
        if (status == 0) {
            fotaData.putCache("DetachAddr", Arrays.copyOfRange(bytes, 7, bytes.length), !relayMode);
        }
        // Every reply passes through updateCmdStatus with the device's own status, whether or not
        // the address was cached.
        return updateCmdStatus(status);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
