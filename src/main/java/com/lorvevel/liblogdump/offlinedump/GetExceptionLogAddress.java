/*
 * Sends a query without a payload for the location of the exception log and passes the decoded
 * addresses to notifyDumpAddress. That call uses type Exception_Log and a length argument of 1.
 * The packet is kept under tag so that onResponse can find it and set Success or Error from the
 * status byte.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class GetExceptionLogAddress extends BaseDumpStage {
    String tag = "StageGetExceptionLogAddress";

    public GetExceptionLogAddress(DumpManager params) {
        super(params);
        cmdId = (short) 0x1E06;
        respType = 0x5b;
    }

    @Override
    public void prepare() {
        // The command carries no payload, so only cmdId identifies the request.
        RacePacket pkt = new RacePacket((byte) 0x5A, cmdId);
        cmdQueue.offer(pkt);
        cmdPackets.put(tag, pkt);
    }

    @Override
    public void onResponse(int packetType,byte[] data, byte status, int payloadLength) {
        logger.d(tag, "StageGetExceptionLogAddress resp status: " + (int) status);
        RacePacket pkt = cmdPackets.get(tag);

        if (status == 0) {
            pkt.setStatus(PacketStatusEnum.Success);
            byte[] startAddr = new byte[4];
            byte[] endAddr = new byte[4];
            // The address fields here begin at byte 7 of the reply, one byte earlier than in
            // QueryDumpLogAddress and GetDumpRegionInfo.
            System.arraycopy(data, 7, startAddr, 0, 4);
            System.arraycopy(data, 11, endAddr, 0, 4);

            int startAddrValue = ByteUtils.bytesToInt32(startAddr);
            int endAddrValue = ByteUtils.bytesToInt32(endAddr);
            dumper.notifyDumpAddress(endAddrValue, startAddrValue, DumpTypeEnum.Exception_Log, 1);
        } else {
            // A failure only logs, notifies and marks the packet. No addresses are reported.
            dumper.notifyError(tag, "status error: " + (int) status);
            pkt.setStatus(PacketStatusEnum.Error);
        }
    }
}
