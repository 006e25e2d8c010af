/*
 * Reads one module's status with 0x0901 (module id LE); the reply holds the module id, a status
 * byte (0 = read) and the module's value, which onValue gets.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

abstract class ModuleStatusStage extends BaseStage {
    private final short moduleId;

    ModuleStatusStage(MmiDevice device, int moduleId) {
        super(device);
        this.moduleId = (short) moduleId;
        expectedId = 0x0901;
    }

    abstract void onValue(byte value);

    @Override
    public void buildPacket() {
        sendPacket(new RacePacket((byte) 0x5A, expectedId, new byte[]{(byte) moduleId, (byte) (moduleId >> 8)}));
    }

    @Override
    public void handleResponse(int cmdId, byte[] resp, byte status, int packetType) {
        if (resp.length < 10 || ((resp[6] & 0xFF) | (resp[7] & 0xFF) << 8) != moduleId) {
            return;
        }
        packetMap.get(stageName).setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
        if (status == 0) {
            done = true;
            this.status = 0;
            onValue(resp[9]);
        }
    }
}
