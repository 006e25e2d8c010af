/*
 * Reads one NV key from the device and checks that the reply is for the same key id. It then
 * copies the key's parameter bytes into the DumpManager with setParams and takes a minidump flag
 * from them. It differs from QueryMinidumpStatusStage only in the key id it asks for and in its
 * tag.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class QueryMinidumpStatus1562Stage extends BaseDumpStage {
    String tag = "StageQueryMinidumpStatus1562";

    /**
     * The same DumpManager the base class receives, kept here to call setParams.
     */
    private DumpManager controller2;
    /**
     * NV key id, sent as two bytes by ByteUtils.toBytes and compared with the id echoed in the
     * reply.
     */
    private int queryNvId = 0xF0C1;

    public QueryMinidumpStatus1562Stage(DumpManager controller){
        super(controller);

        cmdId = 2572;
        respType = 91;

        controller2 = controller;
        stopWhenFail = true;
    }

    @Override
    public void prepare(){
        byte[] payloadData = ByteUtils.toBytes((short)queryNvId);
        RacePacket trigger = buildPacket(payloadData);

        cmdQueue.offer(trigger);
        cmdPackets.put(tag, trigger);
    }

    @Override
    public void onResponse(int respType, byte[] payload, byte status, int len) {
        logger.d(tag, "StageQueryMinidumpStatus resp status: " + status);
        RacePacket packet = cmdPackets.get(tag);

        if (status == 0x00) {
            // check nvkey id is match or not
            byte low  = payload[7];
            byte high = payload[8];
            // The echoed id has its low byte at payload[7] and high byte at payload[8]; a mismatch
            // fails the stage with statusCode 1.
            int returnNvId = ByteUtils.toUnsignedShort(high, low);
            if (queryNvId != returnNvId) {
                logger.d(tag, "NV Id does not match. queryNvId=" + queryNvId + " returnNvId=" + returnNvId);
                respSuccess = false;
                statusCode = 1;

                packet.setStatus(PacketStatusEnum.Error);
                dumper.logError(tag, "NV Id does not match. queryNvId=" + queryNvId + " returnNvId=" + returnNvId);
                return;
            }

            // Parameter length is read the same way with payload[10] as the high byte, and the
            // bytes follow from payload[11]; with a 20-byte payload at most 9 fit, so 10 is
            // rejected.
            int paramsLength = ByteUtils.toUnsignedShort(payload[10], payload[9]);
            if (paramsLength < 0 || paramsLength > payload.length - 11) {
                packet.setStatus(PacketStatusEnum.Error);
                dumper.logError(tag, "invalid params length: " + paramsLength);
                return;
            }

            packet.setStatus(PacketStatusEnum.Success);

            // sync nvkey data
            byte[] params = new byte[paramsLength];
            System.arraycopy(payload, 11, params, 0, params.length);
            controller2.setParams(params);

            // Bit 3 of the first parameter byte becomes the flag: 0x08 gives 1, 0x07 gives 0; the
            // mask keeps the shift's sign extension out of the result.
            if (payload.length > 11) {
                byte param = (byte) (payload[11] >> 3 & 0x01);

                dumper.setMinidumpFlag(param);
            }

        } else {
            dumper.logError(tag, "status error: " + status);
            packet.setStatus(PacketStatusEnum.Error);
        }
    }
}
