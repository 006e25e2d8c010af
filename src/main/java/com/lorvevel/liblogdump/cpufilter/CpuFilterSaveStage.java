/*
 * Sends the save-CPU-filter command with no payload and records only success or error on its
 * packet from the response status, with stopWhenFail set.
 */
package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

// 0x1e0e
public class CpuFilterSaveStage extends BaseDumpStage {

    public CpuFilterSaveStage(DumpManager controller) {
        super(controller);

        cmdId = 7694;
        respType = 91;

        stopWhenFail = true;
    }

    @Override
    public void prepare(){
        // No payload: the command id alone selects the save.
        RacePacket trigger = new RacePacket((byte) 90, cmdId);

        cmdQueue.offer(trigger);
        cmdPackets.put(simpleName, trigger);
    }

    @Override
    public void onResponse(int respType, byte[] payload, byte status, int len) {
        logger.d(simpleName, "RACE_ONLINE_LOG_SAVE_CPU_FILTER resp status: " + status);
        RacePacket packet = cmdPackets.get(simpleName);

        // Only status 0 counts as success; the response payload is never read.
        if (status == 0x00) {
            packet.setStatus(PacketStatusEnum.Success);
        } else {
            packet.setStatus(PacketStatusEnum.Error);
        }
    }
}
