/*
 * Sets the ANC filter with 0x0E06: one byte (the off filter, 0) turns ANC off (sub-command 0x0B),
 * a filter and a mode turn it on with that filter (sub-command 0x0A). The reply echoes the
 * sub-command after its status; notifyPassthruFilter hears the filter now in force.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

public class ByteParamStage extends BaseStage {
    private final byte filter;
    private final byte[] payload;

    public ByteParamStage(MmiDevice device, byte filter) {
        super(device);
        this.filter = filter;
        payload = new byte[]{0, 0x0B};
        expectedId = 0x0E06;
    }

    public ByteParamStage(MmiDevice device, byte filter, byte mode) {
        super(device);
        this.filter = filter;
        payload = new byte[]{0, 0x0A, filter, mode};
        expectedId = 0x0E06;
    }

    @Override
    public void buildPacket() {
        sendPacket(new RacePacket((byte) 0x5A, expectedId, payload));
    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {
        if (resp.length < 8 || resp[7] != payload[1]) {
            return;
        }
        packetMap.get(stageName).setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
        if (status == 0) {
            listener.notifyPassthruFilter(filter);
        }
    }
}
