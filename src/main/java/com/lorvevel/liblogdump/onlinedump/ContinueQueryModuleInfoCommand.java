/*
 * Asks the device for the next chunk of module information and passes each returned chunk, with
 * its last-chunk flag, to the dump manager's onModuleInfo. It sends the same command id as
 * QueryModuleInfoCommand, but with parameter 0xFF instead of 0x00.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class ContinueQueryModuleInfoCommand extends BaseDumpStage {
    public ContinueQueryModuleInfoCommand(DumpManager dumpmgr) {
        super(dumpmgr);
        cmdId = 7690;
        respType = 91;
    }

    @Override
    public void prepare() {

        byte[] param = {(byte)0xFF};
        RacePacket packet = new RacePacket((byte) 90, cmdId, param);
        cmdQueue.offer(packet);
        // Stored under simpleName so onResponse can find this packet and set its status, so
        // prepare must run first.
        cmdPackets.put(simpleName, packet);
    }

    @Override
    public void onResponse(int respId, byte[] response, byte length, int type) {
        logger.d(simpleName,"RACE_ONLINE_LOG_CONTINUE_QUERY_MODULE_INFO resp status: " + length);
        RacePacket respPacket = cmdPackets.get(simpleName);
        // length holds the response status here, and only zero leads to parsing.
        if(length==0) {
            if (response == null || response.length < 8) {
                respPacket.setStatus(PacketStatusEnum.Error);
                return;
            }
            // Data length is the value from bytes 3 and 2, minus 4. For example, 20 gives 16 bytes
            // copied from offset 8, which needs a response of at least 24 bytes.
            int dataLen = ByteUtils.bytesToInt(response[3], response[2]) - 4;
            if (dataLen < 0 || dataLen > response.length - 8) {
                respPacket.setStatus(PacketStatusEnum.Error);
                return;
            }
            respPacket.setStatus(PacketStatusEnum.Success);
            byte[] finalData = new byte[dataLen];
            System.arraycopy(response, 8, finalData, 0, finalData.length);
            // Byte 7 equal to 0xf0 marks the final chunk.
            boolean isLast = response[7]==(byte)0xf0? true:false;
            dumper.onModuleInfo(finalData, isLast);
        } else {
            respPacket.setStatus(PacketStatusEnum.Error);
        }


    }
}
