/*
 * Asks the device where its minidump lies and how long it is, then starts a Mini_Dump read of that
 * region through DumpManager.startDump and reports the stage done. On a non-zero status it marks
 * the packet failed and logs the error. Unlike the other minidump stages, it does not set
 * stopWhenFail.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class DumpAddressStage extends BaseDumpStage {
    String tag = "StageGetDumpAddress";

    public DumpAddressStage(DumpManager controller){
        super(controller);

        cmdId = 7682;
        respType = 91;
    }

    @Override
    public void prepare(){
        RacePacket trigger = new RacePacket((byte) 90, cmdId);

        cmdQueue.offer(trigger);
        cmdPackets.put(tag, trigger);
    }

    @Override
    public void onResponse(int respType, byte[] payload, byte status, int len) {
        logger.d(tag, "RACE_GET_DUMP_ADDR resp status: " + status);
        RacePacket packet = cmdPackets.get(tag);

        if (status == 0x00) {
            packet.setStatus(PacketStatusEnum.Success);

            byte[] lengthBuf = new byte[4];
            byte[] addressBuf = new byte[4];

            // Length comes from payload bytes 7 to 10 and the address from only three bytes, 11 to
            // 13, so the fourth byte of addressBuf stays zero when toInt combines it.
            System.arraycopy(payload, 7, lengthBuf, 0, 4);
            System.arraycopy(payload, 11, addressBuf, 0, 3);

            int length = ByteUtils.bytesToInt(lengthBuf);
            int address = ByteUtils.bytesToInt(addressBuf);

            // start dump
            dumper.startDump(address, length, DumpTypeEnum.Mini_Dump, 1);
            dumper.onStageDone(tag);
        } else {
            packet.setStatus(PacketStatusEnum.Error);
            dumper.logError(tag, "status error: " + status);
        }
    }
}
