/*
 * Sends a length-prefixed payload to request a version. The reply's byte 7 is treated as a type.
 * Only type 1 leads to storing the version, which is read with a size byte at offset 9 and data
 * starting at offset 10. Replies of any other type are not stored, but their status code still
 * reaches updateCmdStatus.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VersionStage extends FotaStage {
    private byte[] payload;

    public VersionStage(FotaManager controller, byte[] payload) {
        super(controller);
        stageName = "00_GetVersion";
        expectedCmdId = 7175;
        respType = 93;
        this.payload = payload;
    }

    @Override
    public PacketStatusEnum handleResponse(int i_gaia_length, byte[] bytes, byte status_code, int i_pdu_length) {
        logger.d(stageName, "resp status: " + status_code);

        int type = bytes.length > 7 ? bytes[7] : 0;
        // Byte 7 must be 1, and index 9 must exist, before the size byte is read.
        if (type == 0x1 && bytes.length > 9) {
            int size = bytes[9] & 0xFF;
            // The size must fit after offset 10. For example, a 15-byte reply allows up to 5
            // bytes. A larger declared size stores nothing.
            if (size <= bytes.length - 10) {
                byte[] info = new byte[size];
                System.arraycopy(bytes, 10, info, 0, size);

                storeVersion(info);
            }
        }
        return updateCmdStatus(status_code);
    }


    @Override
    public void sendRequest() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A payload longer than 255 bytes wraps in this length byte.
        byte arrayLen = (byte) payload.length;
        baos.write(arrayLen);
        try {
            baos.write(payload);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        RacePacket packet = new RacePacket((byte) 90, 7175);
        packet.setPayload(data);
        onCmdSent(packet);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }

    /**
     * The stored bytes become the agent version. An override can redirect them.
     */
    protected void storeVersion(byte[] data) {
        fotaData.setAgentVersion(data);
    }
}
