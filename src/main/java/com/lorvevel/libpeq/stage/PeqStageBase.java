/*
 * Base of the libpeq stages run by LorvevelPeqMgr. start builds the stage's packet (wrapped in a
 * 0x0D01 relay to the partner when relay is set), sends it through the manager and waits. onPacket
 * takes a reply that carries cmdId with type responseId (for a relay stage the inner reply of the
 * 0x0D01 indication) and hands it to handleResponse, which sets completed once the stage has what
 * it needs. By default a reply completes the stage when its status byte is 0.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libpeq.LorvevelPeqMgr;

import java.util.Arrays;

public abstract class PeqStageBase implements PeqStage {
    protected String tag = getClass().getSimpleName();
    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected LorvevelPeqMgr callback;
    protected int cmdId;
    protected int responseId = 0x5B;
    protected boolean relay;
    protected boolean completed;

    private RacePacket sentPacket;
    private boolean waitingResp;
    private int retryCount;

    public PeqStageBase(LorvevelPeqMgr mgr) {
        callback = mgr;
    }

    protected abstract RacePacket buildPacket();

    protected void handleResponse(int cmdId, byte[] packet, byte state, int packetLength) {
        completed = state == 0;
    }

    /** NV read of a UI data key: data holds the key id and the size to read. */
    protected RacePacket buildUiPacket(byte[] data) {
        return new RacePacket((byte) 0x5A, cmdId, data);
    }

    @Override
    public void start() {
        completed = false;
        RacePacket packet = buildPacket();
        sentPacket = relay ? callback.toRelayPacket(packet) : packet;
        send();
    }

    private void send() {
        waitingResp = true;
        callback.sendPacket(sentPacket);
    }

    @Override
    public void onPacket(int cmdId, byte[] data, int packetLength) {
        int type = data[1];
        if (relay) {
            if (cmdId != 0x0D01 || type != 0x5D || data.length < 14) {
                return;
            }
            data = Arrays.copyOfRange(data, 8, data.length);
            cmdId = (data[4] & 0xFF) | (data[5] & 0xFF) << 8;
            type = data[1];
        }
        if (cmdId != this.cmdId || type != (byte) responseId) {
            return;
        }
        handleResponse(cmdId, data, data.length > 6 ? data[6] : 0, data.length);
        waitingResp = !completed;
    }

    @Override
    public boolean isBusy() {
        return waitingResp && !completed;
    }

    @Override
    public void cancel() {
        waitingResp = false;
    }

    /** Sends the packet again, up to three times. */
    @Override
    public boolean doRetry() {
        if (retryCount >= 3) {
            return false;
        }
        retryCount++;
        send();
        return true;
    }

    @Override
    public String getSimpleName() {
        return tag;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isWaitingResp() {
        return waitingResp;
    }
}
