/*
 * Sends LE connection parameters for a peer address and address type. It accepts the reply only
 * when the reply reports a link whose address equals the one sent. It shares command id 3282 with
 * GetLeLinkStatusStage but sends a 15-byte payload.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.RaceFotaManager;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

import java.util.Arrays;
import java.util.Collections;

public class SetLeConnectionParamStage extends FotaStage {

    /**
     * Holds the 6-byte peer address. buildCommand copies its first six bytes, and handleResponse
     * compares the whole array against six reply bytes, so an array of any other length never
     * matches.
     */
    byte[] connectionParams;

    byte addressType;

    public SetLeConnectionParamStage(RaceFotaManager manager, byte[] connectionParams, byte addressType) {
        super(manager);
        name = "00_SetLeConnectionParam";
        commandId = 3282;
        commandGroup = 93;
        Collections.reverse(Arrays.asList(connectionParams));
        this.connectionParams = connectionParams;
        this.addressType = addressType;
        stage = FotaStageEnum.SetLeConnectionParam;
    }

    @Override
    public void handleResponse(int commandId, byte[] raw, byte status, int rawLen) {
        logger.d(name,"resp status: " + status);

        if (raw.length < 7) {
            return;
        }

        var packet = packets.get(name);

        if (status == 0) {
            var linkNum = raw[7];
            if (linkNum <= 0) {
                return;
            }

            var addressType = raw[8];
            var address = Arrays.copyOfRange(raw, 9, 15);

            // In this reply the type is at byte 8 and the address at bytes 9 to 14. On a mismatch
            // the method returns and leaves the packet status unchanged.
            if (!Arrays.equals(connectionParams, address)) {
                return;
            }

            packet.setStatus(PacketStatusEnum.Success);

        } else {
            packet.setStatus(PacketStatusEnum.NotSend);
        }
    }

    @Override
    public void buildCommand() {
        var minInterval = new byte[]{0x0c, 0x00};
        var maxInterval = new byte[]{0x0c, 0x00};
        var latency = new byte[]{0x00, 0x00};
        var supervisionTimeout = new byte[]{0x00, 0x02};

        // The layout is the type at 0 and the address at 1 to 6, then min interval, max interval,
        // latency and supervision timeout, two bytes each, at offsets 7, 9, 11 and 13. Read low
        // byte first, both intervals are 0x000C = 12 and the timeout is 0x0200 = 512.
        var data = new byte[15];
        data[0] = addressType;
        System.arraycopy(connectionParams, 0, data, 1, 6);
        System.arraycopy(minInterval, 0, data, 7, 2);
        System.arraycopy(maxInterval, 0, data, 9, 2);
        System.arraycopy(latency, 0, data, 11, 2);
        System.arraycopy(supervisionTimeout, 0, data, 13, 2);

        var packet = new RacePacket((byte) 90, commandId, data);
        queue.offer(packet);
        packets.put(name, packet);
    }
}
