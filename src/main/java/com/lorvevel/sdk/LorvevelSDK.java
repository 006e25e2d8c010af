/*
 * Keeps one process-wide object that holds the state of the headset connection, hands out control
 * objects for each chip family, and runs device requests one at a time through a queue of Flow
 * objects. A caller passes a Flow to addFlow. If nothing is running, addFlow takes it from the
 * queue and execFlow routes it by its FLOW_ENUM to the PEQ control, the common control or the
 * chip-specific device control. The static fair flowLock guards the queue, runningFlow and the
 * cached controls. Each getter rebuilds its cached control when the connector now points at a
 * device with a different target address. init must run first, because every getter returns null
 * while lorvevelConnector is null.
 */
package com.lorvevel.sdk;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.PEQControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.FotaStatus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LorvevelSDK {
    /**
     * Static and fair, so threads that wait get the lock in arrival order. It is reentrant, so
     * destroy can call destroyMgr, and initMgr can call destroyMgr, while already holding it.
     */
    static ReentrantLock flowLock = new ReentrantLock(true);
    /**
     * Pending flows in first-in, first-out order. The queue is concurrent because addFlow adds to
     * it before taking flowLock.
     */
    static ConcurrentLinkedQueue<Flow> flowQueue = new ConcurrentLinkedQueue<>();
    /**
     * The flow being executed, or null when idle. addFlow starts the queue only while this is
     * null. runNextFlow replaces it with the next flow, or null, and initFlowQueue clears it.
     */
    static Flow runningFlow;
    /**
     * Guarded by flowLock. flowStarting is true while a thread is in startFlow, where execFlow
     * runs without the lock. A runNextFlow meanwhile (the flow failing, or a reply ending it before
     * its requests are all queued) only sets nextFlowDue, and that thread takes the next flow once
     * execFlow returns; so two flows never start at once, and a receive thread that holds its
     * manager's stage lock never waits for a thread that is waiting for that lock.
     */
    private static boolean flowStarting;
    private static boolean nextFlowDue;
    private static LorvevelSDK instance = new LorvevelSDK();
    private Context context;
    String tag = "LorvevelSDK";
    LorvevelLogger logger = LorvevelLogger.getInstance();
    private Connector lorvevelConnector;
    /**
     * Chooses which control classes getDeviceControl and getFotaControl build. With UNKNOWN, both
     * of them return null.
     */
    public ChipType chipType = ChipType.UNKNOWN;
    public DeviceType deviceType = DeviceType.UNKNOWN;
    FotaStatus fotaStatus = FotaStatus.STATUS_UNKNOWN;
    boolean connected = false;
    boolean busy = false;
    boolean paired = false;
    /**
     * Gates getDeviceControl, getPEQControl and getFotaControl. This class only ever sets it to
     * false, in initMgr.
     */
    boolean chipInitialized = false;
    boolean fotaSupported = false;
    /**
     * Whether the agent is the right earbud, as the device controls last read its audio channel.
     */
    boolean isAgentRight = false;

    /**
     * Cached controls, one per family. Each is tied to the device the connector held when it was
     * built, and is replaced once isDifferentDevice reports a new target address.
     */
    private CommonControlImpl commonControl;
    private LorvevelPeqControl peqControl;

    private LorvevelAb155xDeviceControl ab155xControl;
    private Ab1562DeviceControl ab1562Control;
    private AB1568DeviceControl ab1568Control;
    private Ab158xDeviceControl ab158xControl;


    private  AB155xFotaControl ab155xFotaControl;
    private AB1562FotaControl ab1562FotaControl;
    private AB1568FotaControl ab1568FotaControl;
    private AB1568RelayFotaControl ab1568RelayFotaControl;


    /**
     * Private, so the eagerly built instance from getInstance is the only one.
     */
    private LorvevelSDK() {

    }

    public static LorvevelSDK getInstance() {
        return instance;
    }

    /**
     * The flow is queued before the lock is taken. Under the lock the head of the queue becomes
     * runningFlow only when no flow is running, and it is run once the lock is released, as in
     * runNextFlow. Otherwise the flow waits in the queue until a later runNextFlow reaches it. A
     * null flow is logged and dropped without touching the queue.
     */
    void addFlow(Flow flowObj) {
        logger.d(tag, "function = addFlow-begin");
        if (flowObj == null) {
            logger.d(tag, "state = flowObj is null");
        } else {
            logger.d(tag, "state = addFlow: " + flowObj.getFlowType());
            flowQueue.add(flowObj);
            Flow next = null;

            try {
                // First tries to take the lock at once, then waits up to 3000 ms. If both attempts
                // fail, the start check is skipped and the flow stays queued.
                if (flowLock.tryLock() || flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                    if (runningFlow == null) {
                        next = runningFlow = flowQueue.poll();
                        flowStarting = next != null;
                    } else {
                        logger.d(tag, "state = mRunningFlow: " + runningFlow.getFlowType());
                    }
                }
            } catch (Exception e) {
                logger.e(e);
            } finally {
                if (flowLock.isHeldByCurrentThread()) flowLock.unlock();
            }
            startFlow(next);

            logger.d(tag, "function = addFlow-end");
        }
    }

    /**
     * The kinds of request a Flow can carry. execFlow sends the five EQ kinds to peqControl and
     * GET_CHIP_NAME, GET_DEVICE_TYPE and GET_NVDM_VERSION to commonControl. Every other kind goes
     * to the chip control chosen by chipType.
     */
    enum FLOW_ENUM {
        GET_ALL_EQ_SETTINGS,
        GET_RUNNING_EQ_SETTINGS,
        SET_EQ_SETTINGS,
        RESET_EQ_SETTINGS,
        REPLACE_EQ_SETTINGS,
        GET_DEVICE_INFO,
        SET_DEVICE_NAME,
        GET_ANC_SETTINGS,
        SET_ANC_SETTINGS,
        GET_AUTO_PLAY_PAUSE_STATUS,
        SET_AUTO_PLAY_PAUSE_STATUS,
        GET_AUTO_POWER_OFF_STATUS,
        SET_AUTO_POWER_OFF_STATUS,
        GET_MULTI_AI_STATUS,
        SET_MULTI_AI_STATUS,
        GET_FIND_MY_BUDS,
        SET_FIND_MY_BUDS,
        GET_GESTURE_STATUS,
        SET_GESTURE_STATUS,
        RESET_GESTURE_STATUS,
        GET_RUNNING_OTA_INFO,
        GET_TWS_CONNECT_STATUS,
        SYNC_CRC_WITH_DEVICE,
        GET_SEALING_STATUS,
        GET_SEALING_STATUS_WITH_MUSIC,
        GET_BATTERY_INFO,
        GET_CHIP_NAME,
        GET_NVDM_VERSION,
        GET_SMART_SWITCH_STATUS,
        SET_SMART_SWITCH_STATUS,
        GET_TOUCH_STATUS,
        SET_TOUCH_STATUS,
        SEND_CUSTOM_CMD,
        GET_SDK_VERSION,
        GET_SHARE_MODE_STATE,
        SET_SHARE_MODE,
        GET_DEVICE_TYPE,
        GET_SIDETONE_STATUS,
        SET_SIDETONE_STATUS,
        GET_PAIRING_MODE_STATE,
        SET_PAIRING_MODE_STATE,
        GET_LINK_HISTORY,
        SET_DEVICE_LINK,
        GET_ADVANCED_PASSTHROUGH_STATUS,
        SET_ADVANCED_PASSTHROUGH_STATUS,
        START_ANC_USER_TRIGGER,
        STOP_ANC_USER_TRIGGER,
        RESTORE_ANC_USER_TRIGGER_COEF,
        UPDATE_ANC_USER_TRIGGER_COEF,
        GET_EAR_CANAL_COMPENSATION_STATUS,
        SET_EAR_CANAL_COMPENSATION_STATUS,
        GET_ENVIRONMENT_DETECTION_INFO,
        GET_ENVIRONMENT_DETECTION_STATUS,
        SET_ENVIRONMENT_DETECTION_STATUS
    }

    /**
     * Tears down the whole SDK under the lock. First the managers behind the device, common and
     * PEQ controls, then each FOTA control that exists, and the connector last. The control
     * references stay set, so init is needed to start again.
     */
    public void destroy() {
        logger.d(tag, "function = destroy()");

        try {
            if (flowLock.tryLock() || flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {

                // Runs while this thread already holds flowLock. destroyMgr takes it again, which
                // the reentrant lock allows.
                destroyMgr();

                if(ab155xFotaControl!=null){
                    ab155xFotaControl.destroy() ;
                }

                if(ab1562FotaControl!=null){
                    ab1562FotaControl.destroy();
                }
                if(ab1568FotaControl!=null){
                    ab1568FotaControl.destroy();
                }
                if(ab1568RelayFotaControl!=null){
                    ab1568RelayFotaControl.destroy();
                }

                // The connector is destroyed after the controls built on top of it.
                lorvevelConnector.destroy();
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (flowLock.isHeldByCurrentThread()) flowLock.unlock();
        }
    }

    /**
     * Destroys the manager inside each cached control but keeps the control references. initMgr
     * nulls them afterwards, and destroy leaves them for init to replace.
     */
    void destroyMgr() {
        logger.d(tag, "function = destroyMgr-begin");

        try {
            if (flowLock.tryLock() || flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // Waits for a getDeviceControl that is still building a control, so that control's
                // managers are torn down too rather than left running on the closed link.
                synchronized (this) {
                if (ab155xControl != null) {
                    ab155xControl.getLorvevelMmiMgr().destroy();
                }
                if (ab1562Control != null) {
                    ab1562Control.getLorvevelMmiMgr().destroy();
                }
                if (ab1568Control != null) {
                    ab1568Control.getLorvevelMmiMgr().destroy();
                }
                if (ab158xControl != null) {
                    ab158xControl.getLorvevelMmiMgr().destroy();
                }
                if (peqControl != null) {
                    peqControl.getLorvevelPeqMgr().destroy();
                }

                if (commonControl != null) {
                    commonControl.getCommonMgr().destroy();
                }
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (flowLock.isHeldByCurrentThread()) flowLock.unlock();
        }

        logger.d(tag, "function = destroyMgr-end");
    }

    /**
     * Runs on the thread that called addFlow or runNextFlow, after it has released flowLock. A
     * true result leaves the flow in runningFlow, so the queue stays blocked until runNextFlow is
     * called again. For example, SET_EQ_SETTINGS goes to peqControl, and GET_BATTERY_INFO falls
     * to the default branch and getChipControl.
     */
    void execFlow(Flow flowObj) {
        logger.d(tag, "function = execFlow-begin");
        FLOW_ENUM flowType = flowObj.getFlowType();
        boolean ret;

        switch (flowType) {
            case GET_ALL_EQ_SETTINGS:
            case GET_RUNNING_EQ_SETTINGS:
            case SET_EQ_SETTINGS:
            case RESET_EQ_SETTINGS:
            case REPLACE_EQ_SETTINGS:
                // peqControl is only read here, never built, so getPEQControl must have created it
                // before an EQ flow runs; without it the flow is dropped.
                ret = peqControl != null && peqControl.handleCommand(flowObj);
                break;
            case GET_CHIP_NAME:
            case GET_DEVICE_TYPE:
            case GET_NVDM_VERSION:
                // Like peqControl, commonControl is only created by its getter, getCommonControl.
                ret = commonControl != null && commonControl.handleCommand(flowObj);
                break;
            default:
                // getChipControl builds or refreshes the device control for the current chipType
                // before the flow is handed over; with none for it the flow is dropped.
                SdkBaseControl chipControl = getChipControl();
                ret = chipControl != null && chipControl.handleCommand(flowObj);
        }

        // A flow that could not be started is dropped and the next one runs, once this returns to
        // startFlow.
        if (!ret) {
            logger.d(tag, "state = ret is false");
            runNextFlow();
        }

        logger.d(tag, "function = execFlow-end");
    }

    /**
     * Unlike the other getters, this one does not check chipInitialized. It only needs the
     * connector.
     */
    CommonControl getCommonControl() {


        if (lorvevelConnector == null) {
            logger.d(tag, "error = mLorvevelConnector is null");
            return null;
        }

        if (commonControl == null) {
            logger.d(tag, "state = create LorvevelCommonControl");
            commonControl = new CommonControlImpl(
                    getLorvevelConnector()
            );
        } else {
            LorvevelDevice originDevice = commonControl.getDevice();

            // A change of target address destroys the old manager before building a replacement,
            // so two managers are never left live for one slot.
            if(isDifferentDevice(originDevice)){
                commonControl.getCommonMgr().destroy();
                logger.d(tag, "state = create another LorvevelCommonControl");
                commonControl = new CommonControlImpl(
                        getLorvevelConnector()
                );
            }
        }
        // The current chip name is pushed into the manager on every call, so a chipType change
        // reaches an existing control without rebuilding it.
        commonControl.getCommonMgr().setChipType(chipType.getName());
        return commonControl;
    }

    public Connector getLorvevelConnector() {
        return lorvevelConnector;
    }

    /**
     * Maps chipType to one of four device control classes, sharing one instance across related
     * chip types. For example, AB1565_DUAL and AB1568_DUAL both get the AB1568DeviceControl
     * cached in ab1568Control. AB1568_V3 gets Ab158xDeviceControl.
     */
    public synchronized LorvevelDeviceControl getDeviceControl() {
        if (lorvevelConnector == null) {
            logger.d(tag, "error = mLorvevelConnector is null");
            return null;
        } else if (!chipInitialized) {
            logger.d(tag, "error = chip not initialized");
            return null;
        }

        switch (chipType) {
            case AB155x:
                if (ab155xControl == null) {
                    logger.d(tag, "state = create AB155xDeviceControl");
                    ab155xControl = new LorvevelAb155xDeviceControl(
                            getLorvevelConnector()
                    );
                } else {
                    // Identifies the device an existing control was built for. The control is kept
                    // if the connector still points at the same target address.
                    LorvevelDevice originDevice = ab155xControl.getAgentDevice();

                    if(isDifferentDevice(originDevice)){
                        ab155xControl.getLorvevelMmiMgr().destroy();
                        logger.d(tag, "state = create another AB155xDeviceControl");
                        ab155xControl = new LorvevelAb155xDeviceControl(
                                getLorvevelConnector()
                        );
                    }
                }
                return ab155xControl;
            case AB1562:
            case AB1562E:
                if (ab1562Control == null) {
                    logger.d(tag, "state = create AB1562DeviceControl");
                    ab1562Control = new Ab1562DeviceControl(
                            getLorvevelConnector()
                    );
                } else {
                    LorvevelDevice originDevice = ab1562Control.getAgentDevice();

                    if(isDifferentDevice(originDevice)){
                        ab1562Control.getLorvevelMmiMgr().destroy();
                        logger.d(tag, "state = create another AB1562DeviceControl");
                        ab1562Control = new Ab1562DeviceControl(
                                getLorvevelConnector()
                        );
                    }
                }
                return ab1562Control;
            case AB1568:
            case AB1565_DUAL:
            case AB1568_DUAL:
                if (ab1568Control == null) {
                    logger.d(tag, "state = create AB1568DeviceControl");
                    ab1568Control = new AB1568DeviceControl(
                            getLorvevelConnector()
                    );
                } else {
                    LorvevelDevice originDevice = ab1568Control.getAgentDevice();

                    if(isDifferentDevice(originDevice)){
                        ab1568Control.getLorvevelMmiMgr().destroy();
                        logger.d(tag, "state = create another AB1568DeviceControl");
                        ab1568Control = new AB1568DeviceControl(
                                getLorvevelConnector()
                        );
                    }
                }
                return ab1568Control;
            case AB1568_V3:
            case AB158x:
            case AB157x:
            case AB1565_DUAL_V3:
            case AB1568_DUAL_V3:
            case AB158x_DUAL:
            case AB157x_DUAL:
                if (ab158xControl == null) {
                    logger.d(tag, "state = create AB158xDeviceControl");
                    ab158xControl = new Ab158xDeviceControl(
                            getLorvevelConnector()
                    );
                } else {
                    LorvevelDevice originDevice = ab158xControl.getAgentDevice();

                    if(isDifferentDevice(originDevice)){
                        ab158xControl.getLorvevelMmiMgr().destroy();
                        logger.d(tag, "state = create another AB158xDeviceControl");
                        ab158xControl = new Ab158xDeviceControl(
                                getLorvevelConnector()
                        );
                    }
                }
                return ab158xControl;

        }

        // Reached for every chip type not listed above, including UNKNOWN.
        return null;
    }

    /**
     * Builds or reuses one PEQ control for every chip type, and then passes it the chip name, as
     * getCommonControl does.
     */
    public PEQControl getPEQControl() {
        if (lorvevelConnector == null) {
            logger.d(tag, "error = mLorvevelConnector is null");
            return null;
        } else if (!chipInitialized) {
            logger.d(tag, "error = chip not initialized");
            return null;
        }

        if (peqControl == null) {
            logger.d(tag, "state = create LorvevelPEQControl");
            peqControl = new LorvevelPeqControl(
                    getLorvevelConnector()
            );
        } else {
            LorvevelDevice originDevice = peqControl.getAgentDevice();

            if(isDifferentDevice(originDevice)){
                peqControl.getLorvevelPeqMgr().destroy();
                logger.d(tag, "state = create another LorvevelPEQControl");
                peqControl = new LorvevelPeqControl(
                        getLorvevelConnector()
                );
            }
        }
        peqControl.getLorvevelPeqMgr().setChipType(chipType.getName());
        return peqControl;
    }

    /**
     * FOTA grouping differs from device control grouping. AB1568 and AB1568_V3 get
     * AB1568FotaControl with the connector alone. AB158x and AB157x get the same class with the
     * extra argument 2. The dual variants get AB1568RelayFotaControl, with 2 only for AB158x_DUAL
     * and AB157x_DUAL.
     */
    public LorvevelFOTAControl getFotaControl() {
        if (lorvevelConnector == null) {
            logger.d(tag, "error = mLorvevelConnector is null");
            return null;
        } else if (!chipInitialized) {
            logger.d(tag, "error = chip not initialized");
            return null;
        }

        switch (chipType) {
            case AB155x:
                if (ab155xFotaControl == null) {
                    logger.d(tag, "state = create AB155xFotaControl");
                    ab155xFotaControl = new AB155xFotaControl(lorvevelConnector);
                } else {
                    LorvevelDevice originDevice = ab155xFotaControl.getDevice();

                    if(isDifferentDevice(originDevice)){
                        ab155xFotaControl.destroy();
                        logger.d(tag, "state = create another AB155xFotaControl");
                        ab155xFotaControl = new AB155xFotaControl(lorvevelConnector);
                    }
                }
                return ab155xFotaControl;
            case AB1562:
            case AB1562E:
                if (ab1562FotaControl == null) {
                    logger.d(tag, "state = create AB1562FotaControl");
                    ab1562FotaControl = new AB1562FotaControl(lorvevelConnector);
                } else {
                    LorvevelDevice originDevice = ab1562FotaControl.getDevice();

                    if(isDifferentDevice(originDevice)){
                        ab1562FotaControl.destroy();
                        logger.d(tag, "state = create another AB1562FotaControl");
                        ab1562FotaControl = new AB1562FotaControl(lorvevelConnector);
                    }
                }
                return ab1562FotaControl;
            case AB1568:
            case AB1568_V3:
                if (ab1568FotaControl == null) {
                    logger.d(tag, "state = create AB1568FotaControl");
                    ab1568FotaControl = new AB1568FotaControl(lorvevelConnector);
                } else {
                    LorvevelDevice originDevice = ab1568FotaControl.getDevice();

                    if(isDifferentDevice(originDevice)){
                        ab1568FotaControl.destroy();
                        logger.d(tag, "state = create another AB1568FotaControl");
                        ab1568FotaControl = new AB1568FotaControl(lorvevelConnector);
                    }
                }
                return ab1568FotaControl;
            case AB158x:
            case AB157x:
                // Shares the ab1568FotaControl field with the AB1568 case above. The reuse test
                // below compares only the device address.
                if (ab1568FotaControl == null) {
                    logger.d(tag, "state = create AB1568FotaControl");
                    // The extra constructor argument 2 is the only difference from the AB1568
                    // case.
                    ab1568FotaControl = new AB1568FotaControl(lorvevelConnector,2);
                } else {
                    LorvevelDevice originDevice = ab1568FotaControl.getDevice();

                    if(isDifferentDevice(originDevice)){
                        ab1568FotaControl.destroy();
                        logger.d(tag, "state = create another AB1568FotaControl");
                        ab1568FotaControl = new AB1568FotaControl(lorvevelConnector,2);
                    }
                }
                return ab1568FotaControl;
            case AB1565_DUAL:
            case AB1568_DUAL:
            case AB1565_DUAL_V3:
            case AB1568_DUAL_V3:
                if (ab1568RelayFotaControl == null) {
                    logger.d(tag, "state = create AB1568RelayFotaControl");
                    ab1568RelayFotaControl = new AB1568RelayFotaControl(lorvevelConnector);
                } else {
                    LorvevelDevice originDevice = ab1568RelayFotaControl.getDevice();

                    if(isDifferentDevice(originDevice)){
                        ab1568RelayFotaControl.destroy();
                        logger.d(tag, "state = create another AB1568RelayFotaControl");
                        ab1568RelayFotaControl = new AB1568RelayFotaControl(lorvevelConnector);
                    }
                }
                return ab1568RelayFotaControl;
            case AB158x_DUAL:
            case AB157x_DUAL:
                // Same slot as the other dual types, but the control is built with the extra
                // argument 2.
                if (ab1568RelayFotaControl == null) {
                    logger.d(tag, "state = create AB1568RelayFotaControl:2 pages");
                    ab1568RelayFotaControl = new AB1568RelayFotaControl(lorvevelConnector,2);
                } else {
                    LorvevelDevice originDevice = ab1568RelayFotaControl.getDevice();

                    if(isDifferentDevice(originDevice)){
                        ab1568RelayFotaControl.destroy();
                        logger.d(tag, "state = create another AB1568RelayFotaControl:2 pages");
                        ab1568RelayFotaControl = new AB1568RelayFotaControl(lorvevelConnector,2);
                    }
                }
                return ab1568RelayFotaControl;
            // UNKNOWN and any chip type not listed get no FOTA control.
            default:
                return null;
        }
    }
    /**
     * Casts the device control to SdkBaseControl, which execFlow needs for handleCommand. Every
     * class getDeviceControl returns must therefore also be an SdkBaseControl. It returns null
     * whenever getDeviceControl does.
     */
    public SdkBaseControl getChipControl() {
        LorvevelDeviceControl chipControl =  getDeviceControl();
        if(chipControl==null){
            return  null;
        }
        return  (SdkBaseControl) chipControl;
    }
    public ChipType getChipType() {
        return chipType;
    }
    public DeviceType getDeviceType() {
        return deviceType;
    }
    public FotaStatus getFotaStatus(){
        return fotaStatus;
    }

    /**
     * Starts with chipType UNKNOWN, so the chip getters return null until chipType is changed.
     */
    public void init(Context context) {
        logger.d(tag, "function = init()");
        init(context, ChipType.UNKNOWN);
    }

    /**
     * Replaces the connector and forgets every cached control by nulling it. Nothing is destroyed
     * here, so any live managers are only shut down if destroy or destroyMgr ran first. Needs the
     * lock, so it waits up to 3000 ms while another thread holds it.
     */
    public void init(Context context, ChipType chipType) {
        logger.d(tag, "function = init(): " + chipType);

        try {
            if (flowLock.tryLock() || flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                this.context = context;
                this.chipType = chipType;
                lorvevelConnector = new Connector(context);

                commonControl = null;
                peqControl = null;

                ab155xFotaControl = null;
                ab1562FotaControl = null;
                ab1568FotaControl = null;
                ab1568RelayFotaControl = null;

                ab155xControl = null;
                ab1562Control = null;
                ab1568Control = null;
                ab158xControl = null;

            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (flowLock.isHeldByCurrentThread()) flowLock.unlock();
        }
    }

    /**
     * Resets state for a new chip. It destroys the managers, drops the device, common and PEQ
     * controls, and sets chipType back to UNKNOWN with chipInitialized false. The connector and
     * the FOTA controls are kept.
     */
    void initMgr() {
        logger.d(tag, "function = initMgr-begin");

        try {
            if (flowLock.tryLock() || flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                destroyMgr();

                commonControl = null;
                peqControl = null;

                ab155xControl = null;
                ab1562Control = null;
                ab1568Control = null;
                ab158xControl = null;

                chipType = ChipType.UNKNOWN;
                chipInitialized = false;
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (flowLock.isHeldByCurrentThread()) flowLock.unlock();
        }

        logger.d(tag, "function = initMgr-end");
    }

    /**
     * Empties the queue and marks nothing as running. A flow already handed to a control is not
     * told to stop. The next addFlow will start at once because runningFlow is null.
     */
    void initFlowQueue() {
        logger.d(tag, "function = initFlowQueue-begin");

        try {
            if (flowLock.tryLock() || flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                flowQueue.clear();
                runningFlow = null;
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (flowLock.isHeldByCurrentThread()) flowLock.unlock();
        }

        logger.d(tag, "function = initFlowQueue-end");
    }

    public boolean isFotaSupported(){
        return fotaSupported;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Compares the target address of the control's device with the connector's current device
     * using equals. For example, if both return the same address, it returns false and the cached
     * control is reused.
     */
    boolean isDifferentDevice(LorvevelDevice originDevice){
        LorvevelDevice newDevice =  lorvevelConnector.getDevice();

        if(originDevice.getTargetAddr().equals(newDevice.getTargetAddr())){
            return false;
        }else{
            return true;
        }
    }
    public boolean isPaired() {
        return paired;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Takes the next flow from the head of the queue under the lock, and runs it after the lock
     * is released. An empty queue clears runningFlow so that the next addFlow starts immediately.
     * A flow whose execFlow returns false comes back here through execFlow, so failed flows are
     * skipped in a chain until one starts or the queue empties.
     */
    void runNextFlow() {
        logger.d(tag, "function = runNextFlow-begin");
        Flow next = null;

        try {
            if (flowLock.tryLock() || flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (flowStarting) {
                    nextFlowDue = true;
                    return;
                }
                if (flowQueue.isEmpty()) {
                    runningFlow = null;
                    logger.d(tag, "state = mFlowQueue-isEmpty");
                    return;
                } else {
                    runningFlow = flowQueue.poll();
                    if (runningFlow != null) {
                        next = runningFlow;
                        flowStarting = true;
                    } else {
                        logger.d(tag, "state = mRunningFlow is null");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (flowLock.isHeldByCurrentThread()) flowLock.unlock();
        }
        startFlow(next);

        logger.d(tag, "function = runNextFlow-end");
    }

    /**
     * Runs the flow that addFlow or runNextFlow has just made runningFlow, with flowLock released:
     * its requests may wait for the MMI manager's stage lock, which the receive thread holds while
     * it hands an earlier reply to updateResult, and updateResult waits for flowLock; holding both
     * dropped that result. Then it runs the next flow if one became due meanwhile. A flow that
     * throws is dropped, and the queue moves on to the next one, so one failing request does not
     * block the rest.
     */
    private void startFlow(Flow flow) {
        while (flow != null) {
            boolean failed = false;
            try {
                execFlow(flow);
            } catch (Exception e) {
                logger.e(e);
                failed = true;
            }
            flowLock.lock();
            try {
                flow = failed || nextFlowDue ? (runningFlow = flowQueue.poll()) : null;
                nextFlowDue = false;
                flowStarting = flow != null;
            } finally {
                flowLock.unlock();
            }
        }
    }

}
