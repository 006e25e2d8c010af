/*
 * Sends the find-me command 0x2C01 with three bytes supplied by the caller, in constructor order,
 * and records whether the device accepted it. No value is read from the reply. onResponse only
 * logs the status and marks the stored packet: Success for 0, NotSend otherwise.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import java.io.ByteArrayOutputStream;

/**
 * FindMeStage
 *
 * <p>
 * This stage sends a RACE FIND_ME command for locating a device.
 * </p>
 *
 * <p>
 * Command ID: 0x2C01, payload: type, param, deviceType
 * </p>
 *
 */
public class FindMeStage extends MmiStage {

    // Command parameters
    private byte typeByte;
    private byte paramByte;
    /**
     * Holds the deviceType argument and is sent as the last payload byte.
     */
    private byte valueByte;

    /**
     * Constructs a new FindMeStage instance.
     *
     * @param manager    The MmiManager instance managing the stage.
     * @param type       First parameter byte of the command.
     * @param param      Second parameter byte of the command.
     * @param deviceType Third parameter byte of the command.
     */
    public FindMeStage(MmiManager manager, byte type, byte param, byte deviceType) {
        super(manager);
        this.raceCommandId = 0x2C01;
        this.expectedCode = 0x5B;
        this.typeByte = type;
        this.paramByte = param;
        this.valueByte = deviceType;
    }

    /**
     * Sends the request to trigger the FIND_ME alert on the device.
     */
    @Override
    public void sendRequest() {
        // Each write keeps the low 8 bits of the byte, so negative bytes are sent unchanged. For
        // example, type 1, param 0 and deviceType 2 give the payload 01 00 02.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(typeByte);
        byteArrayOutputStream.write(paramByte);
        byteArrayOutputStream.write(valueByte);

        byte[] data = byteArrayOutputStream.toByteArray();
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, data);

        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Processes the response received after sending a FIND_ME command.
     *
     * @param raceId The race command ID of the response.
     * @param data   The response data.
     * @param status The status code of the response.
     * @param id     The event ID.
     */
    @Override
    public void onResponse(int raceId, byte[] data, byte status, int id) {
        logger.d(tag, "RACE_FIND_ME resp status: " + status);

        RacePacket packetReal = packetMap.get(tag);
        // success and resultCode are not set here; only the packet status reflects the reply.
        packetReal.setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
