/*
 * Queries battery status with command 0x0CD6, sending the caller's agent-or-client byte as the
 * whole payload and expecting response code 0x5D. On a zero status the handler reads the answering
 * side and its battery status from bytes 7 and 8 and passes both to the host. Other statuses only
 * mark the packet NotSend.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

/**
 * GetBatteryStatusStage
 *
 * <p>
 * This stage sends a command to query the battery status, depending on the provided parameter.
 * </p>
 *
 */
public class GetBatteryStatusStage extends MmiStage {
    private byte status;
    private byte param;

    /**
     * Constructs a new GetBatteryStatusStage instance.
     *
     * @param manager          The MmiManager instance managing the stage.
     * @param agentOrClient    Parameter specifying which device's battery to query.
     */
    public GetBatteryStatusStage(MmiManager manager, byte agentOrClient) {
        super(manager);
        AgentPartnerEnum.AGENT.getId();
        this.status = 0;
        this.raceCommandId = 0x0CD6;
        // Sent as-is. The host receives the side byte from the reply, not this value.
        this.param = agentOrClient;
        this.expectedCode = 0x5D;
    }

    /**
     * Sends the request to retrieve battery status information.
     */
    @Override
    public void sendRequest() {
        byte[] data = new byte[] { param };
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Handles the response received from the device.
     * Updates the host with the battery status information.
     *
     * @param raceId The race command ID of the response.
     * @param data   The response data.
     * @param status The status code of the response.
     * @param id     The event ID.
     */
    @Override
    public void onResponse(int raceId, byte[] data, byte status, int id) {
        logger.d(tag, "resp status: " + status);

        RacePacket packetReal = packetMap.get(tag);
        // A response with no packet stored under tag is ignored, so nothing is marked or reported.
        if (packetReal == null) {
            return;
        }

        if (status == 0) {
            packetReal.setStatus(PacketStatusEnum.Success);

            // Both bytes are signed, so values above 127 appear negative in the log and at the
            // host.
            byte agentOrClient = data[7];
            byte batteryStatus = data[8];
            logger.d(tag, String.format("agentOrClient: %d, batteryStatus: %d", agentOrClient, batteryStatus));
            listenerManager.notifyPairReceived(agentOrClient, batteryStatus);
        } else {
            packetReal.setStatus(PacketStatusEnum.NotSend);
        }
    }
}
