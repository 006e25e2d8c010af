/*
 * Sends one RACE command (id 3594, packet type 90, response type 91) carrying the three-byte
 * payload array, and marks that command's packet as success or error from the response status
 * byte. prepare queues the packet and records it under simpleName, and onResponse looks it up by
 * the same key, so prepare must run first.
 */
package com.lorvevel.liblogdump.ancdump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

public class AirDumpOnOffStage extends BaseDumpStage {
    /**
     * Given to the packet when prepare runs, so callers set its bytes before then.
     */
    public byte[] payload = new byte[3];

    public AirDumpOnOffStage(DumpManager controller){
        super(controller);
        cmdId = 3594;
        respType = 91;
    }

    @Override
    public void prepare(){
        RacePacket trigger = new RacePacket((byte) 90, cmdId, payload);

        cmdQueue.offer(trigger);
        cmdPackets.put(simpleName, trigger);
    }

    @Override
    public void onResponse(int respType, byte[] payload, byte status, int len) {
        logger.d(simpleName, "RACE_AIRDUMP_ONOFF resp status: " + status);
        RacePacket packet = cmdPackets.get(simpleName);

        if (status == 0x00) {
            packet.setStatus(PacketStatusEnum.Success);
        } else {
            packet.setStatus(PacketStatusEnum.Error);
        }
    }
}
