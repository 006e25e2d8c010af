/*
 * Broadcasts firmware-update events from one shared instance to FotaListener callbacks, each
 * stored under a string tag. Stages and the manager call the notify methods. Each one converts its
 * arguments where needed, turning an error enum into message text or enums into ordinals, then
 * calls the matching callback on every registered listener. Adding and removing listeners is
 * serialized on the instance monitor. Notification walks the ConcurrentHashMap without locking, so
 * listeners can come and go during a broadcast without a ConcurrentModificationException. The
 * dual-action and single-action notifications also reset the shared FotaStage.cmdPending flag.
 */
package com.lorvevel.libfota1562;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaErrorMessages;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.ConcurrentHashMap;

public class FotaListenerMgr {
    private static final String TAG = "Airoha1562FotaListenerMgr";
    private static Object lock = new Object();
    private static FotaListenerMgr instance;
    LorvevelLogger logger = LorvevelLogger.getInstance();

    /**
     * Maps each tag to its listener; ConcurrentHashMap rejects null keys and values, and
     * addListener screens both out before calling put.
     */
    private ConcurrentHashMap<String, FotaListener> listeners = new ConcurrentHashMap<String, FotaListener>();

    private FotaListenerMgr() {

    }

    public static FotaListenerMgr getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new FotaListenerMgr();
            }
            return instance;
        }
    }

    /**
     * The first registration for a tag wins: a later call with the same tag is ignored rather than
     * replacing the listener, so a new object needs removeListener on that tag first.
     */
    public void addListener(String tag, FotaListener listener) {
        synchronized (this) {
            if(tag == null || listener == null)
                return;

            if (listeners.containsKey(tag)) {
                return;
            } else {
                listeners.put(tag, listener);
            }
        }

    }


    public void clearListeners() {
        synchronized (this) {
            listeners.clear();
        }
    }

    public void notifyStage(String msg) {
       for (FotaListener listener : listeners.values()) {
            if (listener != null) {
                listener.onStageStart(msg);
            }
        }

    }

    /**
     * Looks up the readable text for the error enum, then reports it through notifyErrorMessage.
     */
    public void notifyError(FotaStageEnum fotaStageEnum, FotaErrorEnum errorEnum) {
        String errorMessage = FotaErrorMessages.getErrorMessage(errorEnum);
        notifyErrorMessage(fotaStageEnum, errorEnum, errorMessage);
    }

    /**
     * Logs once, then gives every listener the ordinals of both enums plus the message; a null
     * enum throws at ordinal() as soon as one listener is registered.
     */
    public void notifyErrorMessage(FotaStageEnum fotaStageEnum, FotaErrorEnum errorEnum, String errorMessage) {
        logger.d(TAG, "notifyAppListenerError: "+errorMessage);

        for (FotaListener listener : listeners.values()) {
            if(listener != null)
                listener.onError(fotaStageEnum.ordinal(), errorEnum.ordinal(), errorMessage);
        }
    }

    public void notifyDeviceMessage(String msg) {
        for (FotaListener listener : listeners.values()) {
            if (listener != null)
                listener.onStageName(msg);
        }
    }

    /**
     * Package-private shortcut for unexpected link loss: listeners receive the ordinal of
     * FotaStageEnum.None as the stage and ABNORMALLY_DISCONNECTED as the error.
     */
    void notifyAbnormalDisconnect() {
        notifyError(FotaStageEnum.None, FotaErrorEnum.ABNORMALLY_DISCONNECTED);
    }

    public void notifyMessage(String message) {
        logger.d(TAG, message);

        for (FotaListener listener : listeners.values()) {
            if (listener != null) {
                listener.onLog(message);
            }
        }
    }

    public void notifyResponse(byte respStatus, int respType) {

        for (FotaListener listener : listeners.values()) {
            if (listener != null) {
                listener.onRespStatus(respStatus, respType);
            }
        }
    }

    /**
     * Clears FotaStage.cmdPending before any listener runs, so listeners already see the flag
     * reset.
     */
    protected void notifyDualAction(FotaDualActionEnum fotaDualActionEnum) {
        if(FotaStage.cmdPending)
            FotaStage.cmdPending = false;

        for (FotaListener listener : listeners.values()) {
            if (listener != null) {
                listener.onDualAction(fotaDualActionEnum);
            }
        }
    }

    public void notifySingleAction(FotaSingleActionEnum fotaSingleActionEnum) {
        logger.d(TAG, "notifySingleAction: "+fotaSingleActionEnum);

        for (FotaListener listener : listeners.values()) {
            if (listener != null) {
                listener.onSingleAction(fotaSingleActionEnum);
            }
        }

        // Unlike notifyDualAction, the flag is cleared only after every listener has returned.
        // Listeners therefore still see cmdPending as it was, and any value a listener sets is
        // overwritten with false.
        if(FotaStage.cmdPending)
            FotaStage.cmdPending = false;

    }

    public void notifyResult(FotaDualInfo fotaDualInfo) {
        for (FotaListener listener : listeners.values()) {
            if (listener != null) {
                listener.onTransferResult(fotaDualInfo);
            }
        }
    }

    public void notifyRunning(boolean isRunning) {
        for (FotaListener listener : listeners.values()) {
            if (listener != null) {
                listener.onRunningChanged(isRunning);
            }
        }
    }

    public void notifyPartnerEvent(AgentPartnerEnum fotaTwsPartnerEnum, String data) {
        for (FotaListener listener : listeners.values()) {
            if (listener != null) {
                listener.onPartnerEvent(fotaTwsPartnerEnum, data);
            }
        }
    }

    public void notifyProgress(String msg, int taskCount, int completedTaskCount, int taskTotalCount, int progress) {
        for (FotaListener listener : listeners.values()) {
            if (listener != null) {
                listener.onProgress(msg, taskCount, completedTaskCount, taskTotalCount, progress);
            }
        }
    }

    public void notifyStatusChanged (FotaSingleInfo deviceStatus) {
        for (FotaListener listener : listeners.values()) {
            if (listener != null) {
                listener.onStatusChanged(deviceStatus);
            }
        }
    }

    /**
     * Removing a tag that is not registered does nothing; null is screened out because
     * ConcurrentHashMap.remove throws on a null key.
     */
    public void removeListener(String tag) {
        synchronized (this) {
            if(tag == null)
                return;

            listeners.remove(tag);
        }
    }



    public void notifyInterrupted(String message) {
        for (FotaListener listener : listeners.values()) {
            if (listener != null)
                listener.onInterrupted(message);
        }
    }

    public void notifyCompleted(String message) {
        for (FotaListener listener : listeners.values()) {
            if (listener != null)
                listener.onFotaStopped(message);
        }
    }

    public void notifyNeedFileSystemUpdate(boolean need) {
        notifyMessage("NeedFileSystemUpdate: " + need);
    }

    /** A battery reading, reported as a partner event of that side with the level as text. */
    public void onBatteryLevel(byte partnerId, int level) {
        notifyPartnerEvent(partnerId == AgentPartnerEnum.AGENT.getId() ? AgentPartnerEnum.AGENT : AgentPartnerEnum.PARTNER, String.valueOf(level));
    }
}
