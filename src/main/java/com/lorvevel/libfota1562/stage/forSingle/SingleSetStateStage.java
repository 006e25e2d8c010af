/*
 * Writes the FOTA state word (0x1C06, little-endian), e.g. 785 after a TWS image write, 529 after a single one, 65535 to clear it.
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
 * Sends command 0x1C06 with the state narrowed to 16 bits as its payload and queues that single
 * packet, leaving the reply to the inherited handling. TwsSetStateEndStage relays the same
 * payload.
 */
public class SingleSetStateStage extends FotaStage {
    /**
     * Only the low 16 bits are sent. 65535 becomes short -1, which has the same bit pattern, so
     * values up to 65535 go out unchanged.
     */
    private final int state;

    public SingleSetStateStage(FotaManager manager, int state) {
        super(manager);
        stageName = "07_SetState";
        expectedCmdId = 0x1C06;
        respType = 0x5B;
        this.state = state;
    }

    @Override
    public void sendRequest() {
        onCmdSent(new RacePacket((byte) 0x5A, 0x1C06, ByteUtils.shortToBytes((short) state)));
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        // The packet is queued for sending and kept in cmdPackets under stageName.
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
