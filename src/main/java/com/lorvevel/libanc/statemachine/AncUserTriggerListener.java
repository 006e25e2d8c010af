/*
 * Progress and result of an ANC user-trigger run, from AncUserTriggerStateMachine to its stage.
 */
package com.lorvevel.libanc.statemachine;

import com.lorvevel.libanc.model.AncUserTriggerSettings;

public interface AncUserTriggerListener {
    void onMessage(String message);

    void onResult(AncUserTriggerSettings settings);
}
