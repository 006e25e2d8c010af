/*
 * Builds a stop request. It starts with a fixed 0x07 byte and a target count, then writes each
 * target id followed by the shared mode byte. The built packet is kept so that getPacket can
 * return it after sendRequest.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;

public class StopStage extends FotaStage {
    private byte[] targets;
    private byte mode;
    /**
     * Null until sendRequest runs. Each later send replaces it.
     */
    RacePacket packet;
    public StopStage(FotaManager controller, byte[] targets, byte mode) {
        super(controller);
        stageName = "06_Stop";
        expectedCmdId = 7171;
        respType = 93;
        this.targets = targets;
        this.mode = mode;
        stageEnum = FotaStageEnum.Cancel;
    }

    @Override
    public void sendRequest() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write((byte)0x07);
        baos.write((byte)targets.length);
        // Every target gets the same mode. For example, targets {1, 2} with mode 3 give the
        // payload {7, 2, 1, 3, 2, 3}.
        for (int i = 0; i < targets.length; i++) {
            baos.write(targets[i]);
            baos.write(mode);
        }
        byte[] data = baos.toByteArray();
        packet = new RacePacket((byte) 90, 7171);
        packet.setPayload(data);
        onCmdSent(packet);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }

    public RacePacket getPacket(){
        return packet;
    }
}
