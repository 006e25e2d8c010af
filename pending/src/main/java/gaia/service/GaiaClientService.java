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

import androidx.annotation.k0_2;
import androidx.annotation.NonNull;

import com.qualcomm.qti.gaiaclient.core.bluetooth.f_2;
import com.qualcomm.qti.gaiaclient.core.bluetooth.h_2;
import com.qualcomm.qti.gaiaclient.core.publications.c_2;
import com.qualcomm.qti.gaiaclient.core.requests.d_2;
import com.qualcomm.qti.gaiaclient.core.tasks.e_2;
import com.qualcomm.qti.gaiaclient.core.tasks.g_2;

import gaia.util.BluetoothHelper;

/**
 * Holds the singleton managers of the GAIA client: publications, GAIA, QTIL, requests, tasks and
 * transport.
 */
public final class GaiaClientService {

    private static final String TAG = "GaiaClientService";

    private final g_2 taskManager;
    /**
     * Declared as requests.a_2 but built as requests.d_2, so only a_2's members are reachable
     * through this field.
     */
    private final com.qualcomm.qti.gaiaclient.core.requests.a_2 requestManager;
    private final c_2 publicationManager;
    private final com.qualcomm.qti.gaiaclient.core.gaia.d_2 gaiaManager;
    private final com.qualcomm.qti.gaiaclient.core.gaia.qtil.c_2 qtilManager;
    private final h_2 transportManager;
    /**
     * The same object is registered in the constructor and unregistered in teardown. The context
     * given to release must be the one it was registered with, or Android's unregisterReceiver
     * throws.
     */
    private final com.qualcomm.qti.gaiaclient.core.bluetooth.a_2 adapterStateReceiver;
    private final com.qualcomm.qti.gaiaclient.core.bluetooth.reconnection.d_2 reconnectionManager;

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
        taskManager = new g_2();
        requestManager = new d_2();
        publicationManager = new c_2();
        // The adapter is looked up once, kept only as a local, and passed only to the reconnection
        // manager.
        BluetoothAdapter bluetoothAdapter = BluetoothHelper.getBluetoothAdapter(context);

        // gaiaManager must be built before qtilManager, which takes it as a constructor argument.
        gaiaManager = new com.qualcomm.qti.gaiaclient.core.gaia.d_2(publicationManager);
        qtilManager = new com.qualcomm.qti.gaiaclient.core.gaia.qtil.c_2(gaiaManager, publicationManager);
        transportManager = new h_2(publicationManager);
        adapterStateReceiver = new com.qualcomm.qti.gaiaclient.core.bluetooth.a_2(publicationManager);
        // Registration happens inside the constructor, so the receiver starts getting adapter
        // state changes as soon as prepare creates the instance.
        context.registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // This is built last because it needs the task manager, the publication manager and the
        // transport manager, which are all created above.
        reconnectionManager = new com.qualcomm.qti.gaiaclient.core.bluetooth.reconnection.d_2(taskManager, publicationManager, transportManager, bluetoothAdapter);
    }

    /**
     * Get the singleton instance of the {@link com.qualcomm.qti.gaiaclient.core.gaia.a_2}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static com.qualcomm.qti.gaiaclient.core.gaia.a_2 getGaiaManager() {
        if (instance != null) {
            // The field is declared as gaia.d_2, but the getter returns it as gaia.a_2, so callers
            // see only that type.
            return instance.gaiaManager;
        }
        // Rather than returning null, a missing prepare call surfaces here as an exception whose
        // message names this getter.
        throw new RuntimeException(
                "GaiaClientService.getGaiaManager:" + " must call GaiaClientService.prepare() first");
    }

    /**
     * Get the singleton instance of the
     * {@link com.qualcomm.qti.gaiaclient.core.publications.a_2}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static com.qualcomm.qti.gaiaclient.core.publications.a_2 getPublicationManager() {
        if (instance != null) {
            // The publication manager is built as publications.c_2 and exposed here as
            // publications.a_2.
            return instance.publicationManager;
        }
        throw new RuntimeException(
                "GaiaClientService.getPublicationManager:" + " must call GaiaClientService.prepare() first");
    }

    /**
     * Get the singleton instance of the {@link com.qualcomm.qti.gaiaclient.core.gaia.qtil.a_2}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static com.qualcomm.qti.gaiaclient.core.gaia.qtil.a_2 getQtilManager() {
        if (instance != null) {
            // The QTIL manager is built as qtil.c_2 and exposed here as qtil.a_2.
            return instance.qtilManager;
        }
        throw new RuntimeException("GaiaClientService.getQtilManager:" + " must call GaiaClientService.prepare() first");
    }

    /**
     * Get the singleton instance of the {@link com.qualcomm.qti.gaiaclient.core.requests.a_2}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static com.qualcomm.qti.gaiaclient.core.requests.a_2 getRequestManager() {
        if (instance != null) {
            return instance.requestManager;
        }
        throw new RuntimeException(
                "GaiaClientService.getRequestManager:" + " must call GaiaClientService.prepare() first");
    }

    /**
     * Get the singleton instance of the
     * {@link e_2}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static e_2 getTaskManager() {
        if (instance != null) {
            // The task manager is built as g_2 and returned through the e_2 type.
            return instance.taskManager;
        }
        throw new RuntimeException("GaiaClientService.getTaskManager:" + " must call GaiaClientService.prepare() first");
    }

    /**
     * Get the singleton instance of the
     * {@link f_2}.
     *
     * @return The singleton instance.
     * @throws RuntimeException if this method is called before {@link #prepare(Context)}.
     */
    @NonNull
    public static f_2 getTransportManager() {
        if (instance != null) {
            // The transport manager is built as h_2 and returned through the f_2 type.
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
    @k0_2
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
    @k0_2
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
        reconnectionManager.I();
        publicationManager.e();
        gaiaManager.d();
        transportManager.h();
        taskManager.e();
        qtilManager.l();
    }
}
