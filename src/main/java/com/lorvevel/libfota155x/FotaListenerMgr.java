/*
 * Process-wide broadcaster for FotaListener callbacks, mirroring FotaExListenerMgr but carrying
 * the richer, lower-level event set. Listeners live in a concurrent map keyed by tag; add and
 * remove lock on the instance while every notify method walks the map unlocked, so callbacks run
 * on the caller's thread in unspecified order. Error reports go through notifyAppErrorDetail,
 * which turns stage and error enums into ordinals and attaches a message, with notifyAppError and
 * notifyDisconnected supplying a default message from FotaErrorMessages. FotaMgrEx registers one
 * such listener to translate these events into FotaExListener calls.
 */
package com.lorvevel.libfota155x;

import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaErrorMessages;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class FotaListenerMgr {
    private static final String TAG = "LorvevelFotaListenerMgr";
    private static FotaListenerMgr instance;
    private static Object lock = new Object();
    LorvevelLogger logger = LorvevelLogger.getInstance();
    /**
     * Keyed by tag; a null key or value would make put throw, which addListener's null check
     * prevents.
     */
    private ConcurrentHashMap<String, FotaListener> listeners = new ConcurrentHashMap();

    private FotaListenerMgr() {
    }

    /**
     * Lock-guarded lazy creation; every caller in the process gets the same instance and therefore
     * the same listener set.
     */
    public static FotaListenerMgr getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new FotaListenerMgr();
            }
        }

        return instance;
    }

    /**
     * Unlike FotaExListenerMgr this logs nothing; a null tag or listener is ignored.
     */
    public void addListener(String tag, FotaListener listener) {
        synchronized (this) {
            if (tag != null && listener != null) {
                if (this.listeners.contains(tag)) {
                    return;
                }

                this.listeners.put(tag, listener);
            }
        }
    }

    /**
     * The boolean passes straight through; FotaMgrEx's internal listener stores it as
     * agentRightSide before re-broadcasting it.
     */
    public void notifyRoleReceived(boolean right) {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onRoleReceived(right);
            }
        }

    }

    /**
     * The path string is forwarded as given, including null.
     */
    public void notifyPath(String string) {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onPathUpdate(string);
            }
        }

    }

    /**
     * Takes its message from FotaErrorMessages for the given error, so the detail text and the
     * error ordinal always agree.
     */
    public void notifyAppError(FotaStageEnum stageEnum, FotaErrorEnum errorEnum) {
        notifyAppErrorDetail(stageEnum, errorEnum, FotaErrorMessages.getMessage(errorEnum));
    }

    /**
     * The message is logged once, then each listener gets both enums as ordinals; both enums must
     * be non-null whenever a listener is registered, because ordinal() is called inside the loop.
     */
    public void notifyAppErrorDetail(FotaStageEnum stageEnum, FotaErrorEnum errorEnum, String msg) {
        this.logger.d("LorvevelFotaListenerMgr", "notifyAppListenerError: " + msg);

        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onErrorDetailMsg(stageEnum.ordinal(), errorEnum.ordinal(), msg);
            }
        }

    }

    /**
     * Delivered as onInterrupted rather than onLog; FotaMgrEx's internal listener turns it into an
     * INTERRUPTED error and discards the text.
     */
    void notifyMessage(String msg) {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onInterrupted(msg);
            }
        }

    }

    /**
     * The text goes to the logger as well as to listeners, so log lines appear even when nobody is
     * registered.
     */
    public void notifyLog(String msg) {
        this.logger.d("LorvevelFotaListenerMgr", msg);
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onLog(msg);
            }
        }

    }

    /**
     * Reported with stage None and the default message of ABNORMALLY_DISCONNECTED, through
     * notifyAppError.
     */
    void notifyDisconnected() {
        notifyAppError(FotaStageEnum.None, FotaErrorEnum.ABNORMALLY_DISCONNECTED);
    }

    /**
     * FotaMgrEx's internal listener maps this event to a BATTERY_LOW error.
     */
    public void notifyBatteryLow() {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onExternalBatteryLow();
            }
        }

    }

    public void notifyByteValue(byte byteValue, int dataLen) {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onValue(byteValue, dataLen);
            }
        }

    }

    public void notifyDualAction(FotaDualActionEnum ade) {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onDoubleAction(ade);
            }
        }

    }

    public void notifyVersion(String version) {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onVersion(version);
            }
        }

    }

    public void notifyReady() {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onReady();
            }
        }

    }

    /**
     * The byte widens to int with sign extension, so 0x7F arrives as 127 but 0x80 as -128;
     * FotaMgrEx forwards that int to onValueReceived unchanged.
     */
    void notifyCode(byte errorCode) {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onCode(errorCode);
            }
        }

    }

    public void notifySingleAction(FotaSingleActionEnum se) {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onSingleAction(se);
            }
        }

    }

    /**
     * rspid and dataLen are forwarded untouched; dataLen is not checked against rspVal's length.
     */
    public void notifyData(byte rspid, String rspVal, int dataLen) {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onRspDataUpdate(rspid, rspVal, dataLen);
            }
        }

    }

    public void notifyRaw(byte rspid, String rspVal) {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onRawDataUpdate(rspid, rspVal);
            }
        }

    }

    /**
     * All six commit readback values pass through unchanged; FotaMgrEx's internal listener ignores
     * them.
     */
    public void notifyCommitInfo(String res, int uCheckSum, int uReadResult, int uReadAddr, int uDataLen, int uDualAddr) {
        Iterator iterator = this.listeners.values().iterator();

        while(iterator.hasNext()) {
            FotaListener listener = (FotaListener)iterator.next();
            if (listener != null) {
                listener.onCommit(res, uCheckSum, uReadResult, uReadAddr, uDataLen, uDualAddr);
            }
        }

    }

    /**
     * A null tag is ignored and an unknown tag leaves the map unchanged.
     */
    public void removeListener(String tag) {
        synchronized (this) {
            if (tag == null) {
                return;
            }

            this.listeners.remove(tag);
        }
    }

    /** Over-all progress of a plain RaceFotaManager run, which no listener method carries: logged. */
    public void notifyProgress(String stageName, int completedStages, int totalStages, int completed, int total, int progress) {
        notifyLog(stageName + ": " + completed + "/" + total + ", stages " + completedStages + "/" + totalStages + ", " + progress + "%");
    }

    public void notifyFotaEnabled(boolean enabled) {
        notifyLog("FOTA enabled: " + enabled);
    }
}
