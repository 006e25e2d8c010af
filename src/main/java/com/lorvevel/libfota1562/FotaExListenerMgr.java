/*
 * Broadcasts milestone events to FotaExListener callbacks from one shared instance, in the same
 * way as FotaListenerMgr. Adding and removing listeners is public and serialized on the instance.
 * The notify methods are package-private, so only classes in com.lorvevel.libfota1562 can fire
 * events. Enums are reduced to their ordinal ints before dispatch, and iterating the
 * ConcurrentHashMap tolerates listeners being added or removed at the same time.
 */
package com.lorvevel.libfota1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaErrorMessages;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

public class FotaExListenerMgr {
    private static final String TAG = "LorvevelFotaExListenerMgr";
    private static Object lock = new Object();
    private static FotaExListenerMgr instance;
    LorvevelLogger logger = LorvevelLogger.getInstance();

    private ConcurrentHashMap<String, FotaExListener> listeners = new ConcurrentHashMap<String, FotaExListener>();

    private FotaExListenerMgr() {

    }

    public static FotaExListenerMgr getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new FotaExListenerMgr();
            }
            return instance;
        }
    }

    /**
     * Ignores null arguments and duplicate tags; the listener already stored under a tag is kept,
     * and nothing is logged for the rejected call.
     */
    public void addListener(String tag, FotaExListener listener) {
        synchronized (this) {
            if (tag == null || listener == null)
                return;
            if (listeners.containsKey(tag)) {
                return;
            } else {
                logger.d(TAG, "addListener: tag = " + tag);
                listeners.put(tag, listener);
            }
        }
    }

    public void clearListeners() {
        synchronized (this) {
            listeners.clear();
            logger.d(TAG, "clearAllListener");
        }
    }

    void notifyRunning(boolean isRunning) {
        for (FotaExListener listener : listeners.values()) {
            if (listener != null) {
                listener.onRunningChanged(isRunning);
            }
        }
    }

    void notifyRebooted() {
        logger.d(TAG, "notifyAppListenerRebooted");
        for (FotaExListener listener : listeners.values()) {
            if (listener != null) {
                listener.onRebooted();
            }
        }
    }

    void notifyCompleted() {
        logger.d(TAG, "notifyCompleted");
        for (FotaExListener listener : listeners.values()) {
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    /**
     * Passes stage and error codes through unchanged, for callers that already hold ints rather
     * than enums.
     */
    void notifyError(int stageEnum, int errorEnum) {
        logger.d(TAG, "notifyError(), stageEnum= " + stageEnum + ", errorEnum= " + errorEnum);

        for (FotaExListener listener : listeners.values()) {
            if (listener != null) {
                listener.onError(stageEnum, errorEnum);
            }
        }
    }

    /**
     * The stage argument is always the ordinal of FotaStageEnum.Unknown. The log line shows the
     * text from FotaErrorMessages, but listeners receive only the error ordinal.
     */
    void notifyErrorEnum(FotaErrorEnum errorEnum) {
        logger.d(TAG, "notifyError: " + FotaErrorMessages.getErrorMessage(errorEnum));
        for (FotaExListener listener : listeners.values()) {
            if (listener != null) {
                listener.onError(FotaStageEnum.Unknown.ordinal(), errorEnum.ordinal());
            }
        }

    }

    /**
     * The partner enum is reduced to its ordinal; the int data passes through untouched.
     */
    void notifyPartnerEvent(AgentPartnerEnum fotaTwsPartnerEnum, int data) {
        for (FotaExListener listener : listeners.values()) {
            if (listener != null) {
                listener.onPartnerEvent(fotaTwsPartnerEnum.ordinal(), data);
            }
        }
    }

    void notifyTransferCompleted() {
        logger.d(TAG, "TransferCompleted");
        for (FotaExListener listener : listeners.values()) {
            if (listener != null) {
                listener.onTransferCompleted();
            }
        }
    }

    /**
     * Logs the tag even when it was never registered, since removing an absent key does nothing.
     */
    public void removeListener(String tag) {
        synchronized (this) {
            if (tag == null)
                return;

            listeners.remove(tag);
            logger.d(TAG, "removeListener: tag = " + tag);
        }
    }
}
