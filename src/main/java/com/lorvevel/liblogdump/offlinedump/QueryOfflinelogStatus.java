/*
 * Reads NV item 0xF007 and reports its offline-log status bit. prepare builds the read packet with
 * buildPacket from the two id bytes. onResponse first checks the echoed id, then checks the length
 * field. It stores the value bytes in DumpManager through setPayload and reports bit 5 of the
 * first value byte through notifyOfflineLogStatus. SetOfflinelogStatus targets the same NV item
 * and edits the array it gets from getPayload.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class QueryOfflinelogStatus extends BaseDumpStage {
    String tag = "StageQueryOfflinelogStatus";
    private int nvId = 0xF007;    // offline log status NV item
    private DumpManager session;

    public QueryOfflinelogStatus(DumpManager params) {
        super(params);
        cmdId = (short) 0x0A0C;
        respType = 0x5b;
        session = params;
        // stopWhenFail is set, as in the write stages for NV items.
        stopWhenFail = true;
    }

    @Override
    public void prepare() {
        byte[] baNvId = ByteUtils.shortToBytes((short) nvId);
        RacePacket pkt = buildPacket(baNvId);
        cmdQueue.offer(pkt);
        cmdPackets.put(tag, pkt);
    }

    @Override
    public void onResponse(int packetType,byte[] data, byte status, int payloadLength) {
        logger.d(tag, "StageQueryOfflinelogStatus resp status: " + (int) status);
        RacePacket pkt = cmdPackets.get(tag);
        if (status == 0) {
            // check NV ID
            int returnNvId = ByteUtils.bytesToU16(data[8], data[7]);
            // A mismatched id ends the stage with respSuccess false, statusCode 1 and an Error
            // packet, before any length is read.
            if (nvId != returnNvId) {
                logger.d(tag, "NV Id does not match. queryNvId=" + nvId + " returnNvId=" + returnNvId);
                respSuccess = false;
                statusCode = 0x01;  // not zero

                pkt.setStatus(PacketStatusEnum.Error);

                dumper.notifyError(tag, "NV Id does not match. queryNvId=" + nvId + " returnNvId=" + returnNvId);
                return;
            }

            // The length field in bytes 9 and 10 gives the number of value bytes that follow from
            // byte 11.
            int length = ByteUtils.bytesToU16(data[10], data[9]);
            // Rejects replies too short to contain byte 11, and lengths that run past the end.
            // Example: with a data length of 20, 9 bytes remain from index 11, so a length of 9
            // passes and a length of 10 fails.
            if (data.length < 12 || length > data.length - 11) {
                logger.d(tag, "invalid payload length=" + length + " dataLength=" + data.length);
                respSuccess = false;
                statusCode = 0x01;  // not zero

                pkt.setStatus(PacketStatusEnum.Error);

                dumper.notifyError(tag, "invalid payload length=" + length + " dataLength=" + data.length);
                return;
            }

            pkt.setStatus(PacketStatusEnum.Success);
            byte[] baPayload = new byte[length];
            System.arraycopy(data, 11, baPayload, 0, length);
            // Only the value bytes, without header or id, are handed to the session.
            session.setPayload(baPayload);

            // Bit 5 of the first value byte, shifted down to 0 or 1. For example, 0x25 gives 1 and
            // 0x1F gives 0.
            byte status3 = (byte) ((data[11] >> 5) & 0x01);
            dumper.notifyOfflineLogStatus(status3);
        } else {
            dumper.notifyError(tag, "status error: " + (int) status);
            pkt.setStatus(PacketStatusEnum.Error);
        }
    }
}
