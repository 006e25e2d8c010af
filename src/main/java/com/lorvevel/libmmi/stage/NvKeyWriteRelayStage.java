/*
 * Writes an NV key on the partner. The parent's send still builds the NvKeyWriteCommand and
 * handles the timeouts, but sendPacket here wraps the command with toRelayPacket before queueing
 * it.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

public class NvKeyWriteRelayStage extends NvKeyWriteStage
{
    public NvKeyWriteRelayStage(MmiManager manager, int keyIndex, byte[] keyData) {
        super(manager, keyIndex, keyData);
        // configure runs after the parent's setKey, so the relay frame ids replace the direct
        // ones.
        configure();
    }

    public NvKeyWriteRelayStage(MmiManager manager, int keyIndex, byte[] keyData, int priority) {
        super(manager, keyIndex, keyData);
        configure();
        this.priority = priority;
    }

    @Override
    protected void sendPacket(RacePacket p)
    {
        RacePacket relayPacket = toRelayPacket(p);
        packetQueue.offer(relayPacket);
        packetMap.put(tag, relayPacket);
    }

    void configure()
    {
        this.raceCommandId = 3329;
        this.expectedCode = 0x5d;

        relayCommandId = 2561;
        relayResponseType = 0x5b;
        relay = true;
    }
}
