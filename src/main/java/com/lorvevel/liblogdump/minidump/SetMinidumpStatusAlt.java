/*
 * Builds a write command for NV item 0xF081 that turns bit 0x08 on or off in the first four bytes
 * of the DumpManager parameter array, then checks the device's reply. prepare edits that array,
 * puts the two NV id bytes in front of it, queues the packet and stores it in cmdPackets under
 * tag. onResponse fetches the same packet by tag and marks it Success or Error. A success also
 * needs the reply to echo this NV id.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class SetMinidumpStatusAlt extends BaseDumpStage {
    String tag = "StageSetMinidumpStatus1562";
    /**
     * Sent as two bytes through shortToBytes and compared again with the id echoed in the reply,
     * so both steps depend on this one value.
     */
    protected int nvId = 0xF081;
    private DumpManager session;
    private byte enable;

    public SetMinidumpStatusAlt(DumpManager params, byte enable) {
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
        // The returned array is changed directly and must hold at least four bytes. Example:
        // enabling turns 0x01 into 0x09, and disabling turns 0x0F into 0x07.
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

        // Payload layout is the NV id bytes first, followed by every byte of the edited parameter
        // array.
        byte[] baPayload = new byte[baNvId.length + baParams.length];
        System.arraycopy(baNvId, 0, baPayload, 0, baNvId.length);
        System.arraycopy(baParams, 0, baPayload, baNvId.length, baParams.length);

        RacePacket pkt = new RacePacket((byte) 0x5A, cmdId, baPayload);
        cmdQueue.offer(pkt);
        // onResponse looks the packet up with this same tag, so the two keys must stay equal.
        cmdPackets.put(tag, pkt);
    }

    @Override
    public void onResponse(int packetType,byte[] data, byte status, int payloadLength) {
        logger.d(tag, "StageSetMinidumpStatus resp status: " + (int) status);
        RacePacket pkt = cmdPackets.get(tag);
        PacketStatusEnum packetStatus;

        if (status == 0) {
            // A zero status only shows that the command was accepted. The id read from reply bytes
            // 7 and 8 must also equal nvId.
            int returnNvId = ByteUtils.bytesToU16(data[8], data[7]);

            if (nvId != returnNvId) {
                logger.d(tag, "NV Id does not match. queryNvId=" + nvId + " returnNvId=" + returnNvId);
                this.respSuccess = false;
                statusCode = 0x01;
                pkt.setStatus(PacketStatusEnum.Error);
                dumper.notifyError(tag, "NV Id does not match. queryNvId=" + nvId + " returnNvId=" + returnNvId);
                // Returning here skips the final setStatus, which would otherwise replace the
                // Error just recorded.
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
