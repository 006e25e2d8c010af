/*
 * Suspends the DSP (0x0E01) before NV keys are written, so the device state stays as checked.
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
 * Sends command 0x0E01 with an empty payload as one queued packet and leaves the reply to
 * FotaStage. ResumeDspStage builds 0x0E02 the same way.
 */
public class SingleStateCheckStage extends FotaStage {

    public SingleStateCheckStage(FotaManager manager) {
        super(manager);
        stageName = "SuspendDsp";
        expectedCmdId = 0x0E01;
        respType = 0x5B;

    }

    @Override
    public void sendRequest() {
        // This command needs no payload bytes.
        onCmdSent(new RacePacket((byte) 0x5A, 0x0E01, new byte[0]));
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        // The packet is recorded in cmdPackets under stageName and placed on cmdQueue to be sent.
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
