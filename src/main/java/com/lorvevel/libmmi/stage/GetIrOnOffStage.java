/*
 * Reads the IR on/off setting by sending command 0x0A00 with query ID 0xF2F0 and a requested
 * length of 1, then hands the single returned byte to the host. The reply must be exactly 9 bytes
 * long and carry a length field of 1. Otherwise the packet is marked NotSend and resultCode is set
 * to -1, leaving the host unchanged.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

/**
 * GetIrOnOffStage
 *
 * <p>
 * This stage sends a query command to retrieve the ON/OFF status of the IR feature.
 * </p>
 *
 * <p>
 * Command ID: 0x0A00
 * </p>
 *
 * <p>
 * Payload breakdown:
 * <ul>
 *   <li>Query ID for IR ON/OFF status: 0xF2F0</li>
 *   <li>Length of data to read (1 byte)</li>
 * </ul>
 * </p>
 *
 */
public class GetIrOnOffStage extends MmiStage {

    /**
     * Constructs a new GetIrOnOffStage instance.
     *
     * @param manager The MmiManager instance managing the stage.
     */
    public GetIrOnOffStage(MmiManager manager) {
        super(manager);
        this.tag = "MmiStage_IR_GetOnOff";
        this.raceCommandId = 0x0A00;
        this.expectedCode = 0x5B;
        ackOnly = true;
    }

    /**
     * Sends the request to retrieve the IR ON/OFF status.
     */
    @Override
    public void sendRequest() {
        short testId = (short) 0xF2F0; // IR ON/OFF query ID
        byte[] testIdBytes = util.ByteUtils.toBytes(testId);
        short length = (short) 1; // Length of data to read (1 byte)
        byte[] lengthBytes = util.ByteUtils.toBytes(length);
        // The payload is the two query ID bytes followed by the two length bytes, each pair in the
        // order toBytes returns it.
        byte[] commandData = new byte[] {
                testIdBytes[0], testIdBytes[1], // Query ID
                lengthBytes[0], lengthBytes[1]  // Length
        };

        RacePacket packet = new RacePacket((byte) 0x5A, 0x0A00, commandData);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Handles the response received from the device.
     * Extracts the ON/OFF status from the response data.
     *
     * @param calviVanId  Race command ID in the response.
     * @param data       The response data packet.
     * @param subcommand The status code of the response, not used.
     * @param status     The event ID, not used.
     */
    @Override
    public void onResponse(int calviVanId, byte[] data, byte subcommand, int status) {
        logger.d(tag, "MmiStage_IR_GetOnOff resp packet: " + util.ByteUtils.toHexString(data));
        RacePacket packetReal = packetMap.get(tag);

        // A 9-byte reply holds the bytes up to index 5, a two-byte length at 6 and 7, and one
        // value byte at 8. Anything longer or shorter is rejected before the length is read, which
        // also keeps the data[8] access in range.
        if (data.length != 9) {
            success = false;
            resultCode = -1;
            packetReal.setStatus(PacketStatusEnum.NotSend);
            return;
        }

        short length = util.ByteUtils.toShort(data[7], data[6]);
        if (length != 1) {
            success = false;
            resultCode = -1;
            packetReal.setStatus(PacketStatusEnum.NotSend);
            return;
        }

        // The outcome fields are set before the host call, so they already read success when
        // setIrOnOff runs.
        packetReal.setStatus(PacketStatusEnum.Success);
        success = true;
        resultCode = 0;

        byte onOffStatus = data[8];
        listenerManager.notifyIrOnOff(onOffStatus);
    }

}
