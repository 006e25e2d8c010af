/*
 * Asks the device whether its agent channel is open, using command 0x0CD4 with no payload. The
 * answer goes both to the shared agentChannelOpen flag and to the manager. The packet is keyed in
 * packetMap by the class constant TAG rather than the inherited tag, and both methods use that
 * same key.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

/**
 * CheckAgentChannelStage
 * <br>
 * This stage checks the agent channel by sending a specific command and handling the response.
 */
public class CheckAgentChannelStage extends MmiStage {

    // Logging tag for this stage
    private static final String TAG = "MmiStageCheckAgentChannel";

    /**
     * Constructs a new CheckAgentChannelStage instance.
     *
     * @param manager The MmiManager instance managing the stage.
     */
    public CheckAgentChannelStage(MmiManager manager) {
        super(manager);
        this.raceCommandId = 0x0CD4;
        this.expectedCode = 0x5B;
    }

    /**
     * Sends a request to check the agent channel.
     */
    @Override
    public void sendRequest() {
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, null);
        packetQueue.offer(packet);
        packetMap.put(TAG, packet);
    }

    /**
     * Handles the response received from the device after sending a request to check the agent channel status.
     *
     * @param raceId The race command ID of the response.
     * @param data   The response data.
     * @param status The status code of the response.
     * @param id     The event ID.
     */
    @Override
    public void onResponse(int raceId, byte[] data, byte status, int id) {
        // Replies whose event ID is not 0x5B are dropped without changing the packet status.
        if (id != 0x5B) {
            return;
        }

        logger.d(TAG, "resp status: " + status);

        RacePacket packetReal = packetMap.get(TAG);
        // agentChannelOpen is static on MmiStage, so the value written here is seen by every
        // stage. Only a byte 7 of exactly 1 means open, and a non-zero status leaves the previous
        // value in place.
        if (status == 0) {
            packetReal.setStatus(PacketStatusEnum.Success);

            // Check if the agent channel is open based on the response data
            MmiStage.agentChannelOpen = (data[7] == 1);

            // Notify the manager about the agent channel status
            manager.notifyAgentChannel(agentChannelOpen);
        } else {
            packetReal.setStatus(PacketStatusEnum.NotSend);
        }
    }
}
