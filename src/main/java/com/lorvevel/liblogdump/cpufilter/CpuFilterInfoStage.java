/*
 * Asks the device for CPU filter information with a one-byte filter argument and, on a zero
 * status, passes the returned filter values to the DumpManager through setCpuFilter. Any non-zero
 * status marks the packet as failed instead, with stopWhenFail set.
 */
package com.lorvevel.liblogdump.cpufilter;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

// 0x1e0c
public class CpuFilterInfoStage extends BaseDumpStage {
    /**
     * Sent as the only payload byte.
     */
    private byte filter;

    public CpuFilterInfoStage(DumpManager controller, byte filter){
        super(controller);
        cmdId = 7692;
        respType = 91;

        this.filter = filter;
        stopWhenFail = true;
    }

    @Override
    public void prepare(){
        byte[] payloadData = new byte[1];
        payloadData[0] = filter;

        RacePacket trigger = new RacePacket((byte) 90, cmdId, payloadData);

        cmdQueue.offer(trigger);
        cmdPackets.put(simpleName, trigger);
    }

    @Override
    public void onResponse(int respType, byte[] payload, byte status, int len) {
        logger.d(simpleName, "RACE_ONLINE_LOG_QUERY_CPU_FILTER_INFO resp status: " + status);
        RacePacket packet = cmdPackets.get(simpleName);

        if (status == 0x00) {
            packet.setStatus(PacketStatusEnum.Success);
            // Reply values start at payload[7]: byte 7 is passed on unchanged, byte 8 is split
            // into bit fields.
            byte DSP0CpuFilter = payload[7];
            byte DSP1CpuFilter = payload[8];

            // Bit 4 of the second byte becomes Pairing and bits 0 and 1 become Bypass0; for 0x13
            // Pairing is 1 and Bypass0 is 3.
            byte Pairing = (byte)((DSP1CpuFilter & 0x10) >> 4);
            byte Bypass0 = (byte)(DSP1CpuFilter & 0x03);

            dumper.setCpuFilter(DSP0CpuFilter, Pairing, Bypass0);
        } else {
            packet.setStatus(PacketStatusEnum.Error);
        }
    }
}
