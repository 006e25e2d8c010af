/*
 * Sends the start request for this stage: a length byte followed by the payload given to the
 * constructor. It has no response parsing of its own. The packet is queued for sending and also
 * stored under the stage name.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.stage.FotaStage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FotaStartStage extends FotaStage {

    private byte[] payload;

    public FotaStartStage(FotaManager controller, byte[] payload) {
        super(controller);
        stageName = "00_FotaStart";
        expectedCmdId = 7176;
        respType = 93;
        this.payload = payload;
    }


    @Override
    public void sendRequest() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The length is cast to a single byte, so a payload of more than 255 bytes wraps. For
        // example, 300 bytes gives a length byte of 44.
        byte arrayLen = (byte) payload.length;
        baos.write(arrayLen);
        try {
            baos.write(payload);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        RacePacket packet = new RacePacket((byte) 90, 7176);
        packet.setPayload(data);
        onCmdSent(packet);
    }

    @Override
    protected void onCmdSent(RacePacket packet) {
        // Queuing hands the packet on for sending, and storing it under stageName lets response
        // handling look it up later by the same key.
        cmdQueue.offer(packet);
        cmdPackets.put(stageName, packet);
    }
}
