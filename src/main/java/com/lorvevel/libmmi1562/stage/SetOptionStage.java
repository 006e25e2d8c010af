/*
 * Sends command 0x0e13 with the two-byte payload {state, enable flag} and raises the device's
 * response timeout to 10 seconds for this exchange. A matching 0x5d reply with a zero status byte
 * at index 7 reports a three-byte address to the listener.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

public class SetOptionStage extends BaseStage {

    private int delayMs = 10000;
    protected byte enableFlag;
    protected byte state;

    byte[] payload = new byte[2];

    public SetOptionStage(MmiDevice device, boolean enable) {
        super(device);
        this.expectedId = 0x0e13;
        this.packetType = 0x5d;
        state = 0;
        enableFlag = (byte) (enable ? 1 : 0);
    }

    @Override
    public void buildPacket() {
        payload[0] = state;
        payload[1] = enableFlag;
        RacePacket rp = new RacePacket((byte) 0x5a, expectedId, payload);
        // The longer timeout stays in force until handleResponse restores
        // MmiDevice.RSP_TIMEOUT_MS.
        device.setRspTimeoutMs(delayMs);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        logger.d(stageName, "resp status: " + status);
        RacePacket rp = packetMap.get(stageName);
        if (rspId == expectedId && packetType == 0x5d) {
            byte btAddrStatus = resp[7];
            if (btAddrStatus == 0) {
                // The reported array is 1 followed by reply bytes 19 and 20, so an accepted reply
                // must be at least 21 bytes long.
                byte[] btAddr = new byte[]{1, resp[19], resp[20]};
                listener.notifyLeakageDetectionStatus(btAddrStatus, (byte) 0, btAddr, null);

                rp.setStatus(PacketStatusEnum.Success);
                this.done = true;
                this.status = 0;
                this.device.setRspTimeoutMs(MmiDevice.RSP_TIMEOUT_MS);
                return;
            }
        }
        // A wrong id, a wrong type or a nonzero byte 7 all end here, with status -1 and the packet
        // marked NotSend.
        this.done = false;
        this.status = -1;
        this.device.setRspTimeoutMs(MmiDevice.RSP_TIMEOUT_MS);
        rp.setStatus(PacketStatusEnum.NotSend);
    }
}
