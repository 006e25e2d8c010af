/*
 * The FOTA control getFotaControl returns for AB155x chips. It drives libfota155x's FotaMgrEx over
 * the connector's link: requestDFUInfo reads the firmware versions, startDataTransfer hands the
 * manager the image files and starts it (query, then the erase and write stages); the end of the
 * transfer is reported as STATUS_REBOOT with progress 100, applyNewFirmware runs the commit, and
 * the manager's restart after the device rebooted is STATUS_SUCCEED. The manager's errors become
 * FotaStatus values.
 */
package com.lorvevel.sdk;

import com.lorvevel.libfota155x.FotaExListener;
import com.lorvevel.libfota155x.FotaListener;
import com.lorvevel.libfota155x.FotaMgrEx;
import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Adapts the manager to the SDK's control interface: calls from the app become manager requests,
 * and manager callbacks become status and progress events for the listener given to
 * startDataTransfer. Before that call, these events are dropped. A volatile phase records whether
 * the transfer or the commit flow is running. The callbacks that end a flow act only in the
 * matching phase and return it to Idle, so a stray or repeated callback reports nothing. Version
 * reads block the caller on a latch that the separate version listener counts down.
 */
public class AB155xFotaControl implements LorvevelFOTAControl, FotaExListener {
    static final String TAG = "AB155xFotaControl";
    /** How long requestDFUInfo waits for the version replies. */
    static final long DFU_INFO_TIMEOUT_MS = 5000;

    private enum Phase { Idle, Transfer, Commit }

    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected LorvevelDevice device;
    protected FotaMgrEx fotaManager;
    protected LorvevelFOTAStatusListener statusListener;
    /**
     * Chosen from the device's preferred protocol, and given both to the manager's constructor and
     * to every start call, so both use the same link type.
     */
    private final LinkParam linkParam;

    /**
     * Set by startDataTransfer and applyNewFirmware, and cleared by the callback that ends that
     * flow or by onError.
     */
    private volatile Phase phase = Phase.Idle;
    private volatile String agentVersion, partnerVersion;
    private volatile CountDownLatch versionLatch;

    public AB155xFotaControl(Connector connector) {
        device = connector.getDevice();
        linkParam = AB1568FotaControl.linkParamFor(device);
        fotaManager = new FotaMgrEx(device.getTargetAddr(), connector.getLinker(), linkParam);
        fotaManager.addListener(TAG, this);
        fotaManager.registerListener(TAG, versionListener);
    }

    public LorvevelDevice getDevice() {
        return device;
    }

    public void destroy() {
        fotaManager.destroy();
    }

    @Override
    public FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target) {
        // Cleared first because onVersion fills agentVersion while it is null and partnerVersion
        // otherwise; a leftover value would send the next agent reply into the partner slot.
        agentVersion = null;
        partnerVersion = null;
        boolean dual = target == FotaSettings.FotaTargetEnum.Dual;
        // One count per expected version: a dual read waits for agent and partner, a single read
        // only for the agent.
        versionLatch = new CountDownLatch(dual ? 2 : 1);
        if (dual) {
            fotaManager.getFwVersion();
        } else {
            fotaManager.getSingleFwVersion();
        }
        try {
            // The await result is ignored, so after 5000 ms the method returns whatever arrived,
            // and either version may be null in the FotaInfo.
            versionLatch.await(DFU_INFO_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new FotaInfo(agentVersion, partnerVersion, fotaManager.getAgentValue(), false);
    }

    @Override
    public void startDataTransfer(FotaSettings settings, LorvevelFOTAStatusListener listener) {
        statusListener = listener;
        boolean dual = settings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
        if (dual) {
            // FotaMgrEx takes the agent's file first when the agent is the right earbud.
            fotaManager.setFilePaths(settings.getRightBinFilePath(), settings.getLeftBinFilePath());
        } else {
            fotaManager.setAgentFilePath(settings.getLeftBinFilePath());
        }
        // Set before start so that progress and completion callbacks raised during the transfer
        // are accepted.
        phase = Phase.Transfer;
        // The third argument is true for a foreground FOTA (the inverse of isBackgroundFOTA), and
        // the fourth is the same dual flag that chose the file paths.
        fotaManager.start(linkParam, settings.getBatteryLevelThrd(), !settings.isBackgroundFOTA(), dual, false);
        notifyStatus(FotaStatus.STATUS_STARTED);
    }

    @Override
    public void stopDataTransfer() {
        fotaManager.reCancelFota();
    }

    @Override
    public void applyNewFirmware(int batteryThreshold) {
        // Set before the request so that onStarted can recognise the manager's restart as success,
        // and so that an unmapped error in this phase becomes FOTA_COMMIT_FAIL.
        phase = Phase.Commit;
        fotaManager.startCommitProcessWithBattery(batteryThreshold);
    }

    void notifyStatus(FotaStatus status) {
        logger.d(TAG, "status = " + status);
        // Read once into a local, so a listener replaced between the null check and the call
        // cannot turn into a null dereference.
        LorvevelFOTAStatusListener listener = statusListener;
        if (listener != null) listener.onFotaStatusChanged(status);
    }

    @Override
    public void onProgress(int partner, int progress) {
        LorvevelFOTAStatusListener listener = statusListener;
        // The partner argument is ignored, so agent and partner progress reach the listener as one
        // stream.
        if (listener != null && phase == Phase.Transfer) listener.onFotaProgressChanged(progress);
    }

    @Override
    public void onTransferCompleted() {
        if (phase != Phase.Transfer) return;
        // Returning to Idle makes a second completion report a no-op; the listener sees 100 before
        // STATUS_REBOOT.
        phase = Phase.Idle;
        LorvevelFOTAStatusListener listener = statusListener;
        if (listener != null) listener.onFotaProgressChanged(100);
        notifyStatus(FotaStatus.STATUS_REBOOT);
    }

    /** The manager starts over once the committed device is back: the commit took. */
    @Override
    public void onStarted() {
        if (phase != Phase.Commit) return;
        phase = Phase.Idle;
        notifyStatus(FotaStatus.STATUS_SUCCEED);
    }

    @Override
    public void onError(int stage, int error) {
        // Saved before the reset, so the default case can tell a failed commit from a failed
        // transfer.
        Phase failed = phase;
        phase = Phase.Idle;
        // The code is used as a FotaErrorEnum ordinal. A code at or past the number of constants,
        // for example 40 when there are fewer, becomes EXCEPTION and falls to the default case.
        FotaErrorEnum errorEnum = error < FotaErrorEnum.values().length ? FotaErrorEnum.values()[error] : FotaErrorEnum.EXCEPTION;
        switch (errorEnum) {
            case BATTERY_LOW:
                notifyStatus(FotaStatus.BATTERY_LOW);
                break;
            case USER_CANCELLED:
                notifyStatus(FotaStatus.USER_CANCELLED);
                break;
            case ABNORMALLY_DISCONNECTED:
            case CONNECTION_ERROR:
                notifyStatus(FotaStatus.FOTA_DISCONNECTED);
                break;
            default:
                notifyStatus(failed == Phase.Commit ? FotaStatus.FOTA_COMMIT_FAIL : FotaStatus.FOTA_UPDATING_FAIL);
        }
    }

    @Override
    public void onRoleReceived(boolean right) {
    }

    @Override
    public void onCommitStarted() {
    }

    @Override
    public void onValueReceived(int val) {
    }

    /** Takes the versions the manager reads: the agent's first, then the partner's. */
    private final FotaListener versionListener = new FotaListener() {
        @Override
        public void onVersion(String version) {
            CountDownLatch latch = versionLatch;
            // A reply that arrives with no request pending still fills the next empty slot, and a
            // third reply overwrites partnerVersion.
            if (agentVersion == null) agentVersion = version; else partnerVersion = version;
            if (latch != null) latch.countDown();
        }

        @Override public void onRoleReceived(boolean right) { }
        @Override public void onLog(String msg) { }
        @Override public void onValue(byte val, int dataLen) { }
        @Override public void onInterrupted(String entry) { }
        @Override public void onPathUpdate(String path) { }
        @Override public void onRawDataUpdate(byte rspId, String rawData) { }
        @Override public void onExternalBatteryLow() { }
        @Override public void onErrorDetailMsg(int stageEnum, int errorEnum, String msg) { }
        @Override public void onCode(int code) { }
        @Override public void onRspDataUpdate(byte rspId, String rspData, int dataLen) { }
        @Override public void onReady() { }
        @Override public void onCommit(String res, int uCheckSum, int uReadResult, int uReadAddr, int uDataLen, int uDualAddr) { }
        @Override public void onDoubleAction(FotaDualActionEnum ade) { }
        @Override public void onSingleAction(FotaSingleActionEnum sae) { }
    };
}
