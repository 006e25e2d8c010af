/*
 * Reads the touch on/off setting by sending command 0x0A00 with query ID 0xF2F3 and a requested
 * length of 1, then passes the single returned byte to the host. The reply is accepted only when
 * it is exactly 9 bytes long and its length field equals 1. If either check fails, the packet is
 * marked NotSend and resultCode is set to -1.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

/**
 * GetTouchOnOffStage
 * <p>
 * Stage that retrieves the Touch feature ON/OFF state.
 * <p>
 * Command ID: 0x0A00
 * <p>
 * Payload description
 * <ul>
 *   <li>Query id of touch state: 0xF2F3</li>
 *   <li>Length: 1</li>
 * </ul>
 *
 */
public class GetTouchOnOffStage extends MmiStage {

    /**
     * Constructs a new GetTouchOnOffStage.
     *
     * @param manager Reference to the MmiManager responsible for managing stages.
     */
    public GetTouchOnOffStage(MmiManager manager) {
        super(manager);
        this.tag = "MmiStage_GetTouchOnOff";
        this.raceCommandId = 0x0A00;
        this.expectedCode = 0x5B;
        this.ackOnly = true;
    }

    /**
     * Sends a request to query the Touch feature's ON/OFF state using a specific query ID.
     */
    @Override
    public void sendRequest() {
        short commandId = (short) 0xF2F3;
        byte[] commandIdBytes = util.ByteUtils.toBytes(commandId);

        short length = 1;
        byte[] lengthBytes = util.ByteUtils.toBytes(length);

        // The four payload bytes are the two query ID bytes followed by the two length bytes, each
        // pair in the order toBytes returns it.
        byte[] data = new byte[] { commandIdBytes[0], commandIdBytes[1], lengthBytes[0], lengthBytes[1] };
        RacePacket packet = new RacePacket((byte) 0x5A, 0x0A00, data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    /**
     * Parses the response and retrieves the Touch feature state from the data packet.
     *
     * @param calviVanId     Race command ID in the response.
     * @param data          The response data from the device.
     * @param subcommand    The status code of the response, not used.
     * @param status        The event ID, not used.
     */
    @Override
    public void onResponse(int calviVanId, byte[] data, byte subcommand, int status) {
        logger.d(tag, "MmiStage_GetTouchOnOff resp packet: " + util.ByteUtils.toHexString(data));
        RacePacket packetReal = packetMap.get(tag);

        // Nine bytes covers the bytes before index 6, the two length bytes at 6 and 7, and one
        // value byte at 8. This check also keeps the later data[8] read in range.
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

        packetReal.setStatus(PacketStatusEnum.Success);
        success = true;
        resultCode = 0;

        // Example: a 9-byte reply with length 1 and byte 8 equal to 1 reports 1 to the host. The
        // value is passed through without a range check.
        byte state = data[8];
        listenerManager.notifyTouchOnOff(state);
    }

}
