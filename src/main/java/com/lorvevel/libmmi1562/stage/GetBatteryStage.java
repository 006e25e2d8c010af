/*
 * Requests the battery level with command 0x0CD6 and a single zero byte. On a zero status it reads
 * the answering side from payload byte 7 and the level from byte 8 and reports both; agentOrPartner,
 * which relay subclasses switch to the partner, only tags the log.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

public class GetBatteryStage extends BaseStage {
    protected byte agentOrPartner;
    private byte status=0x00;

    public GetBatteryStage(MmiDevice mmiDevice) {
        super(mmiDevice);
        stageName = "GetBattery";
        expectedId = 0x0CD6;
        agentOrPartner = AgentPartnerEnum.AGENT.getId();
        packetType = 0x5D;
    }

    @Override
    public void buildPacket() {
        byte[] payload = new byte[] {0};
        RacePacket packet = new RacePacket((byte) 0x5A, expectedId, payload);
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }

    @Override
    public void handleResponse(int packetType, byte[] payload, byte status, int vendor) {
        logger.d(stageName, "resp status: " + status);
        RacePacket packet = packetMap.get(stageName);
        // A response with no packet stored under this stage's name is ignored.
        if (packet == null) return;
        // A nonzero status marks the packet NotSend and leaves done and mStatusCode unchanged.
        if (status != 0x00) {
            packet.setStatus(PacketStatusEnum.NotSend);
        } else {
            // The level is written into the status parameter, which is what gets logged and
            // queued; the status field is left untouched.
            status = payload[8];
            logger.d(
                stageName,
                String.format(
                    "agentOrClient: %d, batteryStatus: %d", agentOrPartner, status));
            done = true;
            this.status = 0;
            packet.setStatus(PacketStatusEnum.Success);
            listener.notifyOnBattery(payload[7], status);
        }
    }
}
