/*
 * Writes NV item 0xF080 with bit 0x08 set or cleared in the first four parameter bytes taken from
 * DumpManager.getParams, then checks the reply. prepare builds the payload as id bytes plus the
 * edited parameters and queues it under tag. onResponse reads back the echoed id and records
 * Success only when the status is zero and the ids agree. Any other outcome ends in Error together
 * with notifyError.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class SetMinidumpStatus extends BaseDumpStage {
    String tag = "StageSetMinidumpStatus";
    /**
     * Same value is used for the outgoing id bytes and for the comparison with the echoed id.
     */
    protected int nvId = 0xF080;

    private byte enable;
    private DumpManager session;

    public SetMinidumpStatus(DumpManager params,byte enable) {
        super(params);
        cmdId = (short) 0x0A0D;
        respType = 0x5b;
        this.enable = enable;
        session = params;
        stopWhenFail = true;
    }

    @Override
    public void prepare() {
        // make pkt
        byte[] baNvId = ByteUtils.shortToBytes((short) nvId);
        // Edited in place, so the array needs at least four bytes. When enable is 1, 0x00 becomes
        // 0x08. Any other enable value clears the bit, so 0x08 becomes 0x00.
        byte[] baParams = ((DumpManager) session).getParams();
        if (enable == 1) {
            baParams[0] = (byte) (baParams[0] | (byte) 0x08);
            baParams[1] = (byte) (baParams[1] | (byte) 0x08);
            baParams[2] = (byte) (baParams[2] | (byte) 0x08);
            baParams[3] = (byte) (baParams[3] | (byte) 0x08);
        } else {
            baParams[0] = (byte) (baParams[0] & ~(byte) 0x08);
            baParams[1] = (byte) (baParams[1] & ~(byte) 0x08);
            baParams[2] = (byte) (baParams[2] & ~(byte) 0x08);
            baParams[3] = (byte) (baParams[3] & ~(byte) 0x08);
        }

        // The payload is sized to the id bytes plus the whole parameter array, copied in that
        // order.
        byte[] baPayload = new byte[baNvId.length + baParams.length];
        System.arraycopy(baNvId, 0, baPayload, 0, baNvId.length);
        System.arraycopy(baParams, 0, baPayload, baNvId.length, baParams.length);

        RacePacket pkt = new RacePacket((byte) 0x5A, cmdId, baPayload);
        cmdQueue.offer(pkt);
        // The key must match the lookup in onResponse, otherwise that lookup finds no packet.
        cmdPackets.put(tag, pkt);
    }

    @Override
    public void onResponse(int packetType,byte[] data, byte status, int payloadLength) {
        logger.d(tag, "StageSetMinidumpStatus resp status: " + (int) status);
        RacePacket pkt = cmdPackets.get(tag);
        PacketStatusEnum packetStatus;
        if (status == 0) {
            // check NV ID
            int returnNvId = ByteUtils.bytesToU16(data[8], data[7]);
            // On a mismatch, respSuccess becomes false and statusCode becomes 1, in addition to
            // the packet's Error status.
            if (nvId != returnNvId) {
                logger.d(tag, "NV Id does not match. queryNvId=" + nvId + " returnNvId=" + returnNvId);
                respSuccess = false;
                statusCode = 0x01;  // not zero

                pkt.setStatus(PacketStatusEnum.Error);

                dumper.notifyError(tag, "NV Id does not match. queryNvId=" + nvId + " returnNvId=" + returnNvId);
                // Early return keeps the later setStatus from running.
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
