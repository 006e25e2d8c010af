/*
 * Starts a user-triggered run that lasts over many replies. buildPacket queues one start request,
 * arms a 60-second timeout and creates a new state machine. Every later reply passes through
 * isExpectedResp into that state machine, not through onResponse. The state machine reports back
 * through the inner listener: messages go on to the stage listener as status, and the final
 * settings are passed on before the controller is told the stage is finished.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.AncController;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.statemachine.AncUserTriggerListener;
import com.lorvevel.libanc.statemachine.AncUserTriggerStateMachine;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import util.ByteUtils;

public class StartAncUserTriggerStage extends AncStage {
    private short value = (short) 0x5;
    private byte[] payload = new byte[2];
    private boolean useSavedState;
    private boolean notifyResult;
    private AncUserTriggerStateMachine stateMachine;
    private AncController controller;
    /**
     * Bridges the state machine to this stage's listener and controller. onResult is the only
     * place in this class that ends the stage.
     */
    private AncUserTriggerListener stateMachineListener = new AncUserTriggerListener() {
        @Override
        public void onMessage(String message) {
            logger.d(tag, message);
            StartAncUserTriggerStage.this.listener.onStatus(message);
        }

        @Override
        public void onResult(AncUserTriggerSettings settings) {
            logger.d(tag, String.format("onResultUpdate"));
            StartAncUserTriggerStage.this.listener.onSettingsUpdated(settings);
            controller.onStageFinished(tag);
        }
    };

    public StartAncUserTriggerStage(AncController controller, boolean useSavedState, boolean notifyResult) {
        super(controller);
        tag = "AncStageStartAncUserTrigger";
        commandId = 2305;
        expectedResponse = 91;
        this.useSavedState = useSavedState;
        this.notifyResult = notifyResult;
        this.controller = controller;
    }

    @Override
    public void buildPacket() {
        // This local array hides the payload field of the same name; the request is built only
        // from value.
        byte[] payload = ByteUtils.buildStartPayload(value);
        RacePacket packet = new RacePacket((byte) 90, commandId, payload);
        outgoingQueue.offer(packet);
        pendingPackets.put(tag, packet);
        timer.scheduleTimeout(60000);
        // The state machine exists only once buildPacket has run, so calling stopStateMachine
        // earlier dereferences a null field.
        stateMachine = new AncUserTriggerStateMachine("AncUserTriggerStateMachine", controller, useSavedState, notifyResult, stateMachineListener);
    }

    @Override
    public void onResponse(int commandId, byte[] params, byte status, int id) {
        logger.d(tag, "Not implement");
    }

    @Override
    public synchronized boolean isExpectedResp(int commandId, int type, byte[] params) {
        // Relay response
        if (commandId == 3329 && type == 93) {
            isRelay = true;
            if (params.length < 9) {
                return false;
            }
        } else {
            isRelay = false;
        }
        try {
            // Only relayed data is run through partner.PacketDecoder. Failures in decoding or in
            // the state machine are logged and never reach the caller.
            byte[] data = isRelay ? partner.PacketDecoder.decode(params) : params;
            stateMachine.handleResponse(isRelay, data);
        } catch (Exception e) {
            logger.e(tag, e.getMessage());
        }
        // Always false, so no reply is claimed as this stage's response; progress depends on the
        // state machine alone.
        return false;
    }

    public void stopStateMachine() {
        stateMachine.stop();
    }
}
