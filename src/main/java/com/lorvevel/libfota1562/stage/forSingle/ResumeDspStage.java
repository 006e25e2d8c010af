/*
 * Resumes the DSP (0x0E02) after an update or a cancel.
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
 * Sends command 0x0E02 with no payload as a single queued packet. The class adds only the command
 * setup; reply handling comes from FotaStage.
 */
public class ResumeDspStage extends FotaStage {

    public ResumeDspStage(FotaManager manager) {
        super(manager);
        stageName = "ResumeDsp";
        expectedCmdId = 0x0E02;
        respType = 0x5B;

    }

    @Override
    public void sendRequest() {
        // An empty payload: the command id alone makes the request.
        onCmdSent(new RacePacket((byte) 0x5A, 0x0E02, new byte[0]));
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        // The packet goes onto cmdQueue to be sent and into cmdPackets under stageName.
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
