/*
 * Stand-in for the GAIA client library (com.qualcomm.qti, not served). The library's parts here:
 * PublicationManager (publications to the app's listeners on the main thread), RequestManager and
 * the requests (connect, disconnect, upload, confirmation, stop), TransportManager (the RFCOMM link
 * and its GAIA frames, see GaiaFrame), GaiaManager (hands frames to this upgrader), a
 * ReconnectionManager, a TaskManager and an adapter-state receiver. QtilManager (device-feature
 * plugins) is a plain stand-in: the app uses none of them.
 *
 * This upgrader runs the device upgrade protocol carried in GAIA upgrade-control commands and
 * upgrade notifications, each message opcode | length (2, BE) | data:
 *   host: upgrade connect, then SYNC_REQ 0x13 (image id) -> device SYNC_CFM 0x14 (resume point)
 *   host: START_REQ 0x01 -> device START_CFM 0x02 (status; 0x21 = battery low asks a confirmation)
 *   host: START_DATA_REQ 0x15 -> device DATA_BYTES_REQ 0x03 (bytes u32, offset u32), repeated
 *   host: DATA 0x04 (last flag, bytes) in chunks, progress published per chunk
 *   host: IS_VALIDATION_DONE_REQ 0x16 -> device VALIDATION_DONE_CFM 0x17 (retry after delay ms)
 *         or TRANSFER_COMPLETE_IND 0x0B (confirmation) -> host TRANSFER_COMPLETE_RES 0x0C (0 go, 1 abort)
 *   the device reboots into the new image and drops the link; once the ReconnectionManager has the
 *   link back, resume() syncs again and the device answers resume point POST_REBOOT (3):
 *   device COMMIT_REQ 0x0F (confirmation) -> host COMMIT_CFM 0x10 -> device COMPLETE_IND 0x12 (end)
 *   device ERROR_WARN_IND 0x11 (code u16) -> host ERROR_WARN_RES 0x1F, an error is published
 *   host ABORT_REQ 0x07 -> device ABORT_CFM 0x08 (end)
 */
package com.qualcomm.qti.gaiaclient.core.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qualcomm.qti.gaiaclient.core.bluetooth.GaiaFrame;
import com.qualcomm.qti.gaiaclient.core.bluetooth.TransportManager;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.StopUpgradeRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.UploadRequest;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeErrorStatus;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;
import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import upgrade.UpgradeError;
import upgrade.UpgradeProgress;
import upgrade.UploadOptions;

public class Upgrader {
    public static final int START_REQ = 0x01, START_CFM = 0x02, DATA_BYTES_REQ = 0x03, DATA = 0x04,
            ABORT_REQ = 0x07, ABORT_CFM = 0x08, TRANSFER_COMPLETE_IND = 0x0B, TRANSFER_COMPLETE_RES = 0x0C,
            COMMIT_REQ = 0x0F, COMMIT_CFM = 0x10, ERROR_WARN_IND = 0x11, COMPLETE_IND = 0x12,
            SYNC_REQ = 0x13, SYNC_CFM = 0x14, START_DATA_REQ = 0x15, IS_VALIDATION_DONE_REQ = 0x16,
            VALIDATION_DONE_CFM = 0x17, ERROR_WARN_RES = 0x1F;
    public static final int STATUS_BATTERY_LOW = 0x21;
    public static final int RESUME_POST_REBOOT = 3;
    /** Image bytes per DATA message: what fits a frame after the message header and flag. */
    public static final int CHUNK_SIZE = GaiaFrame.MAX_PAYLOAD - 4;

    private final PublicationManager publications;
    private final Handler main = new Handler(Looper.getMainLooper());
    private byte[] image;
    private int version = 2;
    private UploadRequest upload;
    private StopUpgradeRequest stop;
    private int resumePoint;

    public Upgrader(PublicationManager publications) {
        this.publications = publications;
    }

    /** False when there is no link to send on. */
    public synchronized boolean start(byte[] image, int gaiaVersion, UploadRequest upload) {
        this.image = image;
        this.version = gaiaVersion;
        this.upload = upload;
        publications.publishChunkSize(ChunkSizeType.DEFAULT, CHUNK_SIZE);
        publications.publishProgress(UpgradeProgress.state(UpgradeState.INITIALISATION));
        return send(GaiaFrame.connect(version), new byte[0]);
    }

    /** Reads the image the options point at and starts with it, as an UploadRequest with no listener. */
    public void start(Context context, UploadOptions options) {
        new UploadRequest(options, null).run(context);
    }

    public synchronized boolean confirm(UpgradeConfirmation confirmation, ConfirmationOptions option) {
        boolean go = option != ConfirmationOptions.ABORT;
        switch (confirmation) {
            case BATTERY_LOW_ON_DEVICE:
            case IN_PROGRESS:
                return go ? control(START_REQ) : control(ABORT_REQ);
            case TRANSFER_COMPLETE:
                if (!control(TRANSFER_COMPLETE_RES, go ? 0 : 1)) return false;
                if (go) publications.publishProgress(UpgradeProgress.state(UpgradeState.REBOOT));
                return true;
            case COMMIT:
                if (!control(COMMIT_CFM, go ? 0 : 1)) return false;
                if (go) publications.publishProgress(UpgradeProgress.state(UpgradeState.COMMIT));
                return true;
            default:
                return false;
        }
    }

    /** The link is back after a drop: an upgrade under way syncs again with the device. */
    public synchronized void resume() {
        if (image != null) send(GaiaFrame.connect(version), new byte[0]);
    }

    public synchronized boolean abort(StopUpgradeRequest request) {
        stop = request;
        return control(ABORT_REQ);
    }

    public synchronized void reset() {
        image = null;
        upload = null;
        stop = null;
    }

    public synchronized void onFrame(byte[] frame) {
        int command = GaiaFrame.commandOf(frame);
        byte[] payload = GaiaFrame.payloadOf(frame);
        if (command == GaiaFrame.acknowledgement(version, GaiaFrame.connect(version))) {
            if (payload.length > 0 && payload[0] != 0) fail(payload[0]);
            else if (image != null) control(SYNC_REQ, imageId());
        } else if (command == GaiaFrame.acknowledgement(version, GaiaFrame.control(version))) {
            if (payload.length > 0 && payload[0] != 0) fail(payload[0]);
        } else if (command == GaiaFrame.notification(version) && payload.length >= 3) {
            onMessage(payload[0] & 0xFF, Arrays.copyOfRange(payload, 3, payload.length));
        }
    }

    private void onMessage(int opcode, byte[] data) {
        switch (opcode) {
            case SYNC_CFM:
                resumePoint = data.length > 0 ? data[0] : 0;
                control(START_REQ);
                break;
            case START_CFM:
                if (data.length > 0 && data[0] == STATUS_BATTERY_LOW) {
                    publications.publishProgress(UpgradeProgress.confirmation(UpgradeConfirmation.BATTERY_LOW_ON_DEVICE,
                            ConfirmationOptions.CONFIRM, ConfirmationOptions.ABORT));
                } else if (data.length > 0 && data[0] != 0) {
                    fail(data[0]);
                } else if (resumePoint != RESUME_POST_REBOOT) {
                    publications.publishProgress(UpgradeProgress.state(UpgradeState.UPLOAD));
                    control(START_DATA_REQ);
                }
                break;
            case DATA_BYTES_REQ:
                sendData(u32(data, 0), u32(data, 4));
                break;
            case VALIDATION_DONE_CFM:
                main.postDelayed(() -> control(IS_VALIDATION_DONE_REQ), data.length >= 2 ? u16(data, 0) : 0);
                break;
            case TRANSFER_COMPLETE_IND:
                publications.publishProgress(UpgradeProgress.confirmation(UpgradeConfirmation.TRANSFER_COMPLETE,
                        ConfirmationOptions.CONFIRM, ConfirmationOptions.INTERACTIVE_COMMIT, ConfirmationOptions.ABORT));
                break;
            case COMMIT_REQ:
                publications.publishProgress(UpgradeProgress.confirmation(UpgradeConfirmation.COMMIT,
                        ConfirmationOptions.CONFIRM, ConfirmationOptions.ABORT));
                break;
            case COMPLETE_IND:
                publications.publishProgress(UpgradeProgress.end());
                if (upload != null) upload.complete();
                send(GaiaFrame.disconnect(version), new byte[0]);
                reset();
                break;
            case ERROR_WARN_IND:
                control(ERROR_WARN_RES, data);
                publications.publishError(new UpgradeError(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR, u16(data, 0)));
                break;
            case ABORT_CFM:
                // The aborted upgrade ends too: the app's END handling reports it as aborted.
                publications.publishProgress(UpgradeProgress.end());
                if (stop != null) stop.aborted();
                reset();
                break;
            default:
                break;
        }
    }

    /** Sends count bytes from offset in chunks, then asks for validation after the image's end. */
    private void sendData(int count, int offset) {
        if (image == null) return;
        int end = Math.min(image.length, offset + count);
        for (int at = offset; at < end; at += CHUNK_SIZE) {
            int to = Math.min(end, at + CHUNK_SIZE);
            byte[] message = new byte[1 + to - at];
            message[0] = (byte) (to == image.length ? 1 : 0);
            System.arraycopy(image, at, message, 1, to - at);
            if (!control(DATA, message)) return;
            publications.publishProgress(UpgradeProgress.progress(to * 100.0 / image.length));
        }
        if (end == image.length) {
            publications.publishProgress(UpgradeProgress.state(UpgradeState.VALIDATION));
            control(IS_VALIDATION_DONE_REQ);
        }
    }

    private void fail(int code) {
        publications.publishError(new UpgradeError(UpgradeErrorStatus.UPGRADE_PROCESS_ERROR, code & 0xFF));
    }

    private byte[] imageId() {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("MD5").digest(image), 4);
        } catch (NoSuchAlgorithmException e) {
            return new byte[4];
        }
    }

    private boolean control(int opcode, int value) {
        return control(opcode, new byte[]{(byte) value});
    }

    private boolean control(int opcode, byte... data) {
        byte[] message = new byte[3 + data.length];
        message[0] = (byte) opcode;
        message[1] = (byte) (data.length >> 8);
        message[2] = (byte) data.length;
        System.arraycopy(data, 0, message, 3, data.length);
        return send(GaiaFrame.control(version), message);
    }

    private boolean send(int command, byte[] payload) {
        TransportManager transport = TransportManager.current();
        return transport != null && transport.send(GaiaFrame.build(GaiaFrame.vendor(version), command, payload));
    }

    public static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
    }

    public static int u32(byte[] b, int i) {
        return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
    }
}
