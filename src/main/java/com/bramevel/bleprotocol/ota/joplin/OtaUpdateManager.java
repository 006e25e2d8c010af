/*
 * Drives an over-the-air update of one device and reports it as two streams: percent progress and
 * UpdateState. start stores the device, creates fresh progress and state subjects, and subscribes
 * to the caller's connection-state stream; each change is passed to otaService and then pushed
 * into connectionStateSubject. SDK progress callbacks feed otaStatusSubject and progressSubject,
 * and combineStates receives a connection state together with an OTA status, arming or cancelling
 * two CountDownTimers and emitting states. A timer expiry, a repeated timeout or an SDK error ends
 * in handleError, which fails both subjects, while abort completes them and sets them to null.
 */
package com.bramevel.bleprotocol.ota.joplin;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellefen.tymappplatform.TAProtocol.TAProtocol.TADevice;
import com.tellefen.tymappplatform.TAService.TAOtaSignalDataProcessingService.TAOtaService;
import com.tellefen.tymappplatform.utils.TACommonDefinitions.OTAStatusType;
import com.tellefen.tymappplatform.utils.TAErrorDescription;
import com.bramevel.bleprotocol.ota.IOTAService.UpdateState;
import com.bramevel.bleprotocol.ota.OtaError;
import com.bramevel.bleprotocol.ota.OtaError.ErrorType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.File;

import timber.log.Timber;

public class OtaUpdateManager implements OtaListener {

    /**
     * onProgressStatus multiplies the SDK's float progress by this, so 0.42 is reported as 42.0.
     */
    private static final int MAX_PERCENT = 100;
    /**
     * Watchdog window for the upload: if updateTimer is not cancelled within 30 seconds of a
     * start, handleError fails the update.
     */
    private static final int UPDATE_TIMEOUT_MS = 30_000;
    /**
     * Started at Activating and cancelled at MCUUpgrading; if no MCUUpgrading status arrives
     * within 100 seconds, the update fails.
     */
    private static final int RECONNECT_TIMEOUT_MS = 100_000;
    /**
     * reconnectCount is pre-incremented, so timeouts 1 and 2 emit REBOOT_NEEDED and timeout 3
     * fails the update.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 3;
    /**
     * 99.5: during MCUUpgrading the watchdog is re-armed only below this, so flashing that is
     * nearly done is never timed out.
     */
    private static final double FLASHING_PROGRESS_THRESHOLD = MAX_PERCENT - 0.5;
    public static final String VERSION = "6.0.0";

    private final TAOtaService otaService;
    private TADevice device;

    private CountDownTimer updateTimer;
    private CountDownTimer reconnectTimer;

    /**
     * Created once in the constructor and never completed, unlike the progress and state subjects,
     * which each start call replaces.
     */
    private PublishSubject<OTAStatusType> otaStatusSubject;
    private BehaviorSubject<TymphanyOtaConnectionState> connectionStateSubject;
    private BehaviorSubject<Double> progressSubject;
    private BehaviorSubject<UpdateState> stateSubject;
    private boolean isUpdating;
    private Disposable combinedDisposable;
    private Disposable stateDisposable;
    /**
     * Counts consecutive TIMEOUT pairings; any status received while CONNECTED resets it to 0.
     */
    private int reconnectCount = 0;

    public OtaUpdateManager(@NonNull final TAOtaService otaService) {

        this.otaService = otaService;
        otaStatusSubject = PublishSubject.create();
        connectionStateSubject = BehaviorSubject.create();
        // Both timers are built once and reused across updates; each start counts its full window
        // again.
        createUpdateTimer();
        createReconnectTimer();
        otaService.registerCallback(this);
    }

    private void subscribeCombinedState() {

        // combineStates is called only for its side effects, and its Boolean result is always
        // true. The Disposable is kept so completion, handleError and disposeSubscriptions can
        // stop it.
        combinedDisposable = Observable.combineLatest(connectionStateSubject, otaStatusSubject, (state, status) -> combineStates(state, status))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private Boolean combineStates(final TymphanyOtaConnectionState state, final OTAStatusType status) {

        switch (state) {
            case CONNECTED:
                handleConnectedStatus(status);
                break;

            case DISCONNECTED:
                handleDisconnectedStatus(status);
                break;

            case TIMEOUT:
                handleTimeoutStatus(status);
                break;

            default:
                break;
        }

        // Falls back to "0" when abort has set progressSubject to null or it holds no value, so
        // logging never reads a missing value.
        String progress = progressSubject == null || progressSubject.getValue() == null ? "0" : progressSubject.getValue().toString();
        String message = "Combining:" + "\n" + "\tconnection:\t" + state.name() + "\n" + "\tota:       \t" + status.name() + "\n\n\tprogress   \t" + progress;
        Timber.v(message);

        return true;
    }

    private void handleTimeoutStatus(final OTAStatusType status) {
        Timber.e("handleTimeoutStatus");

        // A timeout before the transfer has started is ignored and does not count toward the
        // limit.
        if (status != OTAStatusType.NotStarted) {
            if (++reconnectCount < MAX_RECONNECT_ATTEMPTS) {
                Timber.e("Reconnection after timeout " + reconnectCount);
                emitState(UpdateState.REBOOT_NEEDED);
            } else {
                Timber.e("Reconnection limit exceeded!");
                handleError(new OtaError(ErrorType.UNDEFINED, "Connection timeout occurred"));
            }
        }
    }

    private void handleDisconnectedStatus(final OTAStatusType status) {
        // A disconnect stops the watchdog; during Activating or MCUUpgrading it is reported as
        // REBOOT_NEEDED, after any other status as DISCONNECTED.
        updateTimer.cancel();

        emitState(status == OTAStatusType.Activating || status == OTAStatusType.MCUUpgrading ?
                UpdateState.REBOOT_NEEDED : UpdateState.DISCONNECTED);
    }

    private void handleConnectedStatus(final OTAStatusType status) {
        reconnectCount = 0;
        switch (status) {
            case Paused:
            case Validated:
            case NotStarted:
            case OTAReady:
                // Idle statuses re-arm the watchdog only once an update is under way, so a stalled
                // transfer still times out.
                if (isUpdating) {
                    updateTimer.start();
                }
                break;
            case Downloading:
                isUpdating = true;
                // Cancel then start restarts the 30-second window on every Downloading status, so
                // the timer fires only after 30 seconds without another one.
                updateTimer.cancel();
                updateTimer.start();
                emitState(UpdateState.UPLOADING_TO_DEVICE);
                break;
            case DownloadFinished:
                isUpdating = true;
                break;
            case Activating:
                isUpdating = true;
                updateTimer.cancel();
                // Hands over from the upload watchdog to the 100-second reconnect timer.
                reconnectTimer.start();
                emitState(UpdateState.FLASHING_DEVICE);
                break;
            case MCUUpgrading:
                reconnectTimer.cancel();
                isUpdating = true;
                updateTimer.cancel();
                // Example: at 42.0 percent the watchdog is re-armed; at 99.7 it stays off, and it
                // stays off as well when progressSubject is null or holds no value.
                if (progressSubject != null && progressSubject.getValue() != null &&
                        progressSubject.getValue() < FLASHING_PROGRESS_THRESHOLD) {
                    updateTimer.start();
                }
                emitState(UpdateState.FLASHING_DEVICE);
                break;
            case MCUUpgradeFinish:
                isUpdating = false;
                updateTimer.cancel();
                emitState(UpdateState.COMPLETED);
                // Completes both streams and disposes the combined subscription, so later statuses
                // no longer reach combineStates.
                if (stateSubject != null) {
                    stateSubject.onComplete();
                }
                if (progressSubject != null) {
                    progressSubject.onComplete();
                }
                combinedDisposable.dispose();
                break;
            case Error:
                handleError(new OtaError(ErrorType.SDK_FLASHING_ERROR));
                break;
        }
    }

    private void subscribeConnectionState(@NonNull final File otaFile,
                                          @NonNull final String otaVersion,
                                          @NonNull Observable<TymphanyOtaConnectionState> connectionState) {

        // Each connection change is handled with the file and version given to start; the
        // Disposable is kept for handleError and disposeSubscriptions.
        stateDisposable = connectionState.subscribe(state -> onConnectionStateChanged(otaFile, otaVersion, state));
    }

    private void createReconnectTimer() {

        // The tick interval equals the total, so onTick does nothing and only onFinish matters.
        reconnectTimer = new CountDownTimer(RECONNECT_TIMEOUT_MS, RECONNECT_TIMEOUT_MS) {
            @Override
            public void onTick(long l) {
                // empty
            }

            @Override
            public void onFinish() {
                OtaError exception = new OtaError(ErrorType.UPDATE_TIMEOUT,
                        "Reconnection timeout occurred during OTA update");
                handleError(exception);
            }
        };
    }

    private void setDevice(@NonNull final TADevice device) {

        this.device = device;
    }

    private void initProgressSubject() {

        progressSubject = BehaviorSubject.createDefault(0.0);
    }

    private void initStateSubject() {

        stateSubject = BehaviorSubject.createDefault(UpdateState.NOT_STARTED);
    }

    private void createUpdateTimer() {

        updateTimer = new CountDownTimer(UPDATE_TIMEOUT_MS, UPDATE_TIMEOUT_MS) {
            @Override
            public void onTick(long l) {
                // empty
            }

            @Override
            public void onFinish() {
                OtaError exception = new OtaError(ErrorType.UPDATE_TIMEOUT,
                        "Update timeout occurred during OTA update");
                handleError(exception);
            }
        };
    }

    /**
     * On CONNECTED the device is passed to otaService.G0, and otaService.X is called with the
     * device, file and version only while the state is still NOT_STARTED. A later reconnection
     * mid-update therefore does not call X again.
     */
    private void onConnectionStateChanged(File tpumgroupbinbytes, String terminal,
                                          final TymphanyOtaConnectionState state) throws Exception {

        switch (state) {
            case CONNECTED:
                otaService.deviceConnected(device);

                if (progressSubject != null && stateSubject.getValue() == UpdateState.NOT_STARTED) {
                    otaService.start(device, tpumgroupbinbytes, terminal);
                    // Moving the state off NOT_STARTED here is what keeps later connections out of
                    // this branch.
                    emitState(UpdateState.UPLOADING_TO_DEVICE);
                }
                break;
            case DISCONNECTED:
                otaService.deviceDisconnected(device);
                break;
            default:
        }
        // The new state is recorded only after the otaService calls for it have been made.
        connectionStateSubject.onNext(state);
    }

    private void handleError(Throwable error) {

        isUpdating = false;

        updateTimer.cancel();
        reconnectTimer.cancel();

        // The device is passed to otaService.s0 on every error path, the same call abort makes.
        otaService.stop(device);

        // onError ends each stream, so subscribers of getState and getProgress receive the error
        // as a terminal event; the subjects are not set to null.
        if (stateSubject != null && stateSubject.hasObservers()) {
            stateSubject.onError(error);
        }

        if (progressSubject != null && progressSubject.hasObservers()) {
            progressSubject.onError(error);
        }

        // Disposing both subscriptions stops further connection changes and status pairings from
        // driving the timers or states.
        if (combinedDisposable != null) {
            combinedDisposable.dispose();
        }

        if (stateDisposable != null) {
            stateDisposable.dispose();
        }
    }

    private void emitProgress(final Double progress) {

        // The null check covers the time after abort, when the subject has been dropped.
        if (progressSubject != null) {
            progressSubject.onNext(progress);
        }
    }

    private void emitState(final UpdateState state) {

        if (stateSubject != null) {
            stateSubject.onNext(state);
        }
    }

    /**
     * Emits ABORTING, passes the device to otaService.s0, then pushes progress 0.0 and ABORTED
     * before completing each subject and setting it to null. Both subscriptions stay active;
     * disposeSubscriptions stops them.
     */
    public void abort() {
        emitState(UpdateState.ABORTING);

        otaService.stop(device);
        isUpdating = false;
        updateTimer.cancel();
        reconnectTimer.cancel();
        if (progressSubject != null) {
            emitProgress(0.0);
            progressSubject.onComplete();
            progressSubject = null;
        }
        if (stateSubject != null) {
            emitState(UpdateState.ABORTED);
            stateSubject.onComplete();
            stateSubject = null;
        }
    }

    /**
     * Stops both subscriptions without touching the timers or subjects.
     */
    public void disposeSubscriptions() {

        if (combinedDisposable != null) {
            combinedDisposable.dispose();
        }
        if (stateDisposable != null) {
            stateDisposable.dispose();
        }
    }

    /**
     * Null after abort until the next start; each start creates a new subject, so earlier
     * subscribers stay on the old one.
     */
    @Nullable
    public Observable<Double> getProgress() {
        return progressSubject;
    }

    @Nullable
    public Observable<UpdateState> getState() {
        return stateSubject;
    }

    @Override
    public void onProgressStatus(final TADevice tadevice, final OTAStatusType otastatustype,
                                 final float progress, final TAErrorDescription taerrordescription) {

        // Every SDK status is published, whatever the connection state.
        otaStatusSubject.onNext(otastatustype);
        emitProgress((double) progress * MAX_PERCENT);
    }

    /**
     * Returns true if the device is currently updating.
     *
     * @return true if updating, false otherwise
     */
    public boolean isUpdating() {
        return isUpdating;
    }

    /**
     * Starts the OTA (Over-The-Air) update process for the specified device.
     *
     * @param device           the device to be updated
     * @param otaFile          the OTA file containing the update data
     * @param otaVersion       the version of the OTA update
     * @param connectionState  the connection state changes
     */
    public void start(@NonNull final TADevice device,
                      @NonNull final File otaFile,
                      @NonNull final String otaVersion,
                      @NonNull Observable<TymphanyOtaConnectionState> connectionState) {
        // The subjects must exist before the connection stream is subscribed, because
        // onConnectionStateChanged reads stateSubject to decide whether to call otaService.X. The
        // combined subscription comes last, once both subjects exist.
        isUpdating = true;
        setDevice(device);
        initProgressSubject();
        initStateSubject();
        subscribeConnectionState(otaFile, otaVersion, connectionState);
        subscribeCombinedState();
    }
}
