package com.lorvevel.libfota1562.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/** Battery level request (0x0CD6); the payload picks the side. */
public class GetBatteryPacket extends RacePacket {
    public GetBatteryPacket(byte[] payload) {
        super((byte) 0x5A, 0x0CD6, payload);
    }
}
