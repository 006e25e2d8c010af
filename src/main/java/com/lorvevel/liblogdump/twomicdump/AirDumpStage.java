/*
 * Sends command 3595 with a one-byte onOffParam as a single packet keyed by the class's simple
 * name, then marks that packet Success or Error from the response status.
 */
package com.lorvevel.liblogdump.twomicdump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

public class AirDumpStage extends BaseDumpStage {

    /**
     * Must be set before start(), because prepare() copies it into the packet payload at that
     * moment.
     */
    public byte[] onOffParam = new byte[1];

    public AirDumpStage(DumpManager controller) {
        super(controller);
        cmdId = 3595;
        respType = 91;
    }


    @Override
    public void prepare() {
        RacePacket packet = new RacePacket((byte) 90, cmdId, onOffParam);
        cmdQueue.offer(packet);
        cmdPackets.put(simpleName, packet);
    }

    @Override
    public void onResponse(int cmdId, byte[] packet, byte status, int respType) {
        logger.d(simpleName, "RACE_AIRDUMP_ONOFF resp status: " + status);
        RacePacket rp = cmdPackets.get(simpleName);
        if (status == 0) {
            rp.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            rp.setPacketStatusEnum(PacketStatusEnum.Error);
        }
    }
}
