/*
 * Reclaims NV space (0x0A03) for a block of the given length before WriteNvStage writes it.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

public class SetDeviceNameLengthStage extends BaseStage {
    /**
     * Number of bytes to reclaim; as a short it fits in the two bytes sent.
     */
    protected final short length;

    public SetDeviceNameLengthStage(MmiDevice device, short length) {
        super(device);
        this.length = length;
        expectedId = 0x0A03;
    }

    @Override
    public void buildPacket() {
        // The payload is the length in little-endian order, so 0x0123 is sent as {0x23, 0x01}.
        // When relay is set, as in SetDeviceNameRelayLengthStage, the same packet goes out
        // wrapped.
        RacePacket packet = new RacePacket((byte) 0x5A, 0x0A03, new byte[]{(byte) length, (byte) (length >> 8)});
        sendPacket(relay ? wrapRelay(packet) : packet);
    }
}
