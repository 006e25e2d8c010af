/*
 * One gesture setting of a key map: the gesture (key position) and the action it triggers.
 */
package keymap;

public class KeyMapEntry {
    private int gestureId;
    private int actionId;

    public KeyMapEntry() {
    }

    public KeyMapEntry(int gestureId, int actionId) {
        this.gestureId = gestureId;
        this.actionId = actionId;
    }

    public int getGestureId() {
        return gestureId;
    }

    public void setGestureId(int gestureId) {
        this.gestureId = gestureId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }
}
