/*
 * Share mode (a second phone listening along): the state the headset reports (its state byte) or
 * the result of setting it.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelShareModeInfo {
    public enum ShareModeState {
        STATE_OFF(0x00),
        STATE_ON(0x01),
        STATE_SET_SUCCESS(0x10),
        STATE_SET_FAIL(0x11);

        private final int value;

        ShareModeState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final ShareModeState state;

    public LorvevelShareModeInfo(ShareModeState state) {
        this.state = state;
    }

    /** The state byte the headset reports; a byte naming no state gives a null state. */
    public LorvevelShareModeInfo(byte state) {
        ShareModeState found = null;
        for (ShareModeState s : ShareModeState.values()) {
            if (s.getValue() == (state & 0xFF)) found = s;
        }
        this.state = found;
    }

    public ShareModeState getState() {
        return state;
    }
}
