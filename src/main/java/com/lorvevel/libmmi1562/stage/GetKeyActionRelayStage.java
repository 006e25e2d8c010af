/*
 * Reads the partner's key action settings by wrapping the empty 0x0A0B request in a 0x0D01 relay
 * packet. Because relay is set, the inherited parsing uses partner ids and the opposite keycode
 * set from getKeyCode.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

public class GetKeyActionRelayStage extends GetKeyActionStage {

    public GetKeyActionRelayStage(MmiDevice mmiDevice) {
        super(mmiDevice);
        expectedId = 0x0D01;
        packetType = 0x5D;
        relayId = 0x0A0B;
        relayType = 0x5D;
        relay = true;
    }

    @Override
    public void buildPacket() {
        RacePacket packet =
                wrapRelay(new RacePacket((byte) 0x5A, relayId));
        sendQueue.offer(packet);
        packetMap.put(stageName, packet);
    }
}
