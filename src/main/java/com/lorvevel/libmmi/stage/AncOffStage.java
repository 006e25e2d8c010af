/*
 * Turns ANC off by sending the two bytes 0x00, 0x0B as command 0x0E06 and reports the reply status
 * to the host. The packet is stored in packetMap under tag when it is sent and fetched again when
 * the response arrives. ANC on uses the same command ID with sub-command 0x0A, so the handler
 * checks the echoed sub-command before it accepts the reply.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import java.io.ByteArrayOutputStream;

/**
 * AncOffStage
 * <br>
 * This stage sends a command to deactivate ANC functionality and handles the response accordingly.
 * <p>
 * The payload sent is: {@code 00, 0b}.
 */
public class AncOffStage extends MmiStage {
    /**
     * Constructs a new AncOffStage instance.
     *
     * @param manager The MmiManager instance managing the stage.
     */
    public AncOffStage(MmiManager manager) {
        super(manager);
        this.raceCommandId = 0x0E06;
        this.expectedCode = 0x5B;
    }

    /**
     * Sends the request to disable ANC.
     */
    @Override
    public void sendRequest() {
        // ByteArrayOutputStream.write keeps only the low 8 bits of its int argument, so each call
        // below appends exactly one byte.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0); // Always 0
        byteArrayOutputStream.write(0x0B);

        byte[] data = byteArrayOutputStream.toByteArray();
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, data);

        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Handles the response received from the device after sending the ANC disable command.
     *
     * @param raceId The race command ID of the response.
     * @param data   The response data.
     * @param status The status code of the response.
     * @param id     The event ID.
     */
    @Override
    public void onResponse(int raceId, byte[] data, byte status, int id) {
        // Byte 7 of the response holds the echoed sub-command. A reply for 0x0A (ANC on) shares
        // this command ID and is rejected here with resultCode -1.
        byte subcommand = data[7];

        RacePacket packet = packetMap.get(tag);
        if (subcommand != 0x0B) {
            success = false;
            resultCode = -1;
            packet.setStatus(PacketStatusEnum.NotSend);
            return;
        }

        logger.d(tag, "MmiStageAncOff resp status: " + status);

        listenerManager.notifyStatus(status);

        // Only status 0 counts as Success. Any other value, including a negative byte, leaves the
        // packet NotSend after the host has already been told.
        packet.setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
