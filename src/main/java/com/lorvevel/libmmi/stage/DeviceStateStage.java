/*
 * Sends command 0x0E13 with a two-byte payload of type and enabled, after raising the manager's
 * timeout to 10 seconds. When a matching response arrives, it reports three bytes built from it. A
 * response counts only if its command id is 0x0E13, its type is 0x5D, it is exactly 21 bytes long
 * and byte 7 is zero.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

public class DeviceStateStage extends MmiStage {

    private int timeoutMs = 10_000;
    /**
     * type is set to 0 by the constructor. Being protected, it can be changed by a subclass before
     * sendRequest copies it into the payload.
     */
    protected byte type, enabled;
    byte[] payload = new byte[2];

    public DeviceStateStage(MmiManager manager, boolean toEnable) {
        super(manager);
        raceCommandId = 0x0E13;
        expectedCode = 0x5D;

        type = 0;
        enabled = (byte) (toEnable ? 1 : 0);
    }

    @Override
    public void sendRequest() {
        payload[0] = type;
        payload[1] = enabled;

        RacePacket packet = new RacePacket((byte) 0x5a, raceCommandId, payload);
        // The timeout is raised before the packet is queued, so the wait for this reply uses 10000
        // ms.
        manager.setTimeoutMs(timeoutMs);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        logger.d(tag, "resp status: " + status);


        if (commandId != 0x0E13) {
            return;
        }

        // The type parameter hides the field of the same name, so this check looks at the response
        // type, not the request type.
        if (type != 0x5D) {
            return;
        }

        manager.setTimeoutMs(MmiManager.DEFAULT_TIMEOUT_MS);

        if(response.length!=21)
            return;

        byte statusCode = response[7];

        if(statusCode!=0)
            return;

        // The three bytes are a constant 0x01 followed by response bytes 19 and 20.
        byte[] bdAddr = new byte[3];

        bdAddr[0] = 0x01;
        bdAddr[1] = response[19];
        bdAddr[2] = response[20];

        listenerManager.notifyPacketReceived(statusCode , (byte)0x00, bdAddr , null);
        packetMap.get(tag).setStatus(PacketStatusEnum.Success);
        success = true;
        resultCode = 0;
        // The default timeout is restored once a matching response arrives, whatever its status.
        manager.setTimeoutMs(MmiManager.DEFAULT_TIMEOUT_MS);
    }
}
