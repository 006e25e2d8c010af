/*
 * One state of a StateMachine: entered and left on transitions, handed each message while current.
 */
package com.lorvevel.liblinker.statemachine;

import android.os.Message;

public class State {
    public void enter() {
    }

    public void exit() {
    }

    /** @return true when the message was handled. */
    public boolean processMessage(Message msg) {
        return false;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
