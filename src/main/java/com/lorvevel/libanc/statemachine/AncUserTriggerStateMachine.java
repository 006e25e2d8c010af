/*
 * Drives one ANC user-trigger run after StartAncUserTriggerStage has asked for the ANC status
 * (0x0901 module 5). CHECK_ANC: the status reply (status at byte 8, filter at 9) starts the
 * measurement, 0x0E13 [mode 2, 0], on the agent and, when the controller needs the partner,
 * on the partner through the relay. MEASURING: each bud answers with a 0x0E13 indication (0x5D)
 * [status][mode 2][level int32 LE]; a non-zero status ends the run with status 1. With every
 * needed bud measured, AncUserTriggerLib picks the filter and computes each bud's offset and
 * coefficients; the result goes to onResult. With useSavedState the last result is reported again
 * without measuring.
 */
package com.lorvevel.libanc.statemachine;

import com.lorvevel.libanc.AncController;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

import ancutil.AncUserTriggerLib;

public class AncUserTriggerStateMachine {
    enum State { CHECK_ANC, MEASURING, DONE, STOPPED }

    private static AncUserTriggerSettings savedSettings;

    private final String name;
    private final AncController controller;
    private final boolean notifyResult;
    private final AncUserTriggerListener listener;
    private State state = State.CHECK_ANC;
    private Integer agentLevel;
    private Integer partnerLevel;

    public AncUserTriggerStateMachine(String name, AncController controller, boolean useSavedState, boolean notifyResult,
                                      AncUserTriggerListener listener) {
        this.name = name;
        this.controller = controller;
        this.notifyResult = notifyResult;
        this.listener = listener;
        if (useSavedState && savedSettings != null) {
            state = State.DONE;
            listener.onResult(savedSettings);
        }
    }

    public synchronized void handleResponse(boolean isRelay, byte[] packet) {
        if (packet.length < 9) {
            return;
        }
        int commandId = (packet[4] & 0xFF) | (packet[5] & 0xFF) << 8;
        if (state == State.CHECK_ANC && !isRelay && commandId == 0x0901 && packet[1] == 0x5B) {
            listener.onMessage(name + ": ANC status " + packet[8] + ", filter " + packet[9] + ", measuring");
            state = State.MEASURING;
            RacePacket start = new RacePacket((byte) 0x5A, 0x0E13, new byte[]{2, 0});
            controller.sendPacket(start);
            if (controller.needsPartner()) {
                controller.sendPacket(controller.toRelayPacket(new RacePacket((byte) 0x5A, 0x0E13, new byte[]{2, 0})));
            }
        } else if (state == State.MEASURING && commandId == 0x0E13 && packet[1] == 0x5D && packet[7] == 2) {
            if (packet[6] != 0) {
                finish(failed(packet[6]));
                return;
            }
            if (packet.length < 12) {
                return;
            }
            int level = (packet[8] & 0xFF) | (packet[9] & 0xFF) << 8 | (packet[10] & 0xFF) << 16 | packet[11] << 24;
            if (isRelay) {
                partnerLevel = level;
            } else {
                agentLevel = level;
            }
            listener.onMessage(name + ": " + (isRelay ? "partner" : "agent") + " level " + level);
            if (agentLevel != null && (partnerLevel != null || !controller.needsPartner())) {
                finish(compute());
            }
        }
    }

    public synchronized void stop() {
        state = State.STOPPED;
    }

    private AncUserTriggerSettings compute() {
        int partner = partnerLevel == null ? agentLevel : partnerLevel;
        // leftFirst: the agent is the right bud.
        int left = com.lorvevel.libanc.stage.AncStage.leftFirst ? partner : agentLevel;
        int right = com.lorvevel.libanc.stage.AncStage.leftFirst ? agentLevel : partner;
        AncUserTriggerSettings settings = new AncUserTriggerSettings();
        settings.setStatus(0);
        settings.setFilter(AncUserTriggerLib.selectFilter(Math.min(left, right)));
        settings.setLeftAncOffset(AncUserTriggerLib.offset(left));
        settings.setRightAncOffset(AncUserTriggerLib.offset(right));
        settings.setLeftAncData(AncUserTriggerLib.coefficients(settings.getFilter(), left));
        settings.setRightAncData(AncUserTriggerLib.coefficients(settings.getFilter(), right));
        savedSettings = settings;
        return settings;
    }

    private static AncUserTriggerSettings failed(byte status) {
        AncUserTriggerSettings settings = new AncUserTriggerSettings();
        settings.setStatus(1);
        settings.setFilter(AncUserTriggerLib.OFF_FILTER);
        return settings;
    }

    private void finish(AncUserTriggerSettings settings) {
        state = State.DONE;
        if (!notifyResult) {
            listener.onMessage(name + ": done, status " + settings.getStatus());
        }
        listener.onResult(settings);
    }
}
