/*
 * Starts a module information query with parameter 0x00 and checks the response length fields. It
 * then hands the module data after the 8-byte header, plus a last-chunk flag, to the dump
 * manager's onModuleInfo.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class QueryModuleInfoCommand extends BaseDumpStage {

    public QueryModuleInfoCommand(DumpManager dumpmgr) {
        super(dumpmgr);
        cmdId = 7690;
        respType = 91;
    }

    @Override
    public void prepare() {

        byte[] param = {(byte)0x00};
        RacePacket packet = new RacePacket((byte) 90, cmdId, param);
        cmdQueue.offer(packet);
        // onResponse looks up this packet by simpleName to set its status, so prepare has to run
        // before it.
        cmdPackets.put(simpleName, packet);
    }

    @Override
    public void onResponse(int respId, byte[] response, byte length, int type) {
        logger.d(simpleName,"RACE_ONLINE_LOG_QUERY_MODULE_INFO resp status: " + length);
        RacePacket respPacket = cmdPackets.get(simpleName);
        if(length==0) {
            // At least 8 bytes are needed before bytes 2, 3 and 7 can be read.
            if (response == null || response.length < 8) {
                respPacket.setStatus(PacketStatusEnum.Error);
                return;
            }
            // The value from bytes 3 and 2, minus 4, gives the module data size. For example, 10
            // gives 6 bytes starting at offset 8.
            int dataLen = ByteUtils.bytesToInt(response[3], response[2]) - 4;
            if (dataLen < 0 || dataLen > response.length - 8) {
                respPacket.setStatus(PacketStatusEnum.Error);
                return;
            }
            respPacket.setStatus(PacketStatusEnum.Success);
            byte[] finalData = new byte[dataLen];
            System.arraycopy(response, 8, finalData, 0, finalData.length);
            // 0xf0 in byte 7 marks the last chunk, and any other value means more chunks follow.
            boolean isLast = response[7]==(byte)0xf0? true:false;
            dumper.onModuleInfo(finalData, isLast);
        } else {
            respPacket.setStatus(PacketStatusEnum.Error);
        }

    }
}
