/*
 * Sends a key event to the partner. send builds the same two-byte swapped payload as the parent
 * but under relayCommandId, and sendPacket wraps it with toRelayPacket. The parent's onResponse
 * still reads the key status from byte 6.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import java.io.ByteArrayOutputStream;

public class SendKeyEventRelayStage extends SendKeyEventStage
{
    public SendKeyEventRelayStage(MmiManager manager, byte[] keyBytes) {
        super(manager, keyBytes);
        // configure runs after the parent's setData and replaces its direct command ids with the
        // relay frame ids.
        configure();
    }

    public SendKeyEventRelayStage(MmiManager manager, byte[] keyBytes, int priority) {
        super(manager, keyBytes);
        configure();
        this.priority = priority;
    }

    @Override
    public void sendRequest()
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(keyBytes[1]);
        buf.write(keyBytes[0]);
        byte[] action = buf.toByteArray();
        RacePacket p = new RacePacket((byte) 90, relayCommandId, action);
        sendPacket(p);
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

        relayCommandId = 4353;
        relayResponseType = 0x5b;
        relay = true;
    }
}
