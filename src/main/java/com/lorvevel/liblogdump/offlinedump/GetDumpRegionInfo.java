/*
 * Asks the device for the address range of one dump region and passes it on. The constructor fixes
 * a one-byte payload that holds the dump type. prepare queues the packet under tag. On a zero
 * status, onResponse decodes the start and end addresses and hands them, with the type, to
 * notifyDumpRegionInfo.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class GetDumpRegionInfo extends BaseDumpStage {
    String tag = "StageGetDumpRegionInfo";
    public byte[] payload = new byte[1];
    private DumpTypeEnum dumpType;

    public GetDumpRegionInfo(DumpManager params, DumpTypeEnum dumpType) {
        super(params);
        cmdId = (short) 0x1E04;
        respType = 0x5b;
        // This is the enum's ordinal, so reordering the DumpTypeEnum constants changes the byte
        // that is sent.
        payload[0] = (byte) dumpType.ordinal();
        this.dumpType = dumpType;
    }

    @Override
    public void prepare() {
        RacePacket pkt = new RacePacket((byte) 0x5A, cmdId, payload);
        cmdQueue.offer(pkt);
        cmdPackets.put(tag, pkt);
    }

    @Override
    public void onResponse(int packetType,byte[] data, byte status, int payloadLength) {
        logger.d(tag, "StageGetDumpRegionInfo resp status: " + (int) status);
        RacePacket pkt = cmdPackets.get(tag);

        if (status == 0) {
            pkt.setStatus(PacketStatusEnum.Success);
            byte[] startAddr = new byte[4];
            byte[] endAddr = new byte[4];
            // The start address comes from reply bytes 8–11 and the end address from bytes 12–15.
            // The data must therefore be at least 16 bytes long, or arraycopy throws.
            System.arraycopy(data, 8, startAddr, 0, 4);
            System.arraycopy(data, 12, endAddr, 0, 4);

            int startAddrValue = ByteUtils.bytesToInt32(startAddr);
            int endAddrValue = ByteUtils.bytesToInt32(endAddr);
            dumper.notifyDumpRegionInfo(startAddrValue, endAddrValue, dumpType);
        } else {
            // The error text holds only the dump type's name, not the status value.
            dumper.notifyError(tag, dumpType + "");
            pkt.setStatus(PacketStatusEnum.Error);
        }
    }
}
