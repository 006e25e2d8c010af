/*
 * Has the device reclaim NV key space for the new firmware's keys (0x0A03, 4096 bytes).
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import util.ByteUtils;

/**
 * Keeps the shared FotaStage flow: the constructor fixes the command id and stage tag, and
 * buildCommand queues the packet.
 */
public class SingleNvKeyStage extends FotaStage {
    public SingleNvKeyStage(RaceFotaManager manager) {
        super(manager);
        commandId = 0x0A03;
        stage = FotaStageEnum.SingleNvKey;
    }

    @Override
    public void buildCommand() {
        // The payload is the value 4096 written as a short by ByteUtils.shortToBytes, so it is two
        // bytes long.
        RacePacket packet = new RacePacket((byte) 0x5A, commandId, ByteUtils.shortToBytes((short) 4096));
        queue.offer(packet);
        // This stage sends one packet, so the plain name is its key in packets.
        packets.put(name, packet);
    }
}
