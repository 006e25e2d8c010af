/*
 * Reads firmware information from the agent or partner with command 0x1c09, sending a
 * length-prefixed one-byte request. handleResponse checks the status and extracts an inner payload
 * whose length is at byte 9. reportFwInfo then turns that payload into two text fields for
 * device.onFwInfo. Packets go out through sendPacket, which the relay subclass overrides to wrap
 * them, so the request building and the response parsing are shared by both classes.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;
import util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GetFwInfoStage extends BaseStage {

    /**
     * Passed unchanged to onFwInfo to say which side the information belongs to.
     */
    protected AgentPartnerEnum partner;

    /**
     * Protected so the relay subclass can replace it. buildRequest prefixes its length, so {0xFF}
     * goes out as {0x01, 0xFF}.
     */
    protected byte[] requestPayload = new byte[] {
            (byte) 0xFF
    };

    public GetFwInfoStage(MmiDevice device, AgentPartnerEnum partner) {
        super(device);
        this.stageName = "00_GetFwInfo";
        this.expectedId = 0x1c09;
        this.packetType = 0x5d;
        this.partner = partner;
    }


    /**
     * For longer payloads, the first 6 bytes and the next 3 are copied aside, then up to 20 bytes
     * from offset 9 and up to 20 bytes from offset 29 become the ciVersion and fwVersion text.
     */
    private void reportFwInfo(byte [] payload_1905)
    {
        String ciVersion  = "" ;
        String fwVersion  = "" ;
        // A payload of 20 bytes or fewer is decoded whole as the firmware version, and ciVersion
        // stays empty.
        if (payload_1905.length > 20) {
            byte[] dummy = new byte[6];
            System.arraycopy(payload_1905, 0, dummy, 0, 6);
            byte[] dummy2 = new byte[3];
            System.arraycopy(payload_1905, 6, dummy2, 0, 3);
            byte[] ci = new byte[20];
            System.arraycopy(payload_1905, 9, ci, 0, Math.min(20, payload_1905.length - 9));
            byte[] fw = new byte[20];
            System.arraycopy(payload_1905, Math.min(29, payload_1905.length), fw, 0,
                    Math.max(0, Math.min(20, payload_1905.length - 29)));
            String sza = ByteUtils.toHex(ci).replace(" ", "");
            int iciLen = ByteUtils.bytesToInt(dummy[3], dummy[2]);

            // Each 20-byte field is turned into hex without spaces and then decoded back as text.
            ciVersion = ByteUtils.hexToText(sza);
            String sza2 = ByteUtils.toHex(fw).replace(" ", "");
            int ifwLen = ByteUtils.bytesToInt(dummy[5], dummy[4]);

            fwVersion = ByteUtils.hexToText(sza2);
        }
        else {
            String sza = ByteUtils.toHex(payload_1905).replace(" ", "");
            fwVersion = ByteUtils.hexToText(sza);
        }

        listener.notifyFwInfo(this.partner.getId(), ciVersion, fwVersion);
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

        RacePacket packet = new RacePacket((byte) 0x5A, 0x1c09);
        packet.setPayload(payload);

        sendPacket(packet);
    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {

        logger.d(this.stageName, "resp status: " + status);

        RacePacket packet = packetMap.get(this.stageName);
        // A non-zero status marks the packet NotSend and reports nothing.
        if (status != (byte) 0x00) {
            packet.setStatus(PacketStatusEnum.NotSend);
            return;
        }
        packet.setStatus(PacketStatusEnum.Success);

        if (resp.length < 10) return;

        byte type_1905 = resp[7];
        byte payloadLength_1905 = resp[9];
        // The inner length is a signed byte, so values above 127 read as negative and are
        // rejected, as are lengths that run past the end. For example, a 30-byte response allows
        // at most 20.
        if (payloadLength_1905 < 0 || payloadLength_1905 > resp.length - 10) return;

        byte[] payload_1905 = new byte[payloadLength_1905];
        System.arraycopy(resp, 10, payload_1905, 0, payloadLength_1905);

        this.reportFwInfo(payload_1905);
    }

    @Override
    protected void sendPacket(RacePacket packet) {
        sendQueue.offer(packet);
        packetMap.put(this.stageName, packet);
    }
}
