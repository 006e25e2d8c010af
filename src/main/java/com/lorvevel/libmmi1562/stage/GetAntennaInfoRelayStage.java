/*
 * Wraps the 0x1700 antenna query for relay and expects reply id 0x0d01. It reuses the parent's
 * handler, which tags results with the partner id because relay is set.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

public class GetAntennaInfoRelayStage extends GetAntennaInfoStage
{
    public GetAntennaInfoRelayStage(MmiDevice device)
    {
        super(device);
        this.expectedId = 0x0d01;
        this.packetType = 0x5d;
        this.relayId = 0x1700;
        this.relayType = 0x5d;
        this.relay = true;
    }

    @Override
    public void buildPacket()
    {
        RacePacket rp = new RacePacket((byte)0x5a, 0x1700);
        rp = wrapRelay(rp);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }

}
