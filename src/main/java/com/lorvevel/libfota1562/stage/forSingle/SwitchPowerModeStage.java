/*
 * Switches the power mode (0x020D) to the given mode byte.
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
 * Sends command 0x020D with the mode given at construction as its one-byte payload, queuing a
 * single packet. Replies go to the inherited handling.
 */
public class SwitchPowerModeStage extends FotaStage {
    /**
     * Defaults to the agent id from AgentPartnerEnum and is protected, so a subclass can reassign
     * it.
     */
    protected byte partnerId = AgentPartnerEnum.AGENT.getId();
    /**
     * Sent unchanged as the whole payload; for example, mode 1 gives the payload {1}.
     */
    protected final byte mode;

    public SwitchPowerModeStage(FotaManager manager, byte mode) {
        super(manager);
        stageName = "SwitchPowerMode";
        expectedCmdId = 0x020D;
        respType = 0x5B;
        this.mode = mode;
    }

    @Override
    public void sendRequest() {
        onCmdSent(new RacePacket((byte) 0x5A, 0x020D, new byte[]{mode}));
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        // Queued and recorded under stageName, like the other one-packet stages.
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
