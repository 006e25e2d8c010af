/*
 * Queries the partner's VA index. The same 0xF2EA query with length 100 is built as an inner
 * 0x0A00 packet, wrapped by wrapRelay and sent as command 0x0D01. Reply handling is inherited from
 * the parent, where the relay flag set here selects the partner ID.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

/**
 * RelayGetVaIndexStage
 *
 * <p>
 * This stage retrieves the VA Index from the partner by wrapping the VA index query in a relay packet.
 * </p>
 *
 */
public class RelayGetVaIndexStage extends GetVaIndexStage {

    /**
     * Constructs RelayGetVaIndexStage with MmiManager instance.
     *
     * @param manager MmiManager instance managing the stage lifecycle
     */
    public RelayGetVaIndexStage(MmiManager manager) {
        super(manager);
        this.raceCommandId = 0x0D01;
        this.expectedCode = 0x5D;

        // The relay fields describe the inner command, while raceCommandId and expectedCode above
        // describe the outer relay packet.
        this.relayCommandId = 0x0A00;
        this.relayResponseType = 0x5B;
        this.relay = true;
    }

    /**
     * Sends the request to retrieve the VA Index from the device.
     * The request is wrapped in a relay packet.
     */
    @Override
    public void sendRequest() {
        byte[] commandIdBytes = util.ByteUtils.toBytes((short) 0xF2EA);
        short l = (short) 100;
        byte[] lengthBytes = util.ByteUtils.toBytes(l);
        byte[] data = new byte[] {
                commandIdBytes[0], commandIdBytes[1],
                lengthBytes[0], lengthBytes[1]
        };

        RacePacket packetReal = toRelayPacket(new RacePacket((byte) 0x5A, 0x0A00, data));
        packetQueue.offer(packetReal);
        packetMap.put(tag, packetReal);
    }

}
