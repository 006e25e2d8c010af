/*
 * Reads the voice assistant index with command 0x0A00, sending query ID 0xF2EA and a requested
 * length of 100. The result is reported to the host under the agent or partner ID, chosen by the
 * relay flag. The length field of the reply decides the outcome: length 1 yields the byte at index
 * 8, and any other accepted length reports -1. Any accepted reply marks the packet Success and
 * sets success, so a missing index shows up in the host value rather than as a failure.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

/**
 * GetVaIndexStage
 *
 * <p>
 * This stage sends a request to get the current VA (Voice Assistant) index from a device.
 * <p>
 * Command ID: 0x0A00
 * <p>
 * Payload description:
 * <ul>
 *   <li>VA index query ID: 0xF2EA</li>
 *   <li>Data length: 0x0064</li>
 * </ul>
 *
 */
public class GetVaIndexStage extends MmiStage {

    // Query ID of the VA index
    private final short vaCommandId = (short) 0xF2EA;

    /**
     * Constructs a new GetVaIndexStage instance.
     *
     * @param manager The MmiManager instance managing the stage.
     */
    public GetVaIndexStage(MmiManager manager) {
        super(manager);
        this.raceCommandId = 0x0A00;
        this.expectedCode = 0x5B;
    }

    /**
     * Composes and sends the request to get the VA index.
     */
    @Override
    public void sendRequest() {
        byte[] commandIdBytes = util.ByteUtils.toBytes(vaCommandId);

        short value = 100;
        byte[] valueBytes = util.ByteUtils.toBytes(value);

        byte[] data = new byte[] { commandIdBytes[0], commandIdBytes[1], valueBytes[0], valueBytes[1] };
        RacePacket packet = new RacePacket((byte) 0x5A, 0x0A00, data);

        packetQueue.offer(packet);
        packetMap.put(tag, packet);

    }

    /**
     * Processes the response received after sending a VA index request.
     *
     * @param calviVanId  Race command ID in the response.
     * @param data       The response data from the device.
     * @param subcommand The status code of the response, not used.
     * @param status     The event ID, not used.
     */
    @Override
    public void onResponse(int calviVanId, byte[] data, byte subcommand, int status) {
        AgentPartnerEnum agentPartnerEnum;

        logger.d(tag, "MmiStageGetVaIndex " + (relay ? "Relay" : "") + " resp packet: " + util.ByteUtils.toHexString(data));
        if (calviVanId != 0x0A00) {
            return;
        }

        short nvKeyLength = util.ByteUtils.toShort(data[7], data[6]);
        // A reply passes when its length field is 0, whatever its size, or when the array is
        // exactly 9 bytes long. So length 1 in a 9-byte reply is read, while length 1 in a 10-byte
        // reply is dropped and the packet is left untouched.
        if (nvKeyLength != 0 && data.length != 9) {
            return;
        }

        logger.d(tag, "MmiStageGetVaIndex " + (relay ? "Relay" : "") + " nvkeyLength: " + nvKeyLength);
        if (nvKeyLength == 1) {
            byte vaIndex = data[8];
            agentPartnerEnum =  (relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT);
            listenerManager.notifyTripleState(agentPartnerEnum.getId(), true, vaIndex);
        } else {
            agentPartnerEnum =  (relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT);
            // -1 is reported when the length field is 0 or any value other than 1.
            listenerManager.notifyTripleState(agentPartnerEnum.getId(), true, (byte) -1);
        }

        RacePacket packetReal = packetMap.get(tag);
        packetReal.setStatus(PacketStatusEnum.Success);

        this.success = true;
        this.resultCode = 0;
    }
}
