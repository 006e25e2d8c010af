/*
 * Sends the same VA index write as its parent, but to the partner. The inner 0x0A01 packet is
 * wrapped by wrapRelay and sent as command 0x0D01. Responses are handled by the inherited
 * onResponse, which reports the status under the partner ID because relay is set.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

/**
 * RelaySetVaIndexStage
 * <p>
 * Sets the VA Index (voice assistant index) on the partner by sending the set VA index command
 * wrapped in a relay packet, and handles the response.
 *
 */
public class RelaySetVaIndexStage extends SetVaIndexStage {

    /**
     * Constructs a RelaySetVaIndexStage instance.
     *
     * @param manager MmiManager instance
     * @param index   VA index to set.
     */
    public RelaySetVaIndexStage(MmiManager manager, byte index) {
        super(manager, index);
        this.raceCommandId = 0x0D01;
        this.expectedCode = 0x5D;
        this.index = index;
        // relayCommandId and relayExpectedCode describe the inner command, while raceCommandId and
        // expectedCode above describe the outer relay packet.
        relayCommandId = 0x0A01;
        relayResponseType = 0x5B;
        relay = true;
    }

    /**
     * Sends the relayed set VA index command with the provided index.
     */
    @Override
    public void sendRequest() {
        byte[] data = { (byte) 0xEA, (byte) 0xF2, index };
        RacePacket packet = toRelayPacket(new RacePacket((byte) 0x5A, relayCommandId, data));
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

}
