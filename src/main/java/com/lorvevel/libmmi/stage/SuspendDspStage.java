/*
 * Queues a SuspendDspPacket through the overridable sendPacket and marks it Success or NotSend
 * according to the response status. Both constructors share initCommandIds; the timeout variant
 * sets its timeout afterwards so the caller's value is kept.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import dsp.SuspendDspPacket;

public class SuspendDspStage extends MmiStage {

    public SuspendDspStage(MmiManager manager) {
        super(manager);
        initCommandIds();
    }

    public SuspendDspStage(MmiManager manager, int timeout) {
        super(manager);
        initCommandIds();
        this.timeout = timeout;
    }

    @Override
    public void sendRequest() {
        RacePacket packet = new SuspendDspPacket();
        sendPacket(packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        logger.d(tag, "RACE_SUSPEND_DSP resp status: " + status);
        // The command id is not checked; any delivered response updates the packet stored under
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

    void initCommandIds() {
        raceCommandId = 0x0E01;
        expectedCode = 0x5B;
        ackOnly = true;
    }
}
