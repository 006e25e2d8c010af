/*
 * Asks the device to reload one NV record. sendRequest sends a 0x0A09 request whose payload is
 * just the two bytes of nvIndex. onResponse forwards the returned status to the listener before
 * acting on it, with relay picking the partner or agent id for that callback.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.MmiManager;
import util.ByteUtils;

public class ReloadNvStage extends MmiStage {
    protected short nvIndex;

    public ReloadNvStage(MmiManager manager, short nvIndex) {
        super(manager);
        stageName = "MmiStageReloadNv";
        this.nvIndex = nvIndex;
        this.cmdId = 0x0A09;
        cmdSubId = 0x5B;
    }

    @Override
    public void sendRequest() {
        byte[] data = ByteUtils.shortToBytes(nvIndex);
        RacePacket packet = new RacePacket((byte) 0x5A, cmdId, data);
        sendQueue.offer(packet);

        sentPackets.put(stageName, packet);
    }

    @Override
    public void onResponse(int cmdId, byte[] packet, byte status, int result) {
        logger.d(stageName, "MmiStageReloadNv " + (relay ? "Relay" : "") + " resp status: " + status);
        RacePacket racePacket = sentPackets.get(stageName);
        // The listener hears every response, failures included, before the stage decides its own
        // state.
        listener.notifyEnabled(relay ? AgentPartnerEnum.PARTNER.getId() : AgentPartnerEnum.AGENT.getId(), status);
        // Status 0 is the only success. Any other status marks the packet NotSend and leaves
        // finished and resultCode unchanged.
        if (status == 0) {
            racePacket.setPacketStatus(PacketStatusEnum.Success);
            finished = true;
            resultCode = 0;
        }
        else {
            racePacket.setPacketStatus(PacketStatusEnum.NotSend);
        }
    }
}
