/*
 * Sends the start command for log output over Bluetooth with a one-byte parameter, and records
 * success only when the response status is zero.
 */
package com.lorvevel.liblogdump.onlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

public class OverBtStartCommand extends BaseDumpStage {
    /**
     * Zero by default; set it before prepare, which builds the packet from this array.
     */
    public byte[] payload = new byte[1];
    public OverBtStartCommand(DumpManager dumpmgr){
        super(dumpmgr);
        cmdId = 7689;
        respType = 91;
    }
    @Override
    public void prepare() {

        RacePacket packet = new RacePacket((byte) 90, cmdId, payload);
        cmdQueue.offer(packet);
        cmdPackets.put(simpleName, packet);
    }

    @Override
    public void onResponse(int respId, byte[] response, byte length, int type) {
        logger.d(simpleName,"RACE_ONLINE_LOG_OVER_BT_START resp status: " + length);
        RacePacket respPacket = cmdPackets.get(simpleName);
        // Any nonzero status marks the packet as Error, and no response data is read.
        respPacket.setStatus(length==0? PacketStatusEnum.Success: PacketStatusEnum.Error);
    }
}
