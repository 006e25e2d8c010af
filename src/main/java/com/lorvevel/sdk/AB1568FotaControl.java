/*
 * The FOTA control getFotaControl returns for AB1568-family chips (and, built with a page count
 * of 2, for AB158x/AB157x). It drives libfota1568's FotaManager over the connector's link:
 * requestDFUInfo reads the firmware versions, startDataTransfer queries the device and lets the
 * manager erase and write the image, commit readiness is reported as STATUS_REBOOT, and
 * applyNewFirmware commits; the manager's completion and errors become FotaStatus values.
 */
package com.lorvevel.sdk;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.FotaCallback;
import com.lorvevel.libfota1568.fota.FotaListener;
import com.lorvevel.libfota1568.fota.FotaManager;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import config.FotaError;
import config.FotaResult;
import util.ByteUtils;

/**
 * Adapts the manager to the SDK control interface: app calls become manager requests, and the
 * manager's FotaListener callbacks become status and progress events. These events go to the
 * listener given to startDataTransfer and are dropped before that call. A second, anonymous
 * FotaCallback handles only version reads: it stores each version by role and ends
 * requestDFUInfo's blocking wait through a one-count latch. No phase is kept, so each callback
 * maps straight to one status. The pages-per-write setting lives in a static on FotaStage, so
 * constructing a control changes it process-wide.
 */
public class AB1568FotaControl implements LorvevelFOTAControl, FotaListener {
    static final String TAG = "AB1568FotaControl";
    /** How long requestDFUInfo waits for the version replies. */
    static final long DFU_INFO_TIMEOUT_MS = 5000;
    /** The library's own pages-per-write value, taken before any control changes it. */
    private static final int DEFAULT_BATCH_SIZE = FotaStage.BATCH_SIZE;

    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected LorvevelDevice device;
    protected FotaManager fotaManager;
    protected LorvevelFOTAStatusListener statusListener;

    private volatile String agentVersion;
    private volatile String partnerVersion;
    /**
     * Replaced on each requestDFUInfo and counted down by versionCallback's onDeviceName; it is
     * null before the first call.
     */
    private volatile CountDownLatch versionLatch;

    public AB1568FotaControl(Connector connector) {
        // Passes the library value captured at class load, which restores the default if an
        // earlier control set another size.
        this(connector, DEFAULT_BATCH_SIZE);
    }

    /**
     * @param pagesPerWrite flash pages each write command carries
     */
    public AB1568FotaControl(Connector connector, int pagesPerWrite) {
        device = connector.getDevice();
        // Runs inside the constructor, so an override of createManager executes before the
        // subclass's own field initializers and must not depend on them.
        fotaManager = createManager(connector, linkParamFor(device));
        // BATCH_SIZE is static, so each construction overwrites the value left by the control
        // built before it.
        FotaStage.BATCH_SIZE = pagesPerWrite;
        // Registered as two listener kinds: this object receives flow events, and versionCallback
        // receives version replies. destroy removes both before destroying the manager.
        fotaManager.addListener((FotaListener) this);
        fotaManager.addListener(versionCallback);
    }

    protected FotaManager createManager(Connector connector, LinkParam linkParam) {
        return new FotaManager(connector.getLinker(), linkParam);
    }

    static LinkParam linkParamFor(LorvevelDevice device) {
        // Also used by AB155xFotaControl. A device preferring BLE gets a GATT link, and any other
        // protocol gets a BR/EDR link, both to the target address.
        return device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE
                ? new GattLinkParam(device.getTargetAddr()) : new BrEdrLinkParam(device.getTargetAddr());
    }

    public LorvevelDevice getDevice() {
        return device;
    }

    public void destroy() {
        fotaManager.removeListener((FotaListener) this);
        fotaManager.removeListener(versionCallback);
        fotaManager.destroy();
    }

    @Override
    public FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target) {
        agentVersion = null;
        partnerVersion = null;
        // One count for both targets. The latch is released by onDeviceName, not once per version,
        // so a dual read can return with partnerVersion null if the partner never reported.
        versionLatch = new CountDownLatch(1);
        if (target == FotaSettings.FotaTargetEnum.Dual) {
            fotaManager.queryTwsFwVersion();
        } else {
            fotaManager.queryAgentFwVersion();
        }
        try {
            // After 5000 ms, or on an interrupt (which restores the flag), the method returns
            // whatever was stored.
            versionLatch.await(DFU_INFO_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new FotaInfo(agentVersion, partnerVersion, 0, false);
    }

    @Override
    public void startDataTransfer(FotaSettings settings, LorvevelFOTAStatusListener listener) {
        statusListener = listener;
        boolean dual = settings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
        setFiles(settings);
        // Active mode turns long packets off and every other mode keeps them on. Active gives
        // (false, false) for the long-packet and last flags, Adaptive gives (true, true), and any
        // other mode gives (true, false).
        boolean longPacket = settings.getFotaMode() != FotaSettings.FotaModeEnum.Active;
        fotaManager.startFota(settings.getBatteryLevelThrd(), longPacket, dual,
                settings.getFotaMode() == FotaSettings.FotaModeEnum.Adaptive);
        notifyStatus(FotaStatus.STATUS_STARTED);
    }

    /**
     * The base control gives the manager only the left image path, for single and dual targets
     * alike; an override can set other files.
     */
    protected void setFiles(FotaSettings settings) {
        fotaManager.setFilePath(settings.getLeftBinFilePath());
    }

    @Override
    public void stopDataTransfer() {
        fotaManager.cancelFotaNow();
    }

    @Override
    public void applyNewFirmware(int batteryThreshold) {
        fotaManager.commitWithBattery(batteryThreshold);
    }

    void notifyStatus(FotaStatus status) {
        logger.d(TAG, "status = " + status);
        LorvevelFOTAStatusListener listener = statusListener;
        if (listener != null) listener.onFotaStatusChanged(status);
    }

    @Override
    public void onQueryStarted() {
    }

    @Override
    public void onProgressChanged(int progress, AgentPartnerEnum partner) {
        // The partner argument is ignored and there is no phase check, so agent and partner
        // progress reach the listener as one stream.
        LorvevelFOTAStatusListener listener = statusListener;
        if (listener != null) listener.onFotaProgressChanged(progress);
    }

    @Override
    public void onCommitReady() {
        notifyStatus(FotaStatus.STATUS_REBOOT);
    }

    @Override
    public void onRoleSwitchReady() {
    }

    @Override
    public void onRhoNotified() {
    }

    @Override
    public void onDisconnectedDuringCommit() {
    }

    @Override
    public void onFotaCompleted() {
        notifyStatus(FotaStatus.STATUS_SUCCEED);
    }

    @Override
    public void onFotaError(LorvevelFotaErrorEnum error) {
        // Every error without its own case becomes FOTA_UPDATING_FAIL, even when it is raised
        // during the commit.
        switch (error) {
            case BATTERY_LEVEL_LOW:
                notifyStatus(FotaStatus.BATTERY_LOW);
                break;
            case USER_CANCELED:
                notifyStatus(FotaStatus.USER_CANCELLED);
                break;
            case COMMIT_FAIL:
                notifyStatus(FotaStatus.FOTA_COMMIT_FAIL);
                break;
            case ABNORMALLY_DISCONNECTED:
                notifyStatus(FotaStatus.FOTA_DISCONNECTED);
                break;
            default:
                notifyStatus(FotaStatus.FOTA_UPDATING_FAIL);
                break;
        }
    }

    /**
     * Collects the version strings the version stages report, and releases requestDFUInfo once
     * the manager has run its last queued stage.
     */
    private final FotaCallback versionCallback = new FotaCallback() {
        @Override
        public void onPartnerInfo(byte role, String payload) {
            // Any role other than the agent's id is stored as the partner version, and a later
            // report for the same role overwrites the earlier one.
            String version = ByteUtils.hexToText(payload);
            if (role == AgentPartnerEnum.AGENT.getId()) {
                agentVersion = version;
            } else {
                partnerVersion = version;
            }
        }

        @Override
        public void onDeviceName(String payload) {
            // If no request has been made yet, the latch is null and the device name reply does
            // nothing.
            CountDownLatch latch = versionLatch;
            if (latch != null) latch.countDown();
        }

        @Override
        public void onStartResult(boolean status) {
        }

        @Override
        public void onFileNameReceived(String fileName) {
        }

        @Override
        public void onErrorCode(byte errorType, int errorCode) {
        }

        @Override
        public void onVersionInfo(String payload) {
        }

        @Override
        public void onProgressUpdate(String stageCode, int stagePercent, int stageRemainingSec, int totalPercent, int totalRemainingSec) {
        }

        @Override
        public void onFotaCompleted() {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onRoleChanged(boolean isAgent) {
        }

        @Override
        public void onDeviceStatus(byte statusType, String payload2, int payload3) {
        }

        @Override
        public void onSingleAction(SingleActionEnum singleActionEnum) {
        }

        @Override
        public void onDualAction(DualActionEnum dualActionEnum) {
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onDataReceived(byte type, short status) {
        }

        @Override
        public void onAbort() {
        }

        @Override
        public void onResult(FotaResult result) {
        }

        @Override
        public void onError(FotaError error) {
        }
    };
}
