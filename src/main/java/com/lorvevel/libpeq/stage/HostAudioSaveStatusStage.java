/*
 * Builds the command 0x09fd request, whose payload is a single zero byte followed by the default
 * data held in PeqStore. No response handler is overridden here, so replies are handled by the
 * base class.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HostAudioSaveStatusStage extends PeqStageBase {

    public HostAudioSaveStatusStage(LorvevelPeqMgr mgr) {
        super(mgr);
        tag = "PeqStageHostAudioSaveStatus";
        cmdId = 0x09fd;
        responseId = 0x5b;
    }

    @Override
    protected RacePacket buildPacket() {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        bytes.write(0x00);

        try {
            // ByteArrayOutputStream.write(byte[]) declares IOException but does not throw it for
            // an in-memory stream, so the catch only logs.
            bytes.write(PeqStore.getDefaultData());
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] data = bytes.toByteArray();

        return new RacePacket((byte)0x5a, cmdId, data);
    }

}
