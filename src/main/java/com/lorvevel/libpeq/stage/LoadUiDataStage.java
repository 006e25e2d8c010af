/*
 * Requests a block of UI data by passing the given bytes to buildUiPacket, then parses the reply
 * into a UiData and hands it to the callback. Short replies count as failures. After the fourth
 * one the stage reports null and completes, so callers must accept a null result.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.model.UiData;

import util.ByteUtils;

public class LoadUiDataStage extends PeqStageBase {

    private byte[] uiData;

    /**
     * Counts short replies; nothing shown resets it, so the count builds up over the stage's
     * lifetime.
     */
    int retryCount = 0;

    public LoadUiDataStage( LorvevelPeqMgr mgr, byte[] data) {
        super(mgr);
        tag = "PeqStageLoadUiData";
        uiData = data;
        cmdId = 0x0a00;
        responseId = 0x5b;
    }

    @Override
    protected RacePacket buildPacket() {
        return buildUiPacket(uiData);
    }

    @Override
    protected void handleResponse(int cmdId, byte[] packet, byte state, int packetLength) {
        logger.d(tag, "rx packet: " + ByteUtils.toHex(packet));

        try {

            // A reply under 21 bytes does not complete the stage; the fourth such reply, which
            // raises retryCount to 4, gives up with null.
            if (packet.length < 21) {

                logger.d(tag, "packet.length < 21");

                retryCount++;
                logger.d(tag, "mRetryCount = " + retryCount);

                if (retryCount > 3) {
                    logger.d(tag, "mRetryCount > 3, skip");
                    callback.onUiData(null);
                    completed = true;
                }

                return;
            }

            // UI data follows the 8-byte header
            int uiDataSize = packet.length - 8;

            // For a 21-byte reply this gives 13 payload bytes; everything after the header is
            // passed on, with no upper limit.
            byte[] payload = new byte[uiDataSize];
            System.arraycopy(packet, 8, payload, 0, payload.length);

            UiData uiData = new UiData(payload);

            logger.d(tag, uiData.describe());

            callback.onUiData(uiData);

            completed = true;

        } catch (Exception e) {
            // Any parse failure is only logged and leaves completed false, so the stage keeps
            // waiting.
            logger.e(e);
        }

    }
}
