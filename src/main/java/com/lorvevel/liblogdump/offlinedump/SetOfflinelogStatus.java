/*
 * Writes NV item 0xF007 with bit 0x20 of its first value byte set or cleared, then checks that the
 * reply echoes the same id. The value bytes come from DumpManager.getPayload.
 * QueryOfflinelogStatus fills that DumpManager through setPayload and reads the same bit as bit 5.
 * prepare queues the packet under tag, and onResponse retrieves it to record Success or Error.
 */
package com.lorvevel.liblogdump.offlinedump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class SetOfflinelogStatus extends BaseDumpStage {
    String tag = "StageSetOfflinelogStatus";
    /**
     * Used both for the outgoing id bytes and for the comparison in onResponse.
     */
    protected int nvId = 0xF007;    // offline log status NV item
    private byte enable;
    private DumpManager session;

    public SetOfflinelogStatus(DumpManager params, byte enable) {
        super(params);
        cmdId = (short) 0x0A0D;
        respType = 0x5b;
        this.enable = enable;
        session = params;
        stopWhenFail = true;
    }

    @Override
    public void prepare() {
        byte[] baNvId = ByteUtils.shortToBytes((short) nvId);
        // Only byte 0 is edited, in place, so the array needs at least one byte. Example: enabling
        // turns 0x05 into 0x25, and disabling turns 0x25 back into 0x05.
        byte[] baParams = ((DumpManager)session).getPayload();
        if (enable == 1) {
            baParams[0] = (byte) (baParams[0] | (byte) 0x20);
        } else {
            baParams[0] = (byte) (baParams[0] & ~(byte) 0x20);
        }

        // The written value is the id bytes followed by the full payload array, so any bytes
        // beyond the first are written back unchanged.
        byte[] baPayload = new byte[baNvId.length + baParams.length];
        System.arraycopy(baNvId, 0, baPayload, 0, baNvId.length);
        System.arraycopy(baParams, 0, baPayload, baNvId.length, baParams.length);

        RacePacket pkt = new RacePacket((byte) 0x5A, cmdId, baPayload);
        cmdQueue.offer(pkt);
        cmdPackets.put(tag, pkt);
    }

    @Override
    public void onResponse(int packetType,byte[] data, byte status, int payloadLength) {
        logger.d(tag, "StageSetOfflinelogStatus resp status: " + (int) status);
        RacePacket pkt = cmdPackets.get(tag);
        PacketStatusEnum packetStatus;
        if (status == 0) {
            // check NV ID
            int returnNvId = ByteUtils.bytesToU16(data[8], data[7]);
            // Status zero with a different echoed id still counts as failure: respSuccess false,
            // statusCode 1 and an Error packet.
            if (nvId != returnNvId) {
                logger.d(tag, "NV Id does not match. queryNvId=" + nvId + " returnNvId=" + returnNvId);
                respSuccess = false;
                statusCode = 0x01;  // not zero

                pkt.setStatus(PacketStatusEnum.Error);
                dumper.notifyError(tag, "NV Id does not match. queryNvId=" + nvId + " returnNvId=" + returnNvId);
                // Returning skips the shared setStatus at the end, which would overwrite the
                // Error.
                return;
            }

            packetStatus = PacketStatusEnum.Success;
        } else {
            dumper.notifyError(tag, "status error: " + (int) status);
            packetStatus = PacketStatusEnum.Error;
        }

        pkt.setStatus(packetStatus);
    }
}
