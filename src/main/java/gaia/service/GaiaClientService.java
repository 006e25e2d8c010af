/*
 * Keeps one process-wide instance that builds and owns the client's managers; prepare creates it
 * and release discards it. The constructor wires the managers together. The publication manager is
 * handed to the GAIA, QTIL, transport and adapter-state objects, and the reconnection manager also
 * receives the task and transport managers and the Bluetooth adapter. Each static getter returns
 * one field of the instance, or throws if prepare has not run, and isServiceReady reports which
 * case holds. release unregisters the broadcast receiver and calls a teardown method on each
 * manager before clearing the instance, so after release the getters throw again until prepare is
 * called once more.
 */
package gaia.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.qualcomm.qti.gaiaclient.core.bluetooth.AdapterStateReceiver;
import com.qualcomm.qti.gaiaclient.core.bluetooth.TransportManager;
import com.qualcomm.qti.gaiaclient.core.bluetooth.reconnection.ReconnectionManager;
import com.qualcomm.qti.gaiaclient.core.gaia.GaiaManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QtilManager;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.tasks.TaskManager;

import gaia.util.BluetoothHelper;

/**
 * Holds the singleton managers of the GAIA client: publications, GAIA, QTIL, requests, tasks and
 * transport.
 */
public final class GaiaClientService {

    private static final String TAG = "GaiaClientService";

    private final TaskManager taskManager;
    private final RequestManager requestManager;
    private final PublicationManager publicationManager;
    private final GaiaManager gaiaManager;
    private final QtilManager qtilManager;
    private final TransportManager transportManager;
    /**
     * The same object is registered in the constructor and unregistered in teardown. The context
     * given to release must be the one it was registered with, or Android's unregisterReceiver
     * throws.
     */
    private final AdapterStateReceiver adapterStateReceiver;
    private final ReconnectionManager reconnectionManager;

    /**
     * The singleton instance shared by the app.
     */
    private static GaiaClientService instance;

    /**
     * Create the manager instances.
     * @param context The app {@link Context}.
     */
    private GaiaClientService(@NonNull Context context) {
        // The task, request and publication managers take no arguments, so they are built first.
        // The publication manager must exist before the GAIA, QTIL, transport and receiver objects
        // below receive it.
        taskManager = new TaskManager();
        requestManager = new RequestManager();
        publicationManager = new PublicationManager();
        // The adapter is looked up once, kept only as a local, and passed only to the reconnection
        // manager.
        BluetoothAdapter bluetoothAdapter = BluetoothHelper.getBluetoothAdapter(context);

        // gaiaManager must be built before qtilManager, which takes it as a constructor argument.
        gaiaManager = new GaiaManager(publicationManager);
        qtilManager = new QtilManager(gaiaManager, publicationManager);
        transportManager = new TransportManager(publicationManager);
        adapterStateReceiver = new AdapterStateReceiver(publicationManager);
        // Registration happens inside the constructor, so the receiver starts getting adapter
        // state changes as soon as prepare creates the instance.
        context.registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // This is built last because it needs the task manager, the publication manager and the
        // transport manager, which are all created above.
        reconnectionManager = new ReconnectionManager(taskManager, publicationManager, transportManager, bluetoothAdapter);
    }

    /**
     * Get the singleton instance of the {@link GaiaManager}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static GaiaManager getGaiaManager() {
        if (instance != null) {
            return instance.gaiaManager;
        }
        // Rather than returning null, a missing prepare call surfaces here as an exception whose
        // message names this getter.
        throw new RuntimeException(
                "GaiaClientService.getGaiaManager:" + " must call GaiaClientService.prepare() first");
    }

    /**
     * Get the singleton instance of the
     * {@link PublicationManager}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static PublicationManager getPublicationManager() {
        if (instance != null) {
            return instance.publicationManager;
        }
        throw new RuntimeException(
                "GaiaClientService.getPublicationManager:" + " must call GaiaClientService.prepare() first");
    }

    /**
     * Get the singleton instance of the {@link QtilManager}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static QtilManager getQtilManager() {
        if (instance != null) {
            return instance.qtilManager;
        }
        throw new RuntimeException("GaiaClientService.getQtilManager:" + " must call GaiaClientService.prepare() first");
    }

    /**
     * Get the singleton instance of the {@link RequestManager}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static RequestManager getRequestManager() {
        if (instance != null) {
            return instance.requestManager;
        }
        throw new RuntimeException(
                "GaiaClientService.getRequestManager:" + " must call GaiaClientService.prepare() first");
    }

    /**
     * Get the singleton instance of the
     * {@link TaskManager}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static TaskManager getTaskManager() {
        if (instance != null) {
            return instance.taskManager;
        }
        throw new RuntimeException("GaiaClientService.getTaskManager:" + " must call GaiaClientService.prepare() first");
    }

    /**
     * Get the singleton instance of the
     * {@link TransportManager}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static TransportManager getTransportManager() {
        if (instance != null) {
            return instance.transportManager;
        }
        throw new RuntimeException(
                "GaiaClientService.getTransportManager:" + " must call GaiaClientService.prepare() first");
    }

    /**
     * Check if the service is ready.
     *
     * @return True if the service is ready and false otherwise.
     */
    public static boolean isServiceReady() {
        // Only checks for an instance, without creating one. The result is logged at info level on
        // every call.
        final boolean serviceReady = instance != null;
        Log.i(TAG, "isServiceReady " + serviceReady);
        return serviceReady;
    }

    /**
     * Prepares the singleton instance.
     *
     * @param context The {@link Context} to bind on.
     */
    @MainThread
    public static void prepare(@NonNull Context context) {
        // A second prepare while an instance exists is ignored, so the receiver is registered only
        // once and later contexts go unused.
        if (instance == null) {
            instance = new GaiaClientService(context);
        }
    }

    /**
     * Frees the singleton instance.
     *
     * @param context The {@link Context} used to create the instance.
     */
    @MainThread
    public static void release(@NonNull Context context) {
        // Calling release without a prior prepare, or calling it twice, does nothing.
        if (instance != null) {
            instance.teardown(context);
            // The instance is cleared only after teardown returns, so if teardown throws, the
            // instance stays set.
            instance = null;
        }
    }

    /**
     * Tear down the singleton instance by releasing each manager.
     *
     * @param context The context to use.
     */
    private void teardown(@NonNull Context context) {
        // Unregistering comes first, so adapter state broadcasts stop reaching the receiver before
        // any manager below is released.
        context.unregisterReceiver(adapterStateReceiver);
        // Teardown order differs from construction order: qtilManager is released last, after
        // gaiaManager, which it was built from.
        reconnectionManager.release();
        publicationManager.release();
        gaiaManager.release();
        transportManager.release();
        taskManager.release();
        qtilManager.release();
    }
}
