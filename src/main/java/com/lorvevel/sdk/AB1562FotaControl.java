/*
 * The FOTA control getFotaControl returns for AB1562 chips. It drives libfota1562's FotaManager
 * over the connector's link: requestDFUInfo runs the manager's info query and takes the versions
 * it reports, startDataTransfer queries the device and, once the manager asks for StartFota,
 * writes the image (erase, program, commit, set state); the end of that run is reported as
 * STATUS_REBOOT, applyNewFirmware runs the commit flow, and its end is STATUS_SUCCEED. The
 * manager's errors become FotaStatus values.
 */
package com.lorvevel.sdk;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.FotaListener;
import com.lorvevel.libfota1562.FotaListenerMgr;
import com.lorvevel.libfota1562.FotaManager;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.model.FotaDualParams;
import com.lorvevel.libfota1562.model.FotaSingleParams;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AB1562FotaControl implements LorvevelFOTAControl, FotaListener {
    static final String TAG = "AB1562FotaControl";
    /** How long requestDFUInfo waits for the info query to end. */
    static final long DFU_INFO_TIMEOUT_MS = 15000;

    private enum Phase { Idle, Query, Transfer, Commit }

    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected LorvevelDevice device;
    protected FotaManager fotaManager;
    protected LorvevelFOTAStatusListener statusListener;
    /** The manager's callbacks come on the link's thread; the next run is started from here. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile Phase phase = Phase.Idle;
    private volatile boolean dual;
    private volatile String binFilePath, partnerBinFilePath;
    private volatile boolean startRequested;
    private volatile String agentVersion, partnerVersion;
    private volatile CountDownLatch infoLatch;
    /**
     * A TWS transfer is two runs of the manager's stages, the image transfer and then the TWS
     * commit, each counted from 0: the first fills the lower half of the progress, the second the
     * upper half.
     */
    private volatile int runsDone;
    private volatile float runFraction;

    public AB1562FotaControl(Connector connector) {
        device = connector.getDevice();
        fotaManager = new FotaManager(device.getTargetAddr(), connector.getLinker());
        fotaManager.isAutoQuery = false;
        // The listener manager keeps the first listener of a tag: a control made for a new link
        // takes the place of the one before it.
        FotaListenerMgr.getInstance().removeListener(TAG);
        fotaManager.addListener(TAG, this);
    }

    public LorvevelDevice getDevice() {
        return device;
    }

    public void destroy() {
        fotaManager.destroy();
    }

    @Override
    public FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target) {
        agentVersion = null;
        partnerVersion = null;
        infoLatch = new CountDownLatch(1);
        runQuery(target == FotaSettings.FotaTargetEnum.Dual);
        try {
            infoLatch.await(DFU_INFO_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        phase = Phase.Idle;
        return new FotaInfo(agentVersion, partnerVersion, 0, false);
    }

    private void runQuery(boolean dual) {
        this.dual = dual;
        // The dual state dispatch asks for a start only while flash operations are allowed.
        fotaManager.setTwsEnabled(dual);
        startRequested = false;
        phase = Phase.Query;
        if (dual) {
            fotaManager.queryDualFotaInfo();
        } else {
            fotaManager.querySingleFotaInfo();
        }
    }

    @Override
    public void startDataTransfer(FotaSettings settings, LorvevelFOTAStatusListener listener) {
        statusListener = listener;
        binFilePath = settings.getLeftBinFilePath();
        partnerBinFilePath = settings.getRightBinFilePath();
        infoLatch = null;
        runQuery(settings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual);
        notifyStatus(FotaStatus.STATUS_STARTED);
    }

    private void startTransfer() {
        phase = Phase.Transfer;
        runsDone = 0;
        runFraction = 0;
        if (dual) {
            FotaDualParams params = new FotaDualParams();
            params.action = FotaDualActionEnum.StartFota;
            fotaManager.startDualFota(binFilePath, partnerBinFilePath, params);
        } else {
            FotaSingleParams params = new FotaSingleParams();
            params.action = FotaSingleActionEnum.StartFota;
            if (!fotaManager.startSingleFota(binFilePath, params, AgentPartnerEnum.AGENT.getId())) {
                phase = Phase.Idle;
                notifyStatus(FotaStatus.FOTA_START_FAIL);
            }
        }
    }

    @Override
    public void stopDataTransfer() {
        phase = Phase.Idle;
        if (dual) {
            fotaManager.cancelDualFota();
        } else {
            fotaManager.cancelSingleFota();
        }
        notifyStatus(FotaStatus.USER_CANCELLED);
    }

    @Override
    public void applyNewFirmware(int batteryThreshold) {
        phase = Phase.Commit;
        fotaManager.getDualModel().batteryThreshold = batteryThreshold;
        fotaManager.startSingleCommit();
    }

    void notifyStatus(FotaStatus status) {
        logger.d(TAG, "status = " + status);
        LorvevelFOTAStatusListener listener = statusListener;
        if (listener != null) listener.onFotaStatusChanged(status);
    }

    void notifyProgress(int progress) {
        LorvevelFOTAStatusListener listener = statusListener;
        if (listener != null) listener.onFotaProgressChanged(progress);
    }

    /** The end of the manager's queued stages: the next step of this control's flow. */
    @Override
    public void onFotaStopped(String message) {
        switch (phase) {
            case Query:
                CountDownLatch latch = infoLatch;
                if (latch != null) {
                    latch.countDown();
                } else if (startRequested) {
                    handler.post(this::startTransfer);
                }
                break;
            case Transfer:
                phase = Phase.Idle;
                notifyProgress(100);
                notifyStatus(FotaStatus.STATUS_REBOOT);
                break;
            case Commit:
                phase = Phase.Idle;
                notifyStatus(FotaStatus.STATUS_SUCCEED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSingleAction(FotaSingleActionEnum action) {
        if (action == FotaSingleActionEnum.StartFota) startRequested = true;
    }

    @Override
    public void onDualAction(FotaDualActionEnum action) {
        if (action == FotaDualActionEnum.StartFota) startRequested = true;
    }

    @Override
    public void onStatusChanged(FotaSingleInfo deviceStatus) {
        agentVersion = deviceStatus.version;
    }

    @Override
    public void onTransferResult(FotaDualInfo transferResult) {
        agentVersion = transferResult.agentVersion;
        partnerVersion = transferResult.partnerVersion;
    }

    @Override
    public void onProgress(String msg, int completedStages, int totalStages, int stageProgress, int stageTotal) {
        if (phase != Phase.Transfer || totalStages == 0 || stageTotal == 0) return;
        // A finished stage is reported with completedStages already counting it.
        float done = stageProgress < stageTotal ? completedStages + (float) stageProgress / stageTotal : completedStages;
        float fraction = Math.min(1f, done / totalStages);
        int runs = dual ? 2 : 1;
        if (fraction < runFraction && runsDone < runs - 1) runsDone++;
        runFraction = fraction;
        notifyProgress((int) ((runsDone + fraction) * 100 / runs));
    }

    @Override
    public void onError(int fotaStageEnum, int errorEnum, String errorMessage) {
        Phase failed = phase;
        phase = Phase.Idle;
        CountDownLatch latch = infoLatch;
        if (latch != null) latch.countDown();
        FotaErrorEnum error = FotaErrorEnum.values()[errorEnum];
        if (error == FotaErrorEnum.BATTERY_LOW) {
            notifyStatus(FotaStatus.BATTERY_LOW);
        } else if (error == FotaErrorEnum.USER_CANCELLED) {
            notifyStatus(FotaStatus.USER_CANCELLED);
        } else if (error == FotaErrorEnum.ABNORMALLY_DISCONNECTED || error == FotaErrorEnum.CONNECTION_ERROR) {
            notifyStatus(FotaStatus.FOTA_DISCONNECTED);
        } else if (failed == Phase.Commit) {
            notifyStatus(FotaStatus.FOTA_COMMIT_FAIL);
        } else {
            notifyStatus(FotaStatus.FOTA_UPDATING_FAIL);
        }
    }

    @Override
    public void onInterrupted(String message) {
        phase = Phase.Idle;
        notifyStatus(FotaStatus.FOTA_UPDATING_FAIL);
    }

    @Override
    public void onLog(String msg) {
    }

    @Override
    public void onRespStatus(byte status, int cmdId) {
    }

    @Override
    public void onStageName(String stageName) {
    }

    @Override
    public void onStageStart(String stageName) {
    }

    @Override
    public void onPartnerEvent(AgentPartnerEnum partner, String data) {
    }

    @Override
    public void onRunningChanged(boolean isRunning) {
    }
}
