/*
 * Requests extended UI data, then decodes a fixed 26-byte reply into five numeric fields of a
 * UiExtData. The result is stored in PeqStore and, unless notification is turned off, passed to
 * the callback. Replies longer than 26 bytes are ignored without being counted. Shorter replies
 * count toward giving up after the fourth, and parse errors are only logged.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.model.UiExtData;

import java.util.Arrays;

import util.ByteUtils;

public class LoadUiExtDataStage extends PeqStageBase {

    private byte[] uiExtData;

    /**
     * When false, the callback is skipped on both success and give-up, but a decoded result is
     * still saved in PeqStore.
     */
    private boolean notifyEnabled = true;

    int retryCount = 0;

    public LoadUiExtDataStage(LorvevelPeqMgr mgr, byte[] data) {
        super(mgr);
        tag = "PeqStageLoadUiExtData";
        uiExtData = data;
        cmdId = 0x0a00;
        responseId = 0x5b;
    }

    public LoadUiExtDataStage(LorvevelPeqMgr mgr, byte[] data, boolean notifyEnabled) {
        super(mgr);
        tag = "PeqStageLoadUiExtData";
        uiExtData = data;
        this.notifyEnabled = notifyEnabled;
        cmdId = 0x0a00;
        responseId = 0x5b;
    }

    @Override
    protected RacePacket buildPacket() {
        return buildUiPacket(uiExtData);
    }

    @Override
    protected void handleResponse(int cmdId, byte[] packet, byte state, int packetLength) {
        try {
            logger.d(tag, "rx packet: " + ByteUtils.toHex(packet));

            // Only a reply of exactly 26 bytes is decoded; a longer reply leaves retryCount
            // untouched, so it never leads to completion.
            if (packet.length > 26) {
                logger.d(tag, "packet length > 26");
                return;
            }

            if (packet.length < 26) {
                logger.d(tag, "packet length < 26");
                retryCount++;
                logger.d(tag, "mRetryCount = " + retryCount);

                if (retryCount > 3) {
                    logger.d(tag, "mRetryCount > 3, skip");

                    // On give-up nothing is written to PeqStore; if notification is enabled, the
                    // callback receives null.
                    UiExtData uiExtData = null;

                    if (notifyEnabled) {
                        callback.onUiExtData(uiExtData);
                    }

                    completed = true;
                }

                return;
            }

            UiExtData uiExtData = new UiExtData();

            // Layout after the 8-byte header: three 4-byte ints at offsets 8, 12 and 16, a 2-byte
            // value at 20, and a 4-byte int at 22 that ends at 26.
            byte[] payloadA = Arrays.copyOfRange(packet, 8, 12);
            byte[] payloadB = Arrays.copyOfRange(packet, 12, 16);
            byte[] payloadC = Arrays.copyOfRange(packet, 16, 20);
            byte[] payloadD = Arrays.copyOfRange(packet, 20, 22);
            byte[] payloadE = Arrays.copyOfRange(packet, 22, 26);

            uiExtData.setValue1(ByteUtils.bytesToInt(payloadA));
            uiExtData.setValue2(ByteUtils.bytesToInt(payloadB));
            uiExtData.setValue3(ByteUtils.bytesToInt(payloadC));
            // The two bytes are passed with the later index first, the same order used for the
            // length fields read elsewhere as packet[7], packet[6].
            uiExtData.setShortValue(ByteUtils.bytesToShort(payloadD[1], payloadD[0]));
            // Integer division truncates, so a raw value of 12345 becomes 123.
            uiExtData.setScaledValue(ByteUtils.bytesToInt(payloadE) / 100);

            if (notifyEnabled) {
                callback.onUiExtData(uiExtData);
            }

            PeqStore.setUiExtData(uiExtData);

            completed = true;

        } catch (Exception e) {
            logger.e(e);
        }

    }
}
