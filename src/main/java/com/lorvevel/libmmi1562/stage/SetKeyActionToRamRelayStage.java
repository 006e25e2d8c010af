/*
 * Sends the other side's key actions. It builds the 0xA0A payload with relay set, which reverses
 * the key parity filter in buildKeyActionBytes, and wraps it for relay under command 0xD01.
 * Response handling is inherited and reports the status for the partner.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;
import com.lorvevel.libmmi1562.model.GestureTable;

public class SetKeyActionToRamRelayStage extends SetKeyActionToRamStage {

    public SetKeyActionToRamRelayStage(MmiDevice device) {
        super(device);
        this.stageName = "MmiStageSetKeyActionToRamRelay";
        this.expectedId = 0xD01;
        this.packetType = 0x5d;

        this.relayId = 0xA0A;
        this.relayType = 0x5b;
        this.relay = true;
    }

    @Override
    public void buildPacket() {

        this.keyActionData = buildKeyActionBytes(GestureTable.pending);
        RacePacket packet = new RacePacket((byte) 0x5A, 0xa0a, keyActionData);

        RacePacket relayPacket = wrapRelay(packet);

        sendQueue.offer(relayPacket);
        packetMap.put(this.stageName, relayPacket);
    }

}
