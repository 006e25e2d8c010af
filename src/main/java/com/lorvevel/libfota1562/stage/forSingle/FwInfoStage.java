/*
 * Sends a length-prefixed payload to request firmware information. From the reply it reads a size
 * byte at offset 9 and the info bytes starting at offset 10. The info is handed to storeFwInfo
 * only when the reply really holds that many bytes. In every case the device's status code then
 * goes to updateCmdStatus.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FwInfoStage extends FotaStage {
    private byte[] payload;

    public FwInfoStage(FotaManager controller, byte[] payload) {
        super(controller);
        stageName = "00_GetFwInfo";
        expectedCmdId = 7177;
        respType = 93;
        this.payload = payload;
    }

    @Override
    public PacketStatusEnum handleResponse(int i_gaia_length, byte[] bytes, byte status_code, int i_pdu_length) {
        logger.d(stageName, "resp status: " + status_code);

        int type = bytes[7];
        // Index 9 must exist before the size byte can be read.
        if (bytes.length > 9) {
            int size = bytes[9] & 0xFF;
            // The declared size must fit in what follows offset 10. For example, a 20-byte reply
            // allows a size of up to 10. A size of 11 is skipped without notice, but the status is
            // still reported.
            if (size <= bytes.length - 10) {
                byte[] info = new byte[size];
                System.arraycopy(bytes, 10, info, 0, size);

                storeFwInfo(info);
            }
        }
        return updateCmdStatus(status_code);
    }


    @Override
    public void sendRequest() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte arrayLen = (byte) payload.length;
        baos.write(arrayLen);
        try {
            baos.write(payload);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        RacePacket packet = new RacePacket((byte) 90, 7177);
        packet.setPayload(data);
        onCmdSent(packet);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }

    /**
     * This hook decides where the info goes. In this class it is parsed as agent info.
     */
    protected void storeFwInfo(byte[] data) {
        fotaData.parseAgentInfo(data);
    }
}
