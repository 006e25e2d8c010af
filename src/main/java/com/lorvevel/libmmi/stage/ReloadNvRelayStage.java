/*
 * Builds a request to reload one NV item by nvId and sends it as a relay packet. The inner packet
 * uses relayCommandId, while raceCommandId and responseType describe the outer relay frame that
 * toRelayPacket produces.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class ReloadNvRelayStage extends ReloadNvStage
{
public ReloadNvRelayStage(MmiManager manager, short nvId)
{
    super(manager, nvId);
    tag = "MmiStageReloadNvRelay";
    this.nvId = nvId;
    raceCommandId = 3329;
    expectedCode = 0x5d;

    relayCommandId = 2569;
    relayResponseType = 0x5B;
    relay = true;
}


@Override
    public void sendRequest() {
        byte[] _payload = ByteUtils.shortToBytes(nvId);
        RacePacket p = new RacePacket((byte) 90, relayCommandId, _payload);
        p = toRelayPacket(p);

        packetQueue.offer(p);
        packetMap.put(tag, p);
    }
}
