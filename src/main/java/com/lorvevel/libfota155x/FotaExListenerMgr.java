/*
 * Keeps one process-wide registry of FotaExListener callbacks keyed by a caller-chosen tag, and
 * fans each event out to every registered listener. Registration and removal lock on the instance,
 * while the package-private notify methods iterate the concurrent map without locking, so
 * listeners can be added or removed while a broadcast runs without the loop failing or blocking.
 * Events that carry enums are flattened to their ordinals before delivery, and errors and
 * completion are also written to the logger.
 */
package com.lorvevel.libfota155x;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaErrorMessages;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class FotaExListenerMgr {
    private static final String TAG = "LorvevelFotaExListenerMgr";
    /**
     * Lazily created single instance shared by every caller in the process; lock guards its
     * creation.
     */
    private static FotaExListenerMgr instance;
    private static Object lock = new Object();
    LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Tag to listener; ConcurrentHashMap rejects null keys and values, so addListener's null check
     * keeps put from throwing.
     */
    private ConcurrentHashMap<String, FotaExListener> listeners = new ConcurrentHashMap();

    private FotaExListenerMgr() {
    }

    /**
     * Creation happens inside the lock so two threads racing on the first call cannot build two
     * managers; later calls take the lock briefly and return the same object.
     */
    public static FotaExListenerMgr getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new FotaExListenerMgr();
            }
        }

        return instance;
    }

    /**
     * A null tag or null listener is ignored silently and never reaches the map.
     */
    public void addListener(String tag, FotaExListener listener) {
        synchronized (this) {
            if (tag != null && listener != null) {
                if (this.listeners.containsKey(tag)) {
                    return;
                }

                this.logger.d("LorvevelFotaExListenerMgr", "addListener: tag = " + tag);
                this.listeners.put(tag, listener);
            }
        }
    }

    /**
     * Drops every registration, including those added by other callers, because the registry is
     * shared process-wide.
     */
    public void clearListeners() {
        synchronized (this) {
            this.listeners.clear();
            this.logger.d("LorvevelFotaExListenerMgr", "ListenerMap: cleared");
        }
    }

    void notifyRoleReceived(boolean right) {
        // The map's iterator is weakly consistent: a listener removed during the loop may or may
        // not still be called, one added mid-loop may be missed, and delivery order is
        // unspecified.
        Iterator iterator = this.listeners.values().iterator();

        while (iterator.hasNext()) {
            FotaExListener listener = (FotaExListener) iterator.next();
            if (listener != null) {
                listener.onRoleReceived(right);
            }
        }

    }

    void notifyStarted() {
        Iterator iterator = this.listeners.values().iterator();

        while (iterator.hasNext()) {
            FotaExListener listener = (FotaExListener) iterator.next();
            if (listener != null) {
                listener.onStarted();
            }
        }

    }

    void notifyCommitStarted() {
        Iterator iterator = this.listeners.values().iterator();

        while (iterator.hasNext()) {
            FotaExListener listener = (FotaExListener) iterator.next();
            if (listener != null) {
                listener.onCommitStarted();
            }
        }

    }

    /**
     * Stage and error integers are forwarded unchanged, so callers must already hold ordinals.
     */
    void notifyError(int stage, int error) {
        this.logger.d("LorvevelFotaExListenerMgr", "notifyError(), stageEnum= " + stage + ", errorEnum= " + error);
        Iterator iterator = this.listeners.values().iterator();

        while (iterator.hasNext()) {
            FotaExListener listener = (FotaExListener) iterator.next();
            if (listener != null) {
                listener.onError(stage, error);
            }
        }

    }

    /**
     * The stage is always FotaStageEnum.Unknown's ordinal because only the error is known here;
     * the error ordinal can be turned back into text with FotaMgrEx.getErrorMessage.
     */
    void notifyErrorEnum(FotaErrorEnum errorEnum) {
        this.logger.d("LorvevelFotaExListenerMgr", "notifyError: " + FotaErrorMessages.getMessage(errorEnum));

        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaExListener listener = (FotaExListener)iterator.next();
            if (listener != null) {
                listener.onError(FotaStageEnum.Unknown.ordinal(), errorEnum.ordinal());
            }
        }

    }

    /**
     * The side is sent as its AgentPartnerEnum ordinal and progress is passed without clamping;
     * with no listeners registered, rs is never dereferenced.
     */
    void notifyProgress(AgentPartnerEnum rs, int progress) {
        Iterator iterator = this.listeners.values().iterator();

        while (iterator.hasNext()) {
            FotaExListener listener = (FotaExListener) iterator.next();
            if (listener != null) {
                listener.onProgress(rs.ordinal(), progress);
            }
        }

    }

    void notifyValue(int val) {
        Iterator iterator = this.listeners.values().iterator();

        while (iterator.hasNext()) {
            FotaExListener listener = (FotaExListener) iterator.next();
            if (listener != null) {
                listener.onValueReceived(val);
            }
        }

    }

    /**
     * Completion is logged before delivery, so it appears in the log even when nobody is
     * registered.
     */
    void notifyTransferCompleted() {
        this.logger.d("LorvevelFotaExListenerMgr", "TransferCompleted");
        Iterator iterator = this.listeners.values().iterator();

        while (iterator.hasNext()) {
            FotaExListener listener = (FotaExListener) iterator.next();
            if (listener != null) {
                listener.onTransferCompleted();
            }
        }

    }

    /**
     * A null tag is ignored; removing an unknown tag leaves the map unchanged but is still logged.
     */
    public void removeListener(String tag) {
        synchronized (this) {
            if (tag == null) {
                return;
            }

            this.listeners.remove(tag);
            this.logger.d("LorvevelFotaExListenerMgr", "removeListener: tag = " + tag);
        }
    }
}
