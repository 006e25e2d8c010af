/*
 * Sends command 0x0a01 carrying the new name as UTF-8 after the two-byte prefix 0x03, 0xf2, and
 * reports the reply status to the listener, tagged partner or agent by the relay flag. The
 * constructor rejects names over 30 encoded bytes. buildPacket hands queuing to sendPacket, which
 * the relay subclass overrides to wrap the same payload.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.MmiDevice;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

/**
 * MMI stage for setting new device name.
 * The stage can detect if input name is valid
 */
public class SetDeviceNameStage extends BaseStage {

    protected String deviceName;
    private byte[] nameBytes;

    public SetDeviceNameStage(@NonNull MmiDevice device, @NonNull String newName) throws Exception {
        super(device);
        this.deviceName = newName;
        nameBytes = newName.getBytes(StandardCharsets.UTF_8);
        // The limit counts UTF-8 bytes, not characters: ten three-byte characters make 30 bytes
        // and pass, while eleven throw.
        if (nameBytes == null || nameBytes.length > 30)
            throw new Exception("invalid device name");
        this.expectedId = 0x0a01;
        this.packetType = 0x5b;
    }

    @Override
    public void buildPacket() {
        byte[] prefix = new byte[2];
        prefix[0] = (byte)0x03;
        prefix[1] = (byte)0xf2;

        // concatenate
        byte[] payload = new byte[prefix.length + nameBytes.length];
        System.arraycopy(prefix, 0, payload, 0, prefix.length);
        System.arraycopy(nameBytes, 0, payload, prefix.length, nameBytes.length);

        sendPacket(payload);
    }

    @Override
    public void handleResponse(int rspId, byte[] resp, byte status, int packetType) {
        logger.d(stageName, (relay ? "Relay" : "") + " resp status: " + status);
        listener.notifyAiSet((relay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), status);
        RacePacket rp = packetMap.get(stageName);
        rp.setStatus(status == 0x00 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }

    protected void sendPacket(byte[] payload) {
        RacePacket rp = new RacePacket((byte) 0x5a, expectedId, payload);
        sendQueue.offer(rp);
        packetMap.put(stageName, rp);
    }
}
