/*
 * Queries the device name by sending a 4-byte request under command 0xA00: the two bytes of
 * requestArg followed by a timeout of 100. It then parses the name out of the response and reports
 * it to the device. buildRequest queues the packet and records it in packetMap under the stage
 * name, and handleResponse later fetches it from there to mark it successful, so buildRequest must
 * run first. The relay flag, which the relay subclass sets, decides whether the name is reported
 * for the partner or the agent.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;
import util.ByteUtils;

import java.util.Arrays;

public class GetDeviceNameStage extends BaseStage{

    /**
     * Protected so the relay subclass can send the same argument inside its wrapped request.
     */
    protected short requestArg = (short) 0xF203;



    public GetDeviceNameStage(MmiDevice device) {
        super(device);
        expectedId = 0xA00;
        packetType = 0x5b;
    }

    @Override
    public void buildPacket() {
        byte[] argBytes = ByteUtils.shortToBytes(requestArg);
        byte[] timeoutBytes = ByteUtils.shortToBytes((short)100);

        byte[] payload = new byte[] {
                argBytes[0], argBytes[1],
                timeoutBytes[0], timeoutBytes[1]
        };

        RacePacket packet = new RacePacket((byte) 0x5A, 0xA00, payload);
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);

    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {

        logger.d(stageName, "GetUserDeviceName " + (relay ? "Relay" : "") + " resp packet: " + ByteUtils.toHex(resp));

        // the relayed response also carries the inner command id
        if (cmdId != 0xA00) return;
        // Bytes 6 and 7 hold the name length and the name starts at byte 8, so any shorter
        // response is ignored.
        if (resp.length < 8) return;

        short nameLen = ByteUtils.bytesToShort(resp[7], resp[6]);
        logger.d(stageName, "GetUserDeviceName " + (relay ? "Relay" : "") + " resp length: "+nameLen);
        // The length is a signed short, so negative values are rejected, as are lengths that run
        // past the buffer. For example, a 12-byte response allows at most 4 name bytes.
        if (nameLen < 0 || nameLen > resp.length - 8) return;

        RacePacket packet = packetMap.get(stageName);

        String  deviceName = "";
        if(nameLen != 0) {
            // A zero length skips the copy and reports an empty name.
            byte[] nameBytes = Arrays.copyOfRange(resp, 8, 8 + nameLen);
            try {
                // If decoding throws, the same bytes are converted with ByteUtils.bytesToText
                // instead.
                deviceName = new String(nameBytes, "UTF-8");
            } catch( Exception e ) {
                logger.e(e);
                deviceName = ByteUtils.bytesToText(nameBytes);
            }
        }

        listener.notifyDeviceName((relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), true, false, deviceName);

        packet.setStatus(PacketStatusEnum.Success);
        this.status = 0;

    }



}
