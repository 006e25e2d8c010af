/*
 * Reclaims NV storage (0x0A03) for the given number of bytes before an NV key is written.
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
 * Sends command 0x0A03 with the size, converted by ByteUtils.shortToBytes, as its payload. Neither
 * handleResponse nor onResponse is overridden, so FotaStage handles the reply.
 */
public class ReclaimNvkeyStage extends FotaStage {
    /**
     * Held as a short, so the largest positive count it can carry is 32767.
     */
    private final short size;

    public ReclaimNvkeyStage(FotaManager manager, short size) {
        super(manager);
        stageName = "ReclaimNvkey";
        expectedCmdId = 0x0A03;
        respType = 0x5B;
        this.size = size;
    }

    @Override
    public void sendRequest() {
        onCmdSent(new RacePacket((byte) 0x5A, 0x0A03, ByteUtils.shortToBytes(size)));
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        // Queued for sending and recorded under stageName, as in the other one-packet stages.
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
