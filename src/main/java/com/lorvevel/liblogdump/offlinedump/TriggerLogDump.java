/*
 * Sends command 0x1E03 without a payload and records Success or Error on the stored packet from
 * the status byte alone. No response data is read. stopWhenFail is set to true, and the packet is
 * keyed by tag so that onResponse can find it.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

public class TriggerLogDump extends BaseDumpStage {
    String tag = "StageTriggerLogDump";

    public TriggerLogDump(DumpManager params) {
        super(params);
        cmdId = (short) 0x1E03;
        respType = 0x5b;
        stopWhenFail = true;
    }

    @Override
    public void prepare() {
        RacePacket pkt = new RacePacket((byte) 0x5A, cmdId);
        cmdQueue.offer(pkt);
        cmdPackets.put(tag, pkt);
    }

    @Override
    public void onResponse(int packetType,byte[] data, byte status, int payloadLength) {
        logger.d(tag, "RACE_TRIGGER_LOG_DUMP resp status: " + (int) status);
        RacePacket pkt = cmdPackets.get(tag);
        PacketStatusEnum packetStatus;
        // Only a zero status counts as success. Any other value is also reported through
        // notifyError with that number.
        if (status == 0) {
            packetStatus = PacketStatusEnum.Success;
        } else {
            dumper.notifyError(tag, "status error: " + (int) status);
            packetStatus = PacketStatusEnum.Error;
        }
        pkt.setStatus(packetStatus);
    }
}
