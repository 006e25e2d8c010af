/*
 * Pairs an optional cancel action with an optional listener for the cancellation Reason; either
 * may be null, and the matching method then does nothing.
 */
package app.listeners;

import com.qualcomm.qti.gaiaclient.core.data.Reason;

public class CancelHandle {
    private final Runnable action;
    private final ReasonListener listener;

    public CancelHandle(Runnable action, ReasonListener listener) {
        this.action = action;
        this.listener = listener;
    }

    public final void notifyCancelled(Reason reason) {
        if (this.listener != null) {
            this.listener.onCancelled(reason);
        }
    }

    /**
     * Runs the action on the calling thread.
     */
    public final void execute() {
        if (this.action != null) {
            this.action.run();
        }
    }

    public interface ReasonListener {
        void onCancelled(Reason reason);
    }
}
