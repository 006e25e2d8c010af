/*
 * Sends one online-log read request (0x1E08) carrying the given text, and succeeds on a zero
 * status.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import java.nio.charset.StandardCharsets;

public class OnlineReadStage extends BaseDumpStage {
    private final String value;

    public OnlineReadStage(DumpManager controller, String value) {
        super(controller);
        this.value = value;
        // Set in the constructor, so they hold before prepare or onResponse can run.
        cmdId = 0x1E08;
        respType = 0x5B;
    }

    @Override
    protected void prepare() {
        // A null value throws here; characters outside US-ASCII are replaced rather than rejected.
        RacePacket packet = buildPacket(value.getBytes(StandardCharsets.US_ASCII));
        cmdQueue.offer(packet);
        // Stored under simpleName so onResponse finds this packet again; a second prepare replaces
        // the entry.
        cmdPackets.put(simpleName, packet);
    }

    @Override
    protected void onResponse(int cmdId, byte[] packet, byte status, int respType) {
        // Needs prepare to have run first, else get returns null; any nonzero status counts as
        // Error.
        cmdPackets.get(simpleName).setPacketStatusEnum(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.Error);
    }
}
