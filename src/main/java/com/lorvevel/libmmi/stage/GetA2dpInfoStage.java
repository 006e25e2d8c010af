/*
 * Requests A2DP codec information with command 0x0CCF and no payload, builds an A2dpCodecInfo from
 * the whole reply and hands it to the host. Only the command ID is checked and the status byte is
 * ignored. Any reply with a matching ID therefore marks the packet Success and sets success with
 * resultCode 0.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.A2dpCodecInfo;

/**
 * GetA2dpInfoStage
 *
 * <p>
 * This stage sends a RACE command to retrieve the current A2DP codec information from the device.
 * The response is parsed into an A2dpCodecInfo model.
 * </p>
 *
 * <p>
 * Command ID: 0x0CCF, no payload
 * </p>
 *
 */
public class GetA2dpInfoStage extends MmiStage {

    /**
     * Constructs a GetA2dpInfoStage to retrieve A2DP codec information.
     *
     * @param manager MmiManager instance managing stages.
     */
    public GetA2dpInfoStage(MmiManager manager) {
        super(manager);
        this.tag = "MmiStageGetA2dpInfo";
        this.raceCommandId = 0x0CCF;
        this.expectedCode = 0x5B;
    }

    /**
     * Sends the request to fetch A2DP codec information.
     */
    @Override
    public void sendRequest() {
        // Command has no parameters
        RacePacket packet = new RacePacket((byte) 0x5A, 0x0CCF);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Handles the response containing A2DP codec information.
     *
     * @param id Race command ID of the response.
     * @param data Response data containing codec details.
     * @param status Not used in this stage.
     * @param eventId Not used in this stage.
     */
    @Override
    public void onResponse(int id, byte[] data, byte status, int eventId) {
        logger.d(tag, "resp packet: " + util.ByteUtils.toHexString(data));

        // Replies for other commands return early and leave the packet status and the outcome
        // fields unchanged.
        if (id != 0x0CCF) {
            return;
        }

        resultCode = 0;
        this.success = true;
        RacePacket packetReal = packetMap.get(tag);
        packetReal.setStatus(PacketStatusEnum.Success);

        // Parse and set the codec info into MMI manager
        listenerManager.notifyCodecInfo(new A2dpCodecInfo(data));
    }

}
