/*
 * Requests module 2 with command 0x0901 and forwards a list of two-byte entries. The response
 * holds the module id at offsets 6–7, a zero flag at offset 8, a count at offset 9 and count×2
 * bytes starting at offset 10. The length checks keep the copy inside the array.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.MmiManager;

import util.ByteUtils;

public class QueryVpLanguageStage extends MmiStage {

    final short moduleId = 2;

    public QueryVpLanguageStage(MmiManager manager) {
        super(manager);
        raceCommandId = 0x0901;
        expectedCode = 0x5B;
    }

    @Override
    public void sendRequest() {
        byte[] data = ByteUtils.toBytes(moduleId);
        RacePacket packet = new RacePacket((byte) 0x5A, raceCommandId, data);
        packetQueue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public void onResponse(int commandId, byte[] response, byte status, int type) {
        logger.d(tag, "MmiStageQueryVPLanguage resp packet: " + ByteUtils.toHexString(response));

        if (commandId != this.raceCommandId) {
            return;
        }

        if (response.length < 9) {
            return;
        }

        short respModuleId = ByteUtils.bytesToShort(response[7], response[6]);
        logger.d(tag, "module id = " + respModuleId);
        if (respModuleId != moduleId) {
            return;
        }

        byte indication = response[8];
        if (indication != 0) {
            return;
        }

        // Ensures offset 9 exists before the count is read from it.
        if (response.length < 10) {
            return;
        }

        byte quantity = response[9];
        // A negative count, from a byte above 127, is rejected. For example, a count of 3 needs at
        // least 16 bytes and copies bytes 10–15.
        if (quantity < 0 || response.length < 10 + quantity * 2) {
            return;
        }
        byte[] array = new byte[quantity*2];
        System.arraycopy(response, 10, array, 0, array.length);
        RacePacket packet = packetMap.get(tag);
        // The packet is marked from the status, but the list is sent to the listener in either
        // case.
        packet.setStatus(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);

        listenerManager.notifyNameListReceived(array);
    }
}
