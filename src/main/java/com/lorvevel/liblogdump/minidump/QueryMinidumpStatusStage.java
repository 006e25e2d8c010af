/*
 * Fetches a single NV key, rejects replies that echo a different key id or claim more parameter
 * bytes than arrived, and otherwise hands the parameter bytes to DumpManager.setParams. It also
 * passes bit 3 of the first parameter byte to setMinidumpFlag. Every failure marks the packet as
 * an error and logs it through the DumpManager.
 */
package com.lorvevel.liblogdump.minidump;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogdump.DumpManager;
import com.lorvevel.liblogdump.stage.BaseDumpStage;

import util.ByteUtils;

public class QueryMinidumpStatusStage extends BaseDumpStage {
    String tag = "StageQueryMinidumpStatus";

    /**
     * Holds the constructor's DumpManager for the setParams call.
     */
    private DumpManager controller3;
    /**
     * Key id sent as two bytes and expected back unchanged in the reply.
     */
    private int queryNvId = 0xF0C0;

    public QueryMinidumpStatusStage(DumpManager controller){
        super(controller);

        cmdId = 2572;
        respType = 91;

        controller3 = controller;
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
            // Id is rebuilt with payload[8] as high byte and payload[7] as low; any other id ends
            // the stage with respSuccess false and statusCode 1.
            int returnNvId = ByteUtils.toUnsignedShort(high, low);
            if (queryNvId != returnNvId) {
                logger.d(tag, "NV Id does not match. queryNvId=" + queryNvId + " returnNvId=" + returnNvId);
                respSuccess = false;
                statusCode = 1;

                packet.setStatus(PacketStatusEnum.Error);
                dumper.logError(tag, "NV Id does not match. queryNvId=" + queryNvId + " returnNvId=" + returnNvId);
                return;
            }

            int paramsLength = ByteUtils.toUnsignedShort(payload[10], payload[9]);
            // Length sits in payload[9..10] with payload[10] high and must fit after offset 11;
            // for a 15-byte payload 4 is accepted and 5 rejected.
            if (paramsLength < 0 || paramsLength > payload.length - 11) {
                packet.setStatus(PacketStatusEnum.Error);
                dumper.logError(tag, "invalid params length: " + paramsLength);
                return;
            }

            packet.setStatus(PacketStatusEnum.Success);

            // sync nvkey data
            byte[] params = new byte[paramsLength];
            System.arraycopy(payload, 11, params, 0, params.length);
            controller3.setParams(params);

            // The flag is bit 3 of payload[11]: 0x0C yields 1 and 0x04 yields 0.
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
