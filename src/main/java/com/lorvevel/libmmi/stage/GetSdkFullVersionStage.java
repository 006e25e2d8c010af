/*
 * Fetches the full SDK version text with command 0x0301 and forwards it unchanged to the host. The
 * status byte of the reply is used as the length of the ASCII text that starts at byte 7. A zero
 * or negative value is treated as no answer and leaves the packet NotSend.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import java.util.Arrays;

/**
 * GetSdkFullVersionStage
 *
 * <p>
 * This stage sends a command to retrieve the SDK full version string.
 * The response is expected to contain an ASCII string representing the version information.
 * </p>
 */
public class GetSdkFullVersionStage extends MmiStage {

    /**
     * Constructs a new GetSdkFullVersionStage instance.
     *
     * @param manager The MmiManager instance managing the stage.
     */
    public GetSdkFullVersionStage(MmiManager manager) {
        super(manager);
        this.tag = "MmiStageGetSdkFullVersion";
        this.raceCommandId = 0x0301;
        this.expectedCode = 0x5B;
        ackOnly = true;
    }

    /**
     * Sends the request to retrieve the SDK full version.
     */
    @Override
    public void sendRequest() {
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Handles the response received from the device after sending a request for the SDK full version.
     *
     * @param raceId The race command ID of the response.
     * @param data   The response data.
     * @param status The status code of the response, used as the version string length.
     * @param id     The event ID.
     */
    @Override
    public void onResponse(int raceId, byte[] data, byte status, int id) {
        logger.d(tag, "MmiStageGetSdkFullVersion resp status: " + status);

        RacePacket packetReal = packetMap.get(tag);

        // status is a signed byte, so lengths above 127 read as negative and fall to NotSend.
        // Example: status 10 copies bytes 7 to 16, and if data ends sooner, Arrays.copyOfRange
        // pads the rest with zeros.
        if (status > 0) {
            String version = util.ByteUtils.toAsciiString(Arrays.copyOfRange(data, 7, 7 + status));
            packetReal.setStatus(PacketStatusEnum.Success);
            this.success = true;
            resultCode = 0;

            listenerManager.notifyMessage(version);
        }
        else{
            packetReal.setStatus(PacketStatusEnum.NotSend);
        }
    }
}
