/*
 * Writes one NV key (0x0A01): the key id (little-endian) then its data.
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
 * Builds one 0x0A01 packet from an id and a byte array and queues it, leaving the reply to the
 * inherited handling. TwsDataStage reuses this payload and relays it.
 */
public class SingleDataStage extends FotaStage {
    /**
     * Only the low 16 bits go out, because the cast to short turns 0x10005 into 0x0005.
     */
    private final int id;
    private final byte[] data;

    public SingleDataStage(FotaManager manager, int id, byte[] data) {
        super(manager);
        stageName = "WriteNvKey";
        expectedCmdId = 0x0A01;
        respType = 0x5B;
        this.id = id;
        this.data = data;
    }

    @Override
    public void sendRequest() {
        // The payload is two id bytes plus the data, so 10 data bytes give a 12-byte payload; data
        // must not be null.
        byte[] payload = new byte[2 + data.length];
        // Takes exactly the first two bytes from shortToBytes and places them at payload positions
        // 0 and 1.
        System.arraycopy(ByteUtils.shortToBytes((short) id), 0, payload, 0, 2);
        System.arraycopy(data, 0, payload, 2, data.length);
        onCmdSent(new RacePacket((byte) 0x5A, 0x0A01, payload));
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
