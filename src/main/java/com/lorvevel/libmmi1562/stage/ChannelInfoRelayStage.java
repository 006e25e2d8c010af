/*
 * Builds a four-byte payload from 0xf2ea and 100 and sends it under command id 0x0a00 inside a
 * relay wrapper, expecting reply id 0x0d01. Response handling is inherited from RelayStage.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.MmiDevice;

import util.ByteUtils;

public class ChannelInfoRelayStage extends ChannelInfoStage {
    public ChannelInfoRelayStage(MmiDevice device) {
        super(device);
        expectedId = 0x0d01;
        packetType = 0x5d;
        relayId = 0x0a00;
        relayType = 0x5b;
        relay = true;
    }

    @Override
    public void buildPacket() {
        byte[] addr = ByteUtils.toBytes((short)0xf2ea);
        byte[] maxSize = ByteUtils.toBytes((short)100);

        // Layout is the two bytes of 0xf2ea followed by the two bytes of 100, each in the order
        // ByteUtils.toBytes returns them.
        byte[] payload = new byte[4];
        payload[0] = addr[0];
        payload[1] = addr[1];
        payload[2] = maxSize[0];
        payload[3] = maxSize[1];

        RacePacket rp = new RacePacket((byte)0x5a, relayId, payload);
        rp = wrapRelay(rp);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }
}
