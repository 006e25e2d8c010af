/*
 * Queues a ResumeDspPacket and marks it Success or NotSend according to the response status. The
 * packet goes through the overridable sendPacket so that ResumeDspRelayStage can wrap it. The
 * 0x0E02 id set here is the inner command that the relay variant forwards.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import dsp.ResumeDspPacket;

public class ResumeDspStage extends MmiStage {

    public ResumeDspStage(MmiManager manager) {
        super(manager);
        raceCommandId = 0x0E02;
        expectedCode = 0x5B;
        ackOnly = true;
    }

    @Override
    public void sendRequest() {
        RacePacket packet = new ResumeDspPacket();
        sendPacket(packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        logger.d(tag, "RACE_RESUME_DSP resp status: " + status);
        // The command id is not checked; every delivered response updates the packet stored under
        // tag.
        RacePacket packet = packetMap.get(tag);
        packet.setStatus(status == 0 ? PacketStatusEnum.Success
                : PacketStatusEnum.NotSend);
    }

    @Override
    protected void sendPacket(RacePacket packet) {
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }
}
