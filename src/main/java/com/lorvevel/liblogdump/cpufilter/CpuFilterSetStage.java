/*
 * Sends the set-CPU-filter command for one CPU, packing the flag and mode into a single byte after
 * the CPU id, and marks its packet success or error from the response status. The values are fixed
 * in the constructor, so a new stage is built for each setting.
 */
package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

// 0x1e0d
public class CpuFilterSetStage extends BaseDumpStage {
    byte cpuId;
    byte flag;
    byte mode;

    public CpuFilterSetStage(DumpManager controller, byte cpuId, byte flag, byte mode){
        super(controller);
        cmdId = 7693;
        respType = 91;

        this.cpuId = cpuId;
        this.flag = flag;
        this.mode = mode;
        stopWhenFail = true;
    }

    @Override
    public void prepare(){
        // high nibble: flag, low nibble: mode
        byte Bypass_Pairing = (byte)((flag << 4) | mode);

        // Payload order: CPU id first, then the packed byte.
        byte[] payloadData = new byte[2];
        payloadData[0] = cpuId;
        payloadData[1] = Bypass_Pairing;

        RacePacket trigger = new RacePacket((byte) 90, cmdId, payloadData);

        cmdQueue.offer(trigger);
        cmdPackets.put(simpleName, trigger);
    }

    @Override
    public void onResponse(int respType, byte[] payload, byte status, int len) {
        logger.d(simpleName, "RACE_ONLINE_LOG_SET_CPU_FILTER_INFO resp status: " + status);
        RacePacket packet = cmdPackets.get(simpleName);

        if (status == 0x00) {
            packet.setStatus(PacketStatusEnum.Success);
        } else {
            packet.setStatus(PacketStatusEnum.Error);
        }
    }
}
