/*
 * Requests the battery level with command 0x0CD6 and a single zero byte. On a zero status it reads
 * the level from payload byte 8 and queues it to the device, tagged with agentOrPartner, which
 * relay subclasses switch to the partner.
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
        mName = "GetBattery";
        mCommandId = 0x0CD6;
        agentOrPartner = AgentPartnerEnum.AGENT.getId();
        mResponseType = 0x5D;
    }

    @Override
    public void sendRequest() {
        byte[] payload = new byte[] {0};
        RacePacket packet = new RacePacket((byte) 0x5A, mCommandId, payload);
        mQueue.offer(packet);
        mPackets.put(mName, packet);
    }

    @Override
    public void onResponse(int packetType, byte[] payload, byte status, int vendor) {
        mLogger.d(mName, "resp status: " + status);
        RacePacket packet = mPackets.get(mName);
        // A response with no packet stored under this stage's name is ignored.
        if (packet == null) return;
        // A nonzero status marks the packet NotSend and leaves mSuccess and mStatusCode unchanged.
        if (status != 0x00) {
            packet.setStatus(PacketStatusEnum.NotSend);
        } else {
            // The level is written into the status parameter, which is what gets logged and
            // queued; the status field is left untouched.
            status = payload[8];
            mLogger.d(
                mName,
                String.format(
                    "agentOrClient: %d, batteryStatus: %d", agentOrPartner, status));
            mSuccess = true;
            mStatusCode = 0;
            packet.setStatus(PacketStatusEnum.Success);
            mDevice.queueBatteryStatus(agentOrPartner,status);
        }
    }
}
