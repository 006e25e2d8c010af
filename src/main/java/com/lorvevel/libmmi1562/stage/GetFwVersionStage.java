/*
 * Reads the firmware version string of the agent or partner with command 0x1c07, sending the
 * length-prefixed request {0x01, 0xFF}. The packet is queued and stored through sendPacket.
 * handleResponse marks it by status. When the response carries an inner block flagged 0x01 at byte
 * 7, it copies the bytes whose length is given at byte 9 and reports them as text through
 * device.onFwVersion.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GetFwVersionStage extends BaseStage {

    /**
     * Tells onFwVersion which side the version belongs to.
     */
    private AgentPartnerEnum partner;

    private byte[] requestPayload = new byte[] {
            (byte) 0xFF
    };

    public GetFwVersionStage(MmiDevice device, AgentPartnerEnum partner) {
        super(device);
        this.stageName = "00_GetFwVersion";
        this.expectedId = 0x1c07;
        this.packetType = 0x5d;
        this.partner = partner;
    }

    @Override
    public void buildPacket() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(requestPayload.length);
        try {
            os.write(requestPayload);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] payload = os.toByteArray();

        RacePacket packet = new RacePacket((byte) 0x5A, 0x1c07);
        packet.setPayload(payload);

        sendPacket(packet);
    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {

        logger.d(stageName, "resp status: " + status);

        RacePacket packet = packetMap.get(stageName);

        // A non-zero status marks the packet NotSend and reports nothing.
        if (status != (byte) 0x00) {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
        else {
            packet.setStatus(PacketStatusEnum.Success);

            // Bytes 7 to 9 are read before the data that starts at byte 10, so at least 10 bytes
            // are required.
            if (resp.length >= 10 && resp[7] == (byte) 0x01)  {

                byte type_1905 = resp[8];
                byte payloadLength_1905 = resp[9];
                // The length is a signed byte, so values over 127 are negative and rejected. For
                // example, a 16-byte response allows at most 6 version bytes. The packet has
                // already been marked Success by this point.
                if (payloadLength_1905 < 0 || payloadLength_1905 > resp.length - 10) return;

                byte[] payload_1905 = new byte[payloadLength_1905];
                System.arraycopy(resp, 10, payload_1905, 0, payloadLength_1905);

                listener.notifyFirmwareVersion(this.partner.getId(), ByteUtils.bytesToText(payload_1905));
            }
        }
    }

    @Override
    protected void sendPacket(RacePacket packet) {
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }


}
