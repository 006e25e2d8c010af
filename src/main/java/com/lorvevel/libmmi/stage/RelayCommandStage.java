/*
 * Reuses the packet building of SuspendDspStage but passes every packet through toRelayPacket
 * before queueing it, so the same command goes out relayed. initCommandIds replaces the inherited
 * ids with the relay frame ids and the inner relay ids.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

public class RelayCommandStage extends SuspendDspStage {
    public RelayCommandStage(MmiManager manager) {
        super(manager);
        initCommandIds();
    }

    public RelayCommandStage(MmiManager manager, int priority) {
        super(manager);
        initCommandIds();
        this.priority = priority;
    }

    @Override
    protected void sendPacket(RacePacket p) {
        RacePacket relayPacket = toRelayPacket(p);
        packetQueue.offer(relayPacket);
        // The wrapped packet is stored under tag in place of p, so a later lookup by tag finds the
        // relay frame.
        packetMap.put(tag, relayPacket);
    }

    @Override
    void initCommandIds() {
        raceCommandId = 3329;
        expectedCode = 0x5d;

        relayCommandId = 3585;
        relayResponseType = 0x5b;
        relay = true;
    }
}
