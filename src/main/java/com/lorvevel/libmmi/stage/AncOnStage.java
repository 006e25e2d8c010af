/*
 * Turns ANC on by sending command 0x0E06 with sub-command 0x0A and a mode byte, plus one extra
 * byte when the three-argument constructor is used. The constructor chosen fixes hasExtra, and
 * sendRequest reads it to make the payload three or four bytes long. The response handler matches
 * the echoed sub-command, routes the status to one of two host setters by mode, and marks the
 * stored packet.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import java.io.ByteArrayOutputStream;

/**
 * AncOnStage
 * <br>
 * This stage sends a command to activate ANC functionality and handles the response accordingly.
 * <p>
 * The payload sent depends on whether the stage was constructed with an extra value.
 * - If constructed without an extra value: {@code 00, 0a, <mode>}.
 * - If constructed with an extra value: {@code 00, 0a, <mode>, <extraValue>}.
 */
public class AncOnStage extends MmiStage {
    // Flag indicating whether an extra value is included in the command
    private boolean hasExtra = false;
    // ANC mode value
    private byte mode;
    // Optional extra value to be included in the command
    private byte extraValue;

    /**
     * Constructs an AncOnStage without an extra value.
     *
     * @param manager         The MmiManager instance managing the stage.
     * @param ancMode         The mode to be set for ANC.
     */
    public AncOnStage(MmiManager manager, byte ancMode) {
        super(manager);
        // hasExtra is private and written only by the constructors, so a stage built this way
        // always sends the three-byte payload.
        this.hasExtra = false;
        this.mode = ancMode;
        this.raceCommandId = 0x0E06;
        this.expectedCode = 0x5B;
    }

    /**
     * Constructs an AncOnStage with an extra value.
     *
     * @param manager         The MmiManager instance managing the stage.
     * @param mode            The mode to be set for ANC.
     * @param ancExtraValue   An extra value to be included in the command.
     */
    public AncOnStage(MmiManager manager, byte mode, byte ancExtraValue) {
        super(manager);
        this.hasExtra = true;
        this.mode = mode;
        this.extraValue = ancExtraValue;
        this.raceCommandId = 0x0E06;
        this.expectedCode = 0x5B;
    }

    /**
     * Sends the request to enable ANC using the configured mode and optional extra value.
     */
    @Override
    public void sendRequest() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(0x0A);
        byteArrayOutputStream.write(mode);
        // Example: mode 2 with extra 7 gives 00 0A 02 07, and without an extra value the payload
        // is 00 0A 02.
        if(hasExtra){
            byteArrayOutputStream.write(extraValue);
        }

        byte[] data = byteArrayOutputStream.toByteArray();
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, data);

        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Handles the response received from the device after sending the ANC enable command.
     *
     * @param raceId The race command ID of the response.
     * @param data   The response data.
     * @param status The status code of the response.
     * @param id     The event ID.
     */
    @Override
    public void onResponse(int raceId, byte[] data, byte status, int id) {
        byte subcommand = data[7];
        // A reply with sub-command 0x0B belongs to ANC off, which shares this command ID. It is
        // ignored here and the packet status is left untouched.
        if (subcommand != 0x0A) {
            return;
        }

        logger.d(tag, "MmiStageAncOn resp status: " + status);

        // mode is a signed byte. Mode 5 and above choose the extended setter (5 goes to
        // setAncOnExtended, 3 goes to setAncOn), while values 0x80 and above read as negative and
        // go to setAncOn.
        if(mode >= 5) {
            listenerManager.notifyEvent(status);
        } else {
            listenerManager.notifyResult(status);
        }

        RacePacket packetReal = packetMap.get(tag);
        // Only status 0 marks Success, and the host has already received the status on either
        // path.
        packetReal.setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
