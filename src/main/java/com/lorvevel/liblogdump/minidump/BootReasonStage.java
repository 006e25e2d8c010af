/*
 * Queries the boot reason with a payload-free command. On a zero status it reads a four-byte value
 * from payload[7] onward, tells the DumpManager the stage is done, and then reports the value as a
 * decimal string through setBootReason. A non-zero status only marks the packet as failed.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class BootReasonStage extends BaseDumpStage {
    /**
     * Key under which prepare stores the packet and onResponse finds it; also used as the log tag.
     */
    String tag = "StageGetBootReason";

    public BootReasonStage(DumpManager controller){
        super(controller);

        cmdId = 7680;
        respType = 91;
        stopWhenFail = true;
    }

    @Override
    public void prepare(){
        RacePacket trigger = new RacePacket((byte) 90, cmdId);

        cmdQueue.offer(trigger);
        cmdPackets.put(tag, trigger);
    }

    @Override
    public void onResponse(int respType, byte[] payload, byte status, int len) {
        logger.d(tag, "RACE_GET_BOOT_REASON resp status: " + status);
        RacePacket packet = cmdPackets.get(tag);

        if (status == 0x00) {
            packet.setStatus(PacketStatusEnum.Success);

            byte[] versionByte = new byte[4];
            System.arraycopy(payload, 7, versionByte, 0, 4);
            // Converted by ByteUtils.toInt from bytes 7 to 10; the reported string is plain
            // decimal, e.g. 5 becomes "5".
            int version = ByteUtils.bytesToInt(versionByte);

            dumper.onStageDone(tag);

            dumper.setBootReason("" + Integer.toString(version));
        } else {
            packet.setStatus(PacketStatusEnum.Error);
        }
    }
}
