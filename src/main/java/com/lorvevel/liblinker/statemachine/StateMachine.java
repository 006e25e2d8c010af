/*
 * A small message-driven state machine on its own HandlerThread. Messages are handled one at a
 * time by the current state; a state picks the next one with transitionTo, and after the message
 * the old state's exit() and the new state's enter() run, then the messages the old state deferred
 * go to the front of the queue, in the order they were deferred. Parent states are accepted by
 * addState but not used: every state here stands alone.
 */
package com.lorvevel.liblinker.statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.ArrayList;
import java.util.List;

public class StateMachine {
    protected LorvevelLogger logger = LorvevelLogger.getInstance();

    private final String name;
    private final List<State> states = new ArrayList<>();
    private final List<Message> deferred = new ArrayList<>();
    private State initialState;
    private volatile State currentState;
    private State destState;
    private HandlerThread thread;
    private Handler handler;

    protected StateMachine(String name) {
        this.name = name;
    }

    public void setLogger(LorvevelLogger logger) {
        this.logger = logger;
    }

    protected void addState(State state, State parent) {
        states.add(state);
    }

    protected void setInitialState(State state) {
        initialState = state;
    }

    /** Starts the thread and enters the initial state on it. */
    public void start() {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatch(msg);
            }
        };
        handler.post(() -> {
            currentState = initialState;
            currentState.enter();
        });
    }

    /** Quits the machine's thread once the messages already queued have been handled. */
    public void quit() {
        if (thread != null) {
            thread.quitSafely();
        }
    }

    /** Called when the machine stops; nothing here stops it, subclasses may still act on it. */
    protected void onHalting() {
    }

    private void dispatch(Message msg) {
        State state = currentState;
        if (state != null && !state.processMessage(msg)) {
            logger.d(name, "state = unhandled message " + msg.what + " in " + state.getName());
        }
        if (destState != null) {
            State next = destState;
            destState = null;
            state.exit();
            currentState = next;
            next.enter();
            for (int i = deferred.size() - 1; i >= 0; i--) {
                handler.sendMessageAtFrontOfQueue(deferred.get(i));
            }
            deferred.clear();
        }
    }

    protected final void transitionTo(State state) {
        destState = state;
    }

    /** Keeps a copy of the message for the next state; only valid while handling it. */
    protected final void deferMessage(Message msg) {
        Message copy = handler.obtainMessage();
        copy.copyFrom(msg);
        deferred.add(copy);
    }

    public final Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    public final void sendMessage(int what) {
        handler.sendMessage(obtainMessage(what));
    }

    public final void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public final State getCurrentState() {
        return currentState;
    }
}
