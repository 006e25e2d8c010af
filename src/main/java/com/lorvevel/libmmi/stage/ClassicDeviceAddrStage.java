/*
 * Reads the classic device address from the device. send issues command 2560 with a fixed seed and
 * a requested length of 100. onResponse takes the address bytes from the reply and reports them to
 * the listener as hex joined by colons. The relay flag is false here and decides whether the
 * result is tagged agent or partner, which lets a relay subclass reuse onResponse unchanged.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.MmiManager;

import java.util.Arrays;

import util.ByteUtils;

public class ClassicDeviceAddrStage extends MmiStage
{
    /**
     * Fixed key sent as the first two payload bytes; it is protected so the relay subclass builds
     * the same payload.
     */
    protected short addrSeed = 13824;

    public ClassicDeviceAddrStage(MmiManager manager) {
        super(manager);

        this.raceCommandId = 2560;
        this.expectedCode = 0x5b;
    }

    @Override
    public void sendRequest() {
        byte[] seedBytes = ByteUtils.shortToBytes(addrSeed);
        byte[] lenBytes = ByteUtils.shortToBytes((short) 100);
        // The payload is four bytes: the two seed bytes, then the two bytes of the length 100,
        // each in shortToBytes order.
        byte[] payload = {seedBytes[0], seedBytes[1], lenBytes[0], lenBytes[1]};

        RacePacket p = new RacePacket((byte) 90, 2560,  payload);

        packetQueue.offer(p);
        packetMap.put(tag, p);
    }

    @Override
    public void onResponse(int cmdId, byte[] bytes, byte status, int notificationReason) {
        logger.d(tag, "GetClassicDeviceAddr "+ (relay?"Relay":"")+" resp packet: " + ByteUtils.bytesToHex(bytes));

        int respCmdId = cmdId;
        if (respCmdId != 2560) return;
        // A reply shorter than 8 bytes has no length field, so it is ignored and the packet status
        // is left as it was.
        if (bytes.length < 8) return;

        RacePacket p = packetMap.get(tag);
        short len = ByteUtils.bytesToShort(bytes[7], bytes[6]);
        logger.d(tag, "GetClassicDeviceAddr "+ (relay?"Relay":"")+" resp length: " + len);
        if (len < 0) return;
        // A zero length means no address came back, so the packet is marked NotSend and the
        // listener is not called.
        if (len != 0) {
            String addr = ByteUtils.bytesToHex(Arrays.copyOfRange(bytes, 8, 8+len)).replace(' ', ':');
            listenerManager.notifyStateChanged(relay?AgentPartnerEnum.PARTNER.getId():AgentPartnerEnum.AGENT.getId(), true, addr);
            p.setPacketStatus(PacketStatusEnum.Success);
            resultCode = 0;
        } else {
            p.setPacketStatus(PacketStatusEnum.NotSend);
        }
    }
}
