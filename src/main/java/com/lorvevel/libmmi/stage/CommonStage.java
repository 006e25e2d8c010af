/*
 * Sends a raw command built by the caller. The constructor splits a complete packet byte array
 * into packet type, command ID and payload, and sendRequest rebuilds a RacePacket from those
 * parts. The response handler accepts any reply whose command ID matches and passes its full bytes
 * to the host.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

/**
 * CommonStage
 * <br>
 * This stage allows sending any arbitrary command to the device and handling the corresponding response.
 * It is used when a generic command execution is needed outside predefined stages.
 * <br>
 * The command to be sent is provided as byte array arguments to the constructor.
 */
public class CommonStage extends MmiStage {

    // Packet type byte of the command
    private byte commandId;

    // Payload to be sent with the command
    private byte[] payload;

    /**
     * Constructs a new CommonStage instance.
     *
     * @param manager           The MmiManager instance managing the stage.
     * @param cmdBytes          The byte array representing the command to be sent.
     * @param expectedResponse  The expected response code to identify the event.
     */
    public CommonStage(MmiManager manager, byte[] cmdBytes, byte expectedResponse) {
        super(manager);
        // Any failure, such as a null array or fewer than 6 bytes, is only logged. Fields set
        // before the failing step keep their values, and the rest stay at their defaults
        // (commandId 0, payload null).
        try {
            customPayload = true;

            // Extract race command ID from the command bytes
            raceCommandId = util.ByteUtils.toShort(cmdBytes[5], cmdBytes[4]);

            // Extract packet type byte
            commandId = cmdBytes[1];

            // Set the expected response code
            this.expectedCode = expectedResponse;

            // Extract payload from the command bytes
            payload = new byte[cmdBytes.length - 6];
            // Example: a 10-byte array gives a 4-byte payload copied from indices 6 to 9, and an
            // array of exactly 6 bytes gives an empty payload.
            System.arraycopy(cmdBytes, 6, payload, 0, payload.length);
        } catch (Exception ex) {
            // Log any exceptions that occur during construction
            logger.e(ex);
        }
    }

    /**
     * Sends the request to execute the command.
     */
    @Override
    public void sendRequest() {
        RacePacket packet = new RacePacket(commandId, raceCommandId, payload);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Handles the response received from the device.
     *
     * @param raceId The race command ID of the response.
     * @param data   The response data.
     * @param status The status code of the response.
     * @param id     The event ID.
     */
    @Override
    public void onResponse(int raceId, byte[] data, byte status, int id) {
        logger.d(tag, "MmiStageCommon resp: " + util.ByteUtils.toHexString(data));
        // Replies for other command IDs are ignored. The status byte is not checked, so any
        // matching reply counts as success.
        if (raceCommandId != raceId) {
            return;
        }

        RacePacket packetReal = packetMap.get(tag);
        packetReal.setStatus(PacketStatusEnum.Success);

        success = true;
        resultCode = 0;

        listenerManager.notifyCustomResp(data);
    }
}
