/*
 * Bridges SDK flows to the common manager for three reads from the device: chip name, device type
 * and NVDM version. A public getter only queues a Flow with LorvevelSDK, and the SDK later calls
 * handleCommand, which starts the matching read on commonMgr. The device's reply arrives through
 * commonListener, which wraps it in an LorvevelBaseMsg and passes it to updateResult. updateResult
 * reports to whichever flow is in LorvevelSDK.runningFlow under LorvevelSDK.flowLock and then tells
 * the SDK to run the next flow, so only one read is in progress at a time.
 */
package com.lorvevel.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvevel.libcommon.LorvevelCommonListener;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.util.concurrent.TimeUnit;

public class CommonControlImpl extends SdkBaseControl implements CommonControl {
    /**
     * Also used as the key under which commonListener is registered with commonMgr in the
     * constructor.
     */
    String TAG = "LorvevelCommonControl";
    LorvevelLogger logger = LorvevelLogger.getInstance();
    LorvevelCommonMgr commonMgr;
    Connector connector;

    LorvevelDevice device;
    String address;
    AbstractHost linkHost;

    /**
     * Receives replies from commonMgr. Each reply becomes a message for the flow that is running;
     * none of these handlers checks which flow that is.
     */
    LorvevelCommonListener commonListener = new LorvevelCommonListener() {
        @Override
        public void OnRespSuccess(String msg) {
        }

        @Override
        public void onNotifyReadChipName(boolean isSuccess, String value) {
            // The isSuccess flag selects the status; the chip name string becomes the message
            // content under GET_CHIP_SETTING.
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.GET_CHIP_SETTING);
            msg.setMsgContent(value);
            updateResult(isSuccess ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
        }

        @Override
        public void onNotifyReadDeviceType(boolean isSuccess, byte value0, byte value1) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.DEVICE_TYPE);
            DeviceType type = DeviceType.HEADSET;
            // EARBUDS only when value0 is non-zero and value1 is 0 or 2, otherwise HEADSET; for
            // example (1, 2) gives EARBUDS, while (0, 0) and (1, 1) give HEADSET.
            if (value0 != 0 && (value1 == 0 || value1 == 2)) {
                type = DeviceType.EARBUDS;
            }
            msg.setMsgContent(type);
            updateResult(isSuccess ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
        }

        @Override
        public void onNotifyReadNvdmVersion(boolean isSuccess, byte version) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.NVDM_VERSION);
            msg.setMsgContent(version);
            updateResult(isSuccess ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
        }

        @Override
        public void onNotifyAvailableDstId(byte dstType, byte dstId) {
            // Only dstId is sent as the content; dstType is not used.
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.AVAILABLE_DST_ID);
            msg.setMsgContent(dstId);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }

        @Override
        public void onResponseTimeout() {
            // A timeout reply has no payload, so the message ID is copied from the running flow to
            // let the listener match it; with no running flow the ID stays unset.
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            Flow runningFlow = LorvevelSDK.runningFlow;
            if (runningFlow != null) {
                msg.setMessageId(runningFlow.getMessageId());
            }
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, msg);
        }

        @Override
        public void onStopped(String reason) {
            // The constructor enables stop-on-fail, so a failed command ends up here and is
            // reported as STATUS_FAIL for the running flow.
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            Flow runningFlow = LorvevelSDK.runningFlow;
            if (runningFlow != null) {
                msg.setMessageId(runningFlow.getMessageId());
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    };

    /**
     * Reads the device, its target address and the link host from the connector, so
     * connector.connect must already have set a device before this is built.
     */
    public CommonControlImpl(@NonNull Connector connector) {
        this.connector = connector;
        device = this.connector.getDevice();
        address = device.getTargetAddr();
        linkHost = this.connector.getLinker().getHost(address);

        LinkParam param;
        // The link parameter matches the device's preferred protocol: GATT for BLE, BR/EDR for
        // anything else.
        if (device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            param = new GattLinkParam(device.getTargetAddr());
        } else {
            param = new BrEdrLinkParam(device.getTargetAddr());
        }
        commonMgr = new LorvevelCommonMgr(address, linkHost, param);
        commonMgr.addListener(TAG, commonListener);
        commonMgr.setMgrStopWhenFail(true);
    }

    /**
     * Delivers a result to the running flow and then always advances the SDK queue, whether or not
     * a flow was running or the lock was acquired. Exceptions are logged and not rethrown.
     */
    private void updateResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        logger.d(TAG, "function = updateResult");
        try {
            // An immediate tryLock is tried first; if it fails, the call waits up to 3000 ms for
            // flowLock before it gives up on notifying.
            if (LorvevelSDK.flowLock.tryLock() || LorvevelSDK.flowLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                Flow runningFlow = LorvevelSDK.runningFlow;
                if (runningFlow != null) {
                    notifyListener(runningFlow, code, msg);
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (LorvevelSDK.flowLock.isHeldByCurrentThread()) LorvevelSDK.flowLock.unlock();
        }
        // Called outside the lock, so the next queued flow starts only after this result has been
        // handed to notifyListener.
        LorvevelSDK.getInstance().runNextFlow();
    }

    @Override
    boolean handleCommand(Flow flow) {
        logger.d(TAG, "function = execFlow");
        switch (flow.getFlowType()) {
            case GET_CHIP_NAME:
                doGetChipName(flow);
                break;
            case GET_DEVICE_TYPE:
                doGetDeviceType(flow);
                break;
            case GET_NVDM_VERSION:
                doGetNvdmVersion(flow);
                break;
            default:
                return false;
        }
        return true;
    }

    /** Flow API - Begin **/
    @Override
    public void getChipName(@Nullable final LorvevelDeviceListener listener) {
        // Queued, not run: the read starts when LorvevelSDK dequeues this flow and calls
        // handleCommand.
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_CHIP_NAME, LorvevelMessageID.GET_CHIP_SETTING, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getNvdmVersion(@Nullable final LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_NVDM_VERSION, LorvevelMessageID.NVDM_VERSION, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getDeviceType(@Nullable final LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_DEVICE_TYPE, LorvevelMessageID.DEVICE_TYPE, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }
    /** Flow API - End **/

    void doGetChipName(Flow flow) {
        // The flow argument is unused; the reply is matched to the flow only through
        // LorvevelSDK.runningFlow.
        logger.d(TAG, "function = doGetChipName-begin");
        commonMgr.readChipName();
        logger.d(TAG, "function = doGetChipName-end");
    }

    void doGetDeviceType(Flow flow) {
        logger.d(TAG, "function = doGetDeviceType-begin");
        commonMgr.getDeviceType();
        logger.d(TAG, "function = doGetDeviceType-end");
    }

    void doGetNvdmVersion(Flow flow) {
        logger.d(TAG, "function = doGetNvdmVersion-begin");
        commonMgr.getNvdmVersion();
        logger.d(TAG, "function = doGetNvdmVersion-end");
    }

    /**
     * Listener callbacks run on a new thread for each result, so they never block the caller of
     * updateResult and may run after the next flow has started.
     */
    private void notifyListener(final Flow flow, final LorvevelStatusCode status, final LorvevelBaseMsg msg) {
        Thread listenerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (flow.getFlowType()) {
                        case GET_CHIP_NAME:
                        case GET_DEVICE_TYPE:
                        case GET_NVDM_VERSION:
                            // The global read listeners are told first, then the listener stored
                            // on the flow; any exception from either is logged by the catch below.
                            notifyGlobalRead(status, msg);
                            logger.d(TAG, "state = updateOnRead: " + flow.getFlowType());
                            if (flow.getListener() != null) {
                                flow.getListener().onRead(status, msg);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    logger.e(e);
                }
            }
        });
        listenerThread.start();
    }

    @Override
    public LorvevelCommonMgr getCommonMgr() {
        return commonMgr;
    }

    public LorvevelDevice getDevice() {
        return device;
    }
}
