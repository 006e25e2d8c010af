/*
 * One gesture and the action assigned to it.
 */
package com.lorvevel.sdk.api.message;

/**
 * Both ids are fixed at construction and have no setters, so changing an assignment means making a
 * new object.
 */
public class LorvevelGestureSettings {
    private int gestureId;
    private int actionId;

    public LorvevelGestureSettings(int gestureId, int actionId) {
        this.gestureId = gestureId;
        this.actionId = actionId;
    }

    public int getGestureId() {
        return gestureId;
    }

    public int getActionId() {
        return actionId;
    }
}
