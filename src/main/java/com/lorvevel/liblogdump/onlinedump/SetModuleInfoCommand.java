/*
 * Sends the module type, the module index and a packed version byte to the device as one command.
 * It marks the packet Success only when the response status is zero.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

public class SetModuleInfoCommand extends BaseDumpStage {
    byte moduleIndex;
    byte moduleType;
    byte majorVersion;
    byte minorVersion;
    public SetModuleInfoCommand(DumpManager dumpmgr, byte type, byte index, byte majorVersion, byte minorVersion){
        super(dumpmgr);
        cmdId = 7691;
        respType = 91;
        this.moduleType = type;
        this.moduleIndex = index;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    @Override
    public void prepare() {

        // Major version goes in the high four bits and minor version in the low four. For example,
        // major 1 and minor 2 give 0x12, and both values must fit in four bits to stay apart.
        byte[] param = {moduleType, moduleIndex, (byte)(majorVersion<<4| minorVersion)};
        RacePacket packet = new RacePacket((byte) 90, cmdId, param);
        cmdQueue.offer(packet);
        cmdPackets.put(simpleName, packet);
    }

    @Override
    public void onResponse(int respId, byte[] response, byte length, int type) {
        logger.d(simpleName,"RACE_ONLINE_LOG_SET_MODULE_INFO resp status: " + length);
        RacePacket respPacket = cmdPackets.get(simpleName);
        // No response data is read; the status in length alone decides the outcome.
        respPacket.setStatus(length==0? PacketStatusEnum.Success: PacketStatusEnum.Error);
    }
}
