/*
 * Sends the same two-byte stop request twice, once directly and once wrapped for relay, and arms a
 * 60-second timeout. Any reply marks the tracked packet Success and cuts the timeout to one
 * second.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.AncController;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class StopAncUserTriggerStage extends AncStage {
    protected byte[] payload = new byte[2];
    protected byte mode;
    protected boolean force;

    public StopAncUserTriggerStage(AncController controller, boolean force) {
        super(controller);

        tag = "AncStageStopAncUserTrigger";
        commandId = 3603;
        expectedResponse = 93;
        relayCommandId = 3603;
        relayExpectedResponse = 93;
        mode = 2;
        this.force = force;
    }

    @Override
    public void buildPacket() {
        payload[0] = mode;
        payload[1] = 1;

        RacePacket packet = new RacePacket((byte) 90, commandId, payload);
        outgoingQueue.offer(packet);
        pendingPackets.put(tag, packet);

        RacePacket relayPkt = toRelayPacket(new RacePacket((byte) 90, relayCommandId, payload));
        outgoingQueue.offer(relayPkt);
        // Both packets are stored under the same tag, so after this put the relay packet is the
        // one onResponse looks up and marks.
        pendingPackets.put(tag, relayPkt);
        timer.scheduleTimeout(60000);
    }

    @Override
    public void onResponse(int cmdId, byte[] params, byte status, int id) {
        logger.d(tag, "resp status: " + status);
        RacePacket packet = pendingPackets.get(tag);
        // The status is only logged, never checked, so every reply counts as success.
        packet.setStatus(PacketStatusEnum.Success);
        resultCode = 0;
        timer.scheduleTimeout(1000);
    }

}
