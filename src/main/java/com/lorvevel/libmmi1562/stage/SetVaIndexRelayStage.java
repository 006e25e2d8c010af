/*
 * Sends the same three-byte value request as SetVaIndexStage, but wrapped by wrapRelay under
 * command 0x0D01 so it reaches the partner. Because relay is set, the inherited onResponse
 * reports the status under the partner id.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

public class SetVaIndexRelayStage extends SetVaIndexStage {

    public SetVaIndexRelayStage(MmiDevice mmiDevice, byte value) {
        super(mmiDevice, value);
        expectedId = 0x0D01;
        packetType = 0x5D;
    	    this.value=value;
        relayId = 0x0A01;
        relayType = 0x5B;
        relay = true;
    }

    @Override
    public void buildPacket() {
        byte[] payloads = new byte[] {(byte) 0xEA, (byte) 0xF2, (byte) value};
        RacePacket packet =
                wrapRelay(
                        new RacePacket(
                                (byte) 0x5A, relayId, payloads));
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }
}
