/*
 * The AncCallbacks registered with the ANC controllers, shared by the whole process (like the
 * MMI listener manager): the ANC stages report through it, and each report reaches every callback.
 */
package com.lorvevel.libanc;

import com.lorvevel.libanc.model.AncUserTriggerSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ancutil.EnvironmentDetectionData;

/**
 * Keeps one process-wide registry of AncCallbacks keyed by name and passes every report on to all
 * of them. A name registered twice keeps only the later callback. Each notify method maps one
 * report onto one callback method, for example onAncStatus to onByteShort and onStageSuccess to
 * OnRespSuccess.
 */
public class AncStageListener {
    /**
     * Created eagerly, so every AncController and AncStage shares this instance.
     */
    private static final AncStageListener instance = new AncStageListener();
    /**
     * A concurrent map lets callbacks be added or removed on another thread while a report
     * iterates over the values.
     */
    private final Map<String, AncCallback> callbacks = new ConcurrentHashMap<>();

    public static AncStageListener getInstance() {
        return instance;
    }

    public void addListener(String name, AncCallback callback) {
        callbacks.put(name, callback);
    }

    public void removeListener(String name) {
        callbacks.remove(name);
    }

    /**
     * Forwarded as onEnvironmentDetectionStatus; the controller passes the reply's byte 8 as
     * value, or 0 for a short reply.
     */
    public void onEnvironmentDetectionResult(byte status, byte value) {
        for (AncCallback callback : callbacks.values()) callback.onEnvironmentDetectionStatus(status, value);
    }

    public void onEnvironmentDetectionInfo(EnvironmentDetectionData data) {
        for (AncCallback callback : callbacks.values()) callback.onEnvironmentDetectionInfo(data);
    }

    public void notifyUpdateDeviceData(int moduleId, Object data) {
        for (AncCallback callback : callbacks.values()) callback.onModuleNotify(moduleId, data);
    }

    public void onStatus(String message) {
        for (AncCallback callback : callbacks.values()) callback.onStringEvent(message);
    }

    public void onSettingsUpdated(AncUserTriggerSettings settings) {
        for (AncCallback callback : callbacks.values()) callback.onAncUserTriggerSettings(settings);
    }

    public void onAncTurnOn(byte status) {
        for (AncCallback callback : callbacks.values()) callback.onAncTurnOn(status);
    }

    public void onEarCanalCompensationStatus(byte ec, byte currentFilter, byte defaultFilter) {
        for (AncCallback callback : callbacks.values()) callback.onEarCanalCompensationStatus(ec, currentFilter, defaultFilter);
    }

    public void onAncStatus(byte filter, short gain) {
        // The filter and the gain arrive as onByteShort's status and value; the gain is 100 when
        // the status reply was too short to carry one.
        for (AncCallback callback : callbacks.values()) callback.onByteShort(filter, gain);
    }

    public void onStageSuccess(String stageName) {
        for (AncCallback callback : callbacks.values()) callback.OnRespSuccess(stageName);
    }

    public void onResponseTimeout() {
        for (AncCallback callback : callbacks.values()) callback.onResponseTimeout();
    }

    /**
     * Reached only when a stage's packets run out of retries after a reply; a timeout goes to
     * onResponseTimeout instead.
     */
    public void onStopped(String stageName) {
        for (AncCallback callback : callbacks.values()) callback.onStopped(stageName);
    }
}
