/*
 * Asks the device where the log of a given dump type lies and passes the decoded addresses, with
 * the requested length, to notifyDumpAddress. The constructor builds the whole payload once, so
 * prepare only wraps it in a packet, queues it and keeps it under tag. onResponse then fetches
 * that packet to record the outcome.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class QueryDumpLogAddress extends BaseDumpStage {
    String tag = "StageQueryDumpLogAddress";
    /**
     * Layout: byte 0 is the dump type ordinal, and bytes 1–4 hold dumpLength as produced by
     * intToBytes. arraycopy throws if that array is longer than four bytes.
     */
    public byte[] payload = new byte[5];
    private DumpTypeEnum dumpType;
    private int dumpLength;

    public QueryDumpLogAddress(DumpManager params, DumpTypeEnum dumpType, int dumpLength) {
        super(params);
        cmdId = (short) 0x1E05;
        respType = 0x5b;
        // Kept so the same length can be passed on in the notifyDumpAddress call.
        this.dumpLength = dumpLength;
        this.dumpType = dumpType;
        byte[] baLength = ByteUtils.intToBytes(dumpLength);
        payload[0] = (byte) dumpType.ordinal();
        System.arraycopy(baLength, 0, payload, 1, baLength.length);
    }

    @Override
    public void prepare() {
        RacePacket pkt = new RacePacket((byte) 0x5A, cmdId, payload);
        cmdQueue.offer(pkt);
        cmdPackets.put(tag, pkt);
    }

    @Override
    public void onResponse(int packetType, byte[] data, byte status, int payloadLength) {
        logger.d(tag, "StageQueryDumpLogAddress resp status: " + (int) status);
        RacePacket pkt = cmdPackets.get(tag);

        if (status == 0) {
            pkt.setStatus(PacketStatusEnum.Success);
            byte[] startAddr = new byte[4];
            byte[] endAddr = new byte[4];
            // The start address is read from reply bytes 8–11, and the end address buffer is
            // filled from byte 12 onward.
            System.arraycopy(data, 8, startAddr, 0, 4);
            System.arraycopy(data, 12, endAddr, 0, 4);

            int startAddrValue = ByteUtils.bytesToInt32(startAddr);
            int endAddrValue = ByteUtils.bytesToInt32(endAddr);
            dumper.notifyDumpAddress(endAddrValue, startAddrValue, dumpType, dumpLength);
        } else {
            // The packet is set to Error after notifyError, and no address callback is made.
            dumper.notifyError(tag, "status error: " + (int) status);
            pkt.setStatus(PacketStatusEnum.Error);
        }
    }
}
