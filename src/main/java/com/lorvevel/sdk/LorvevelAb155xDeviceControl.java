/*
 * Connects the device-control API to an MmiManager for one headset or earbud pair. Public get and
 * set calls only pack their arguments into a flow and queue it with the SDK. handleCommand later
 * routes the running flow to a do* method that queues MMI stages, and the manager's listener
 * callbacks turn the replies into messages. Callbacks update shared state (agentDevice,
 * partnerDevice, ancSettings, partnerExisting, agentIsRight and the static PeerKeyRecord lists)
 * and end the flow through updateResult, which notifies listeners on a new thread and starts the
 * next flow. Unsolicited notifications are pushed through updateGlobalResult and do not end the
 * flow.
 */
package com.lorvevel.sdk;

import androidx.annotation.Nullable;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.MmiManager;
import com.lorvevel.libmmi.model.A2dpCodecInfo;
import com.lorvevel.libmmi.model.A2dpLatencyConfig;
import com.lorvevel.libmmi.model.PeerKeyRecord;
import com.lorvevel.libmmi.model.PlaybackParams;
import com.lorvevel.libmmi.stage.DeviceNameRelayStage;
import com.lorvevel.libmmi.stage.DeviceNameStage;
import com.lorvevel.libmmi.stage.FindMeStage;
import com.lorvevel.libmmi.stage.NvKeyWriteStage;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelDeviceInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import util.ByteUtils;
import keymap.KeyMapEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LorvevelAb155xDeviceControl extends SdkBaseControl implements LorvevelDeviceControl, LorvevelMmiListener {

    /**
     * Tag for every log line here. The constructor also registers this object with mmiManager
     * under the same string.
     */
    protected String logTag2 =  "AB155xDeviceControl";
    LorvevelLogger logger2 = LorvevelLogger.getInstance();

    /**
     * Connector that supplies the agent device and the linker; it is read only in the constructor.
     */
    Connector sdkContext;

    /**
     * The agent is the connector's own device. The partner is built locally and filled only by
     * callbacks whose role byte is not the agent's id.
     */
    LorvevelDevice agentDevice;
    LorvevelDevice partnerDevice;

    /**
     * One cached ANC settings object, shared by the ANC callbacks, applyAncFilter and
     * buildAncBytes. Status reports add this same instance to their lists.
     */
    LorvevelAncSettings ancSettings;

    AbstractHost linkHost;
    LinkParam linkParam;
    String targetAddr;

    /**
     * Parameter-map keys shared by two sides: each public setter puts a value, and a do* method or
     * callback reads it back. If a key is missing when it is read, the int or boolean unboxing
     * cast on the null result throws a NullPointerException.
     */
    private final String deviceNameKey = "DEVICE_NAME";
    private final String deviceChannelKey = "DEVICE_CHANNEL";
    private final String behaviorKey = "BEHAVIOR";
    private final String multiAiKey = "MULTIAI";
    protected final String gestureKey = "GESTURE";
    protected final String gestureListKey = "GESTURELIST";
    protected final String resetGestureKey = "RESET_GESTURE";
    private final String ancPassthruFilterKey = "ANC_PASSTHRU_FILTER";
    private final String ancPassthruGainKey = "ANC_PASSTHRU_GAIN";
    private final String ancSaveOrNotKey = "ANC_SAVE_OR_NOT";
    private final String ancFilterModeKey = "ANC_FILTER_MODE";
    protected final String autoPauseOnOffKey = "AUTO_PAUSE_ONOFF";
    protected final String autoPowerOffIntervalKey = "AUTO_POWER_OFF_INTERVAL";
    private final String smartSwitchStatusKey = "SMART_SWITCH_STATUS";

    private final String sendCustomCmdKey = "SEND_CUSTOM_CMD";
    private final String respCustomTypeKey = "RESP_CUSTOM_TYPE";
    protected final String shareModeOnOffKey = "SHARE_MODE_ONOFF";


    /**
     * Last byte delivered by onResult or onEventCode. It is stored before the running-flow check,
     * so it is kept even when no flow is running.
     */
    volatile byte eventCode;
    volatile byte statusByte;
    volatile short lastShort;

    /**
     * Channel and behavior of the last set that FindMeStage confirmed. doGetFindMyBuds answers
     * from these fields, so both read 0 until a set succeeds.
     */
    volatile int findMeChannel = 0;
    volatile int findMeBehavior = 0;

    MmiManager mmiManager;

    /**
     * Set by onFlagReport. Decides which sealing byte is right or left, which gesture-id parity
     * this side owns, and which reset id needs the partner.
     */
    volatile boolean agentIsRight = false;
    /**
     * Whether a partner bud is linked. It is written by onPowerChanged and by TWS_STATUS in
     * updateGlobalResult, and almost every do* method and callback reads it to choose single or
     * paired handling.
     */
    volatile boolean partnerExisting = false;
    /**
     * Set when the partner's reload succeeds during SET_MULTI_AI_STATUS, and cleared by
     * doSetMultiAiStatus before it queues. The agent's later success completes the flow only if
     * this is set.
     */
    volatile boolean multiAiPending = false;

    /**
     * multiAiIndex is the index being set, which onEnabled reports back. vaIndex is the last value
     * the agent reported in onTripleState, and the partner's value is compared against it.
     */
    volatile int multiAiIndex = 0;
    volatile int vaIndex = 0;

    /**
     * Builds everything from the connector's current device, so the device and its target address
     * must already be set on the connector before construction.
     */
    public LorvevelAb155xDeviceControl(Connector sdkContext)
    {
        this.sdkContext = sdkContext;

        this.agentDevice = sdkContext.getDevice();
        this.targetAddr = agentDevice.getTargetAddr();

        // The link host is looked up by the agent's target address, the same address later handed
        // to MmiManager.
        this.linkHost = this.sdkContext.getLinker().getHost(this.targetAddr);

        // The partner starts empty and copies only the preferred protocol, so both devices report
        // the same transport.
        this.partnerDevice = new LorvevelDevice();
        partnerDevice.setPreferredProtocol(agentDevice.getPreferredProtocol());

        ancSettings = new LorvevelAncSettings();

        // BLE uses a GATT link parameter and every other protocol falls back to BR/EDR; both are
        // keyed by the agent's address.
        this.linkParam = (agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE ? new GattLinkParam(agentDevice.getTargetAddr()) : new BrEdrLinkParam(agentDevice.getTargetAddr()));

        // The manager is bound to the same address, host and link parameter, and this object
        // receives all its callbacks. Stop-on-fail is set before any flow can queue stages.
        mmiManager = new MmiManager(this.targetAddr, this.linkHost, this.linkParam);
        mmiManager.registerListener(logTag2, this);
        mmiManager.setStopOnFail(true);
    }

    @Override
    public MmiManager getLorvevelMmiMgr() {
        return mmiManager;
    }

    public LorvevelDevice getAgentDevice() {
        return agentDevice;
    }

    /* MMI Listeners */
    @Override
    public void onStatusUpdate(byte agentOrpartner, boolean fromAgent, boolean isDefault, String name) {
        logger2.d(logTag2, "function = notifyDeviceName: role: " + agentOrpartner + "; deviceName: " + name + "; isDefault: " + isDefault);
        // Like most callbacks here, this drops replies that arrive while no flow is running.
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        // An empty name is dropped unless it is flagged as the default, so an empty default name
        // does overwrite the cached one.
        if (name.length() == 0 && !isDefault)
        {
            return;
        }

        LorvevelDevice resultDevice = ((agentOrpartner == AgentPartnerEnum.AGENT.getId()) ? agentDevice : partnerDevice);
        resultDevice.setDeviceName(name);
    }

    @Override
    public void onPartnerName(byte agentOrPartner, String version) {
        logger2.d(logTag2, "function = notifyFwVersion: role: " + agentOrPartner + "; version: " + version);
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        LorvevelDevice resultDevice = ((agentOrPartner == AgentPartnerEnum.AGENT.getId()) ? agentDevice : partnerDevice);
        resultDevice.setFirmwareVer(version);
    }

    @Override
    public void onEvent(byte event) {

    }

    @Override
    public void onStatus(byte status) {
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        if ((Integer) LorvevelSDK.runningFlow.getParams().get(ancPassthruFilterKey) != 0)
            return;

        LinkedList<LorvevelAncSettings> ancStatusList = new LinkedList<>();
        ancStatusList.add(ancSettings);
        LorvevelAncStatusMsg successMsg = new LorvevelAncStatusMsg(ancStatusList);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
    }

    @Override
    public void onByteShort(byte status, short value) {
        logger2.d(logTag2, "function = notifyAncStatus");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        ancSettings.setAncGain(value/100.0);
        ancSettings.setAncPassthruFilter(status);
    }

    @Override
    public void onResult(byte result) {
        eventCode = result;
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public void onKeyEvent(byte keyEvent) {

    }

    @Override
    public void onPacketReceived(byte result, byte status, byte[] value, AgentPartnerEnum agentOrPartner) {
        logger2.d(logTag2, "function = notifyLeakageDetectionStatus");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        if (status != 0) {
            String errorString = "Status is wrong: " + status;
            logger2.d(logTag2, "error = notifyLeakageDetectionStatus: " + errorString);
            sendFailResult(LorvevelSDK.runningFlow, errorString);
            return;
        }
        if (result == 0) {
            if (value != null) {
                if (value[0] == 1 && value.length == 3) {
                    LorvevelSealingInfo sealingInfo = new LorvevelSealingInfo();
                    // Byte 1 follows the agent's side and byte 2 the partner's, so agentIsRight
                    // picks which is right. Payload {1, 5, 7} with a right agent gives right 5 and
                    // left 7. Bytes are signed, so values above 127 arrive negative.
                    if (agentIsRight) {
                        sealingInfo.setRightSealing((value[1] == 0) ? 0 : (int) value[1]);
                        sealingInfo.setLeftSealing((value[2] == 0) ? 0 : (int) value[2]);
                    } else {
                        sealingInfo.setLeftSealing((value[1] == 0) ? 0 : (int) value[1]);
                        sealingInfo.setRightSealing((value[2] == 0) ? 0 : (int) value[2]);
                    }

                    LorvevelBaseMsg successMsg = new LorvevelBaseMsg();
                    successMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                    successMsg.setMsgContent(sealingInfo);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
                }
            } else {
                logger2.d(logTag2, "error = notifyLeakageDetectionStatus: " + "Response data is invalid.");
                sendFailResult(LorvevelSDK.runningFlow, "Response data is invalid.");
            }
        }
    }

    @Override
    public void onResponseTimeout() {
        Flow runningFlow = LorvevelSDK.runningFlow;
        if (runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg errorMsg = null;
        if (runningFlow != null) {
            logger2.d(logTag2, "error = onResponseTimeout: " + LorvevelSDK.runningFlow.getFlowType());
            errorMsg = new LorvevelBaseMsg();
            errorMsg.setMessageId(LorvevelSDK.runningFlow.getMessageId());
            errorMsg.setMsgContent("TIMEOUT: " + LorvevelSDK.runningFlow.getFlowType());
        }
        updateResult(LorvevelStatusCode.STATUS_TIMEOUT, errorMsg);
    }

    @Override
    public void onStopped(String reason) {
        logger2.d(logTag2, "function = onStopped: " + reason);
        Flow runningFlow = LorvevelSDK.runningFlow;
        if (runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg errorMsg = null;
        if (runningFlow != null) {
            logger2.d(logTag2, "onStopped: " + LorvevelSDK.runningFlow.getFlowType());
            errorMsg = new LorvevelBaseMsg();
            errorMsg.setMessageId(LorvevelSDK.runningFlow.getMessageId());
            errorMsg.setMsgContent("FAIL: " + reason);
        }
        updateResult(LorvevelStatusCode.STATUS_FAIL, errorMsg);
    }

    @Override
    public void OnRespSuccess(String stageName) {

        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg successMsg;

        if (stageName.equals(FindMeStage.class.getSimpleName())) {
            logger2.d(logTag2, "state = OnRespSuccess - MmiStageFindMe");
            LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
            Flow runningFlow = LorvevelSDK.runningFlow;
            if (runningFlow != null) {
                // The confirmed channel and behavior are copied from the flow's parameters into
                // fields; doGetFindMyBuds later returns these fields.
                findMeChannel = (int) runningFlow.getParams().get(deviceChannelKey);
                findMeBehavior = (int) LorvevelSDK.runningFlow.getParams().get(behaviorKey);

                myBudsInfo.setTargetDeviceChannel(findMeChannel);
                myBudsInfo.setBehavior(findMeBehavior);
            }
            successMsg = new LorvevelMyBudsMsg(myBudsInfo);
        }
        else if (!partnerExisting && stageName.equals(DeviceNameStage.class.getSimpleName())) {
            logger2.d(logTag2, "state = OnRespSuccess - SetClassicDeviceName");
            successMsg = new LorvevelBaseMsg();
            successMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            Flow runningFlow = LorvevelSDK.runningFlow;
            if (runningFlow != null) {
                successMsg.setMsgContent((String) runningFlow.getParams().get(deviceNameKey));
            }
        }
        else if (partnerExisting && stageName.equals(DeviceNameRelayStage.class.getSimpleName())) {
            logger2.d(logTag2, "state = OnRespSuccess - SetClassicDeviceNameRelay");
            successMsg = new LorvevelBaseMsg();
            successMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
            Flow runningFlow = LorvevelSDK.runningFlow;
            if (runningFlow != null) {
                successMsg.setMsgContent((String) runningFlow.getParams().get(deviceNameKey));
            }
        }
        else if (stageName.equals(NvKeyWriteStage.class.getSimpleName())) {
            logger2.d(logTag2, "state = OnRespSuccess - MmiStage_WriteNV");
            // An NV write ends only a SET_ANC_SETTINGS flow and reports the cached ANC settings.
            // This is the path used when saving was requested and onShortValue held back its
            // report.
            if (LorvevelSDK.runningFlow.getFlowType() != LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS)
                return;
            LinkedList<LorvevelAncSettings> ancStatusList = new LinkedList<>();
            ancStatusList.add(ancSettings);
            successMsg = new LorvevelAncStatusMsg(ancStatusList);
        }
        else{
            return;
        }


        updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
    }

    @Override
    public void onListData(byte agentOrPartner, boolean isDefault, List<KeyMapEntry> keyMaps) {
        logger2.d(logTag2, "function = notifyGetKeyMap");
        Flow runningFlow = LorvevelSDK.runningFlow;
        if (runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        if (runningFlow != null && runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
            boolean owner = false;
            if ((agentOrPartner == AgentPartnerEnum.AGENT.getId()) && !partnerExisting) {
                owner = true;
            } else if (agentOrPartner == AgentPartnerEnum.PARTNER.getId()) {
                owner = true;
            }

            if (owner && !isDefault) {
                String errorString = "GetGestureInfo has wrong status = " + isDefault;
                logger2.d(logTag2, "error = notifyGetGestureInfo: " + errorString);
                sendFailResult(LorvevelSDK.runningFlow, errorString);
                return;
            }

            // The requested id selects the answer. 255 returns every entry except gesture ids 9
            // and 10. 254 returns the even ids and 253 the odd ids, again without 9 and 10. Any
            // other value returns the first entry with exactly that id. For entries {0, 1, 2, 9},
            // 254 gives {0, 2} and 255 gives {0, 1, 2}.
            int gesture_different = (int) LorvevelSDK.runningFlow.getParams().get(gestureKey);
            List<KeyMapEntry> gestureList = new ArrayList<>();

            // The all-gestures branch reports even an empty list as success and passes the entries
            // themselves. The other branches copy each entry and fail when nothing matches.
            if (gesture_different == 255) {
                if (owner) {
                    for (int i = 0; i < PeerKeyRecord.entries.size(); i++) {
                        if ((PeerKeyRecord.entries.get(i).getGestureId() != 9) && (PeerKeyRecord.entries.get(i).getGestureId() != 10)) {
                            gestureList.add(PeerKeyRecord.entries.get(i));
                        }
                    }
                    logger2.d(logTag2, "state = GetGestureInfo: return all gesture info: " + describeGestures(gestureList));
                    LorvevelGestureMsg successMsg = new LorvevelGestureMsg(toGestureSettingsList(gestureList));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
                }
            } else if (gesture_different == 254 || gesture_different == 253) {
                if (owner) {
                    int gesture_type = 1;

                    // 254 keeps ids whose remainder by 2 is 0; 253 keeps those with remainder 1.
                    if (gesture_different == 254) {
                        gesture_type = 0;
                    } else {
                        gesture_type = 1;
                    }

                    for (KeyMapEntry keyMap : PeerKeyRecord.entries) {
                        if ((keyMap.getGestureId() != 9) && (keyMap.getGestureId() != 10)) {
                            if ((keyMap.getGestureId() % 2) == gesture_type) {
                                KeyMapEntry keyMapEntry = new KeyMapEntry();
                                keyMapEntry.setGestureId(keyMap.getGestureId());
                                keyMapEntry.setActionId(keyMap.getActionId());
                                gestureList.add(keyMapEntry);
                            }
                        }
                    }

                    // INDEX_0 is 0, so this tests for a non-empty result.
                    if (gestureList.size() > IndexConstants.INDEX_0) {
                        logger2.d(logTag2, "variable = GetGestureInfo: total gesture info: " + describeGestures(PeerKeyRecord.entries));
                        logger2.d(logTag2, "variable = GetGestureInfo: returned gesture info: " + describeGestures(gestureList));
                        LorvevelGestureMsg successMsg = new LorvevelGestureMsg(toGestureSettingsList(gestureList));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
                    } else {
                        logger2.d(logTag2, "error = notifyGetGestureInfo: " + "It can't get corresponding gesture action id.");
                        sendFailResult(LorvevelSDK.runningFlow, "It can't get corresponding gesture action id.");
                    }
                }
            } else {
                if (owner) {
                    for (KeyMapEntry keyMap : PeerKeyRecord.entries) {
                        // Returns right after the first match, so a duplicated gesture id in
                        // entries yields only its first action. The fail message after the loop is
                        // reached only when no entry matched.
                        if (keyMap.getGestureId() == gesture_different) {
                            KeyMapEntry keyMapEntry = new KeyMapEntry();
                            keyMapEntry.setGestureId(keyMap.getGestureId());
                            keyMapEntry.setActionId(keyMap.getActionId());
                            gestureList.add(keyMapEntry);

                            logger2.d(logTag2, "variable = GetGestureInfo: total gesture info: " + describeGestures(PeerKeyRecord.entries));
                            logger2.d(logTag2, "variable = GetGestureInfo: returned gesture info: " + describeGestures(gestureList));
                            LorvevelGestureMsg successMsg = new LorvevelGestureMsg(toGestureSettingsList(gestureList));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);

                            return;
                        }
                    }
                    logger2.d(logTag2, "error = notifyGetGestureInfo: " + "It can't get corresponding gesture action id.");
                    sendFailResult(LorvevelSDK.runningFlow, "It can't get corresponding gesture action id.");
                }
            }
        }
    }

    @Override
    public void onTripleState(byte role, boolean isDefaultExists, byte value) {
        logger2.d(logTag2, "function = notifyGetVaIndex");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        if (role == AgentPartnerEnum.AGENT.getId()) {
            if (!isDefaultExists) {
                logger2.d(logTag2, "error = notifyGetVaIndex: " + "Agent doesn't exist AI setting.");
                if (!partnerExisting){
                    sendFailResult(LorvevelSDK.runningFlow, "Agent doesn't exist AI setting.");
                    return;
                }
            }

            if (!partnerExisting) {
                LorvevelBaseMsg successMsg = new LorvevelBaseMsg();
                successMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                successMsg.setMsgContent((int) value);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
            }
            // Stored even on the single-device path. The partner comparison uses whatever the
            // latest agent reply left here, which is 0 before any reply.
            vaIndex = (int) value;
        } else if (role == AgentPartnerEnum.PARTNER.getId()) {
            if (!isDefaultExists) {
                logger2.d(logTag2, "error = notifyGetVaIndex: " + "Partner doesn't exist AI setting.");
                sendFailResult(LorvevelSDK.runningFlow, "Partner doesn't exist AI setting.");
                return;
            }

            if ((int)value == vaIndex) {
                LorvevelBaseMsg successMsg = new LorvevelBaseMsg();
                successMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                successMsg.setMsgContent((int) value);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
            } else {
                logger2.d(logTag2, "error = notifyGetVaIndex: " + "Agent and Partner have the different AI setting.");
                sendFailResult(LorvevelSDK.runningFlow, "Agent and Partner have the different AI setting.");
            }
        }
    }

    @Override
    public void onEventCode(byte notifyModuleIndex) {
        eventCode = notifyModuleIndex;
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public void onPairReceived(byte role, byte level) {
        logger2.d(logTag2, "function = OnBattery: role: " + role + "; level: " + level);
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        boolean owner = false;
        if (role == AgentPartnerEnum.AGENT.getId() && !partnerExisting) {
            owner = true;
        } else if (role == AgentPartnerEnum.PARTNER.getId()) {
            owner = true;
        }

        if (role == AgentPartnerEnum.AGENT.getId()) {
            agentDevice.setBatteryInfo(level);
            if (owner)
                partnerDevice.setBatteryInfo((byte) 0xFF);
        }
        else {
            partnerDevice.setBatteryInfo(level);
        }

        if (owner && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO) {
            LorvevelBatteryInfo info = new LorvevelBatteryInfo();
            info.setMasterLevel(this.agentDevice.getBatteryInfo());
            info.setSlaveLevel(this.partnerDevice.getBatteryInfo());
            LorvevelBaseMsg successMsg = new LorvevelBaseMsg();
            successMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            successMsg.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
        }
    }

    @Override
    public void onFlagChanged(byte partner, boolean isDefaultExists) {
        logger2.d(logTag2, "function = notifySetKeyMap");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public void onFlagReport(boolean isRightChannel) {
        logger2.d(logTag2, "function = notifyAgentIsRight: " + isRightChannel);
        agentIsRight = isRightChannel;

        LorvevelSDK.getInstance().fotaSupported = isRightChannel;

        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        if (agentIsRight) {
            agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
            partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            agentDevice.setChannel(AudioChannel.STEREO_LEFT);
            partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    @Override
    public void onPartnerChanged(AgentPartnerEnum agentOrPartner) {

    }

    @Override
    public void onRawData(byte[] ancByteList) {
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        ancSettings.setAncData(ancByteList);
        // Only a save reads the ANC NV block: its bytes are built from the block now it has come.
        saveAncSettingToNv();
    }

    @Override
    public void onRhoDone(boolean isSuccessful, int connectionId) {

    }

    @Override
    public void onSwitch(byte role, boolean isSuccessful) {
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public void onEnabledChanged(boolean isEnable) {
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public void onEnabled(byte role, boolean isSuccessful) {
        logger2.d(logTag2, "function = notifyReloadNv");
        Flow runningFlow = LorvevelSDK.runningFlow;
        if (runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        /* notifyReloadNv - Gesture */
        LorvevelBaseMsg successMsg;
        if (runningFlow != null
                && (runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS || LorvevelSDK.runningFlow.
                getFlowType() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS)) {
            logger2.d(logTag2, "function = notifyReloadNv: SetGestureInfo status: " + isSuccessful + "; role: " + ByteUtils.byteToString(role));

            // As in onListData, only the partner's acknowledgement, or the agent's when no partner
            // is linked, finishes a gesture flow. Other acknowledgements are ignored, including
            // failed ones.
            boolean owner = false;

            if (role == AgentPartnerEnum.AGENT.getId() && !partnerExisting) {
                owner = true;
            } else if (role == AgentPartnerEnum.PARTNER.getId()) {
                owner = true;
            }

            if (!owner) {
                return;
            }

            if (!isSuccessful) {
                String errorString = "SetGestureInfo has wrong status =" + isSuccessful;
                logger2.d(logTag2, "error = notifySetGestureInfo: " + errorString);
                sendFailResult(LorvevelSDK.runningFlow, errorString);
                return;
            }

            // Commits the written map as the current one. After this both static fields refer to
            // the same list, so a later peerKeyMap.clear(), as in doResetGestureStatus with 255,
            // also empties entries.
            PeerKeyRecord.entries = PeerKeyRecord.peerKeyMap;
            successMsg = new LorvevelGestureMsg(toGestureSettingsList(PeerKeyRecord.peerKeyMap));
        }
        else if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS) {
            // Multi-AI in a pair needs two successes in order: the partner's sets multiAiPending,
            // then the agent's reports multiAiIndex. An agent success before the partner's, or any
            // failure, fails the flow. Alone, the agent's success is enough.
            if (role == AgentPartnerEnum.PARTNER.getId() && isSuccessful) {
                multiAiPending = true;
                return;
            } else if ((role == AgentPartnerEnum.AGENT.getId()) && isSuccessful && (!partnerExisting || multiAiPending)) {
                successMsg = new LorvevelBaseMsg();
                successMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                successMsg.setMsgContent((int) multiAiIndex);
            } else {
                logger2.d(logTag2, "error = notifyReloadNv: " + "Set AI setting then reload Nv failed.");
                sendFailResult(LorvevelSDK.runningFlow, "Set AI setting then reload Nv failed.");
                return;
            }
        }
        else{
            return;
        }
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
    }

    @Override
    public void onShortValue(short value) {
        logger2.d(logTag2, "function = notifySetAncPassThruGain");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        if (ancSettings.getSaveOrNot())
        {
            return;
        }

        LinkedList<LorvevelAncSettings> ancStatusList = new LinkedList<>();
        ancStatusList.add(ancSettings);
        LorvevelAncStatusMsg successMsg = new LorvevelAncStatusMsg(ancStatusList);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
    }

    @Override
    public void onPowerChanged(boolean isEnabled) {
        logger2.d(logTag2, "function = notifyPartnerIsExisting");
        partnerExisting = isEnabled;
        LorvevelSDK.getInstance().paired = partnerExisting;

        Flow runningFlow = LorvevelSDK.runningFlow;
        if (runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        /* notifyPartnerIsExisting - TWS status */
        if (runningFlow != null && runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS) {
            LorvevelBaseMsg successMsg = new LorvevelBaseMsg();
            successMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            successMsg.setMsgContent(partnerExisting);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
        }
    }

    @Override
    public void onCodecInfo(A2dpCodecInfo info) {

    }

    @Override
    public void onStatusChanged(byte connectionStatus) {
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public void onModeChanged(byte role) {
        logger2.d(logTag2, "function = OnFindMeState");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public void onOptionChanged(byte role, boolean isSuccessful) {
        logger2.d(logTag2, "function = notifySetVaIndex");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public void onSwitchChanged(boolean isEnable) {
        logger2.d(logTag2, "function = onGameModeStateChanged");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg successMsg = new LorvevelBaseMsg();
        successMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        successMsg.setMsgContent((isEnable ? 2 : 1));
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
    }

    @Override
    public void onCodeReceived(byte state) {
        logger2.d(logTag2, "function = notifyGameModeState");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg successMsg = new LorvevelBaseMsg();
        successMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
        successMsg.setMsgContent((int)state + 1);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
    }

    @Override
    public void onIrOnOff(byte state) {
        LorvevelBaseMsg successMsg = new LorvevelBaseMsg();
        successMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);

        LorvevelStatusCode result;
        if (state != (byte) 0xFF) {
            result = LorvevelStatusCode.STATUS_SUCCESS;
            successMsg.setMsgContent(state != (byte)0);
        }
        else {
            result = LorvevelStatusCode.STATUS_FAIL;
        }

        updateResult(result, successMsg);
    }

    @Override
    public void onTouchOnOff(byte state) {

    }

    @Override
    public void onNameListReceived(List<String> nameList) {
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

    }

    @Override
    public void onParamsInfo(byte role, PlaybackParams params) {

    }

    @Override
    public void onPartnerDetail(byte agentOrPartner, String partnerName, String firmwareVersion) {
        logger2.d(logTag2, "function = notifyFwInfo: role: " + agentOrPartner);
        LorvevelDeviceInfoMsg successMsg;
        if (agentOrPartner == AgentPartnerEnum.AGENT.getId())
        {
            agentDevice.setDeviceVid(partnerName);
            agentDevice.setDevicePid(firmwareVersion);
            agentDevice.setDeviceMid(firmwareVersion);
            if (partnerExisting)
            {
                return;
            }
            LinkedList<LorvevelDevice> mDevices = new LinkedList<>();
            mDevices.add(agentDevice);
            successMsg = new LorvevelDeviceInfoMsg(mDevices);
        }
        else
        {
            partnerDevice.setDeviceVid(partnerName);
            partnerDevice.setDevicePid(firmwareVersion);
            partnerDevice.setDeviceMid(firmwareVersion);

            LinkedList<LorvevelDevice> mDevices = new LinkedList<>();
            mDevices.add(agentDevice);
            mDevices.add(partnerDevice);
            successMsg = new LorvevelDeviceInfoMsg(mDevices);
        }
        updateResult( LorvevelStatusCode.STATUS_SUCCESS, successMsg);
    }

    @Override
    public void onShortEvent(short tripleBytes) {
        logger2.d(logTag2, "function = notifyGetPassThruGain");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        ancSettings.setPassthruGain(tripleBytes / 100.0);
        int filterIndex = currentAncFilterIndex();
        double queryGain = ancSettings.queryGain(filterIndex);
        ancSettings.setFilter(filterIndex);
        ancSettings.setGain(queryGain);

        LinkedList<LorvevelAncSettings> ancStatusList = new LinkedList<>();
        ancStatusList.add(ancSettings);
        LorvevelAncStatusMsg successMsg = new LorvevelAncStatusMsg(ancStatusList);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
    }

    @Override
    public void onStateChanged(byte result, boolean isDeviceExisted, String address) {
        logger2.d(logTag2, "function = notifyDeviceAddr: role: " + result + "; deviceAddr:" + address);
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
    }

    @Override
    public void onCustomResp(byte[] response) {
        LorvevelBaseMsg successMsg = new LorvevelBaseMsg();
        successMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
        successMsg.setMsgContent(response);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
    }

    @Override
    public void onMessage(String message) {
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg successMsg = new LorvevelBaseMsg();
        successMsg.setMessageId(LorvevelMessageID.SDK_INFO);
        successMsg.setMsgContent(message);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
    }

    @Override
    public void onLatencyConfig(byte role, A2dpLatencyConfig latencyConfig) {

    }

    @Override
    public void onPairEvent(int moduleId, int value) {
        logger2.d(logTag2, "function = notifyUpdateDeviceStatus");
        LorvevelBaseMsg statusMsg;
        if (moduleId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
            // The notified value becomes the cached device filter code. The pushed message is a
            // fresh settings object holding only the UI filter index and the gain of that filter's
            // family: ANC gain for ANC1-ANC4, pass-through gain for PassThrough1-3, and 0.0
            // otherwise, including OFF.
            ancSettings.setAncPassthruFilter(value);
            int filterIndex = currentAncFilterIndex();
            LinkedList<LorvevelAncSettings> ancStatusList = new LinkedList<>();
            LorvevelAncSettings notifiedSettings = new LorvevelAncSettings();
            notifiedSettings.setFilter(filterIndex);

            double gain;
            if (filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
                    || filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()
                    || filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()
                    || filterIndex == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                gain = ancSettings.getAncGain();
            } else if (filterIndex == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()
                    || filterIndex == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()
                    || filterIndex == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
                gain = ancSettings.getPassthruGain();
            } else {
                gain = 0.0;
            }
            notifiedSettings.setGain(gain);

            ancStatusList.add(notifiedSettings);
            statusMsg = new LorvevelAncStatusMsg(ancStatusList);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
            // Each battery notification fills only its own level and sets the other two to -1.
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(value);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(-1);
            statusMsg = new LorvevelBaseMsg();
            statusMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            statusMsg.setMsgContent(batteryInfo);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(value);
            batteryInfo.setBoxLevel(-1);
            statusMsg = new LorvevelBaseMsg();
            statusMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            statusMsg.setMsgContent(batteryInfo);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
            LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
            batteryInfo.setMasterLevel(-1);
            batteryInfo.setSlaveLevel(-1);
            batteryInfo.setBoxLevel(value);
            statusMsg = new LorvevelBaseMsg();
            statusMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
            statusMsg.setMsgContent(batteryInfo);
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
            // A TWS change is pushed first, which also updates partnerExisting inside
            // updateGlobalResult. Then a GET_TWS_CONNECT_STATUS flow with no listener is queued to
            // re-read the state. The early return keeps the message from being pushed twice.
            statusMsg = new LorvevelBaseMsg();
            statusMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
            statusMsg.setMsgContent(value != 0);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, statusMsg);
            getTwsConnectStatus(null);
            return;
        } else if (moduleId == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
            statusMsg = new LorvevelBaseMsg();
            statusMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
            statusMsg.setMsgContent(value);
        } else {
            return;
        }
        updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, statusMsg);
    }


    /* Common utils */

    protected byte[] buildAncBytes()
    {
        int filter = ancSettings.getAncPassthruFilter();
        double gain = ancSettings.getAncGain();
        double passthruGain = ancSettings.getPassthruGain();
        byte[] globalPayload = ancSettings.getAncData();

        byte[] buf = new byte[6];

        if (filter != 0x0)
            buf[0] = (byte)(globalPayload[0] | 0x1);
        else
            buf[0] = (byte)(globalPayload[0] & 0xFE);
        buf[1] = (byte)filter;

        // The double is truncated toward zero before narrowing: gain 2.5 gives 250, and 1.239
        // gives 123.
        byte[] gain_data = ByteUtils.shortToBytes((short)(gain * 100));
        buf[2] = gain_data[0];
        buf[3] = gain_data[1];

        byte[] passthruGain_data = ByteUtils.shortToBytes((short)(passthruGain * 100));
        buf[4] = passthruGain_data[0];
        buf[5] = passthruGain_data[1];

        return buf;
    }

    protected int applyAncFilter(int index, double gain)
    {
        double ancGain = ancSettings.getAncGain();
        double passthruGain = ancSettings.getPassthruGain();

        int ancFilter = 0;
        switch(LorvevelAncSettings.UI_ANC_FILTER.values()[index])
        {
            case OFF:
                ancFilter = 0;
                break;
            case ANC1:
                ancFilter = 1;
                ancGain = gain;
                break;
            case ANC2:
                ancFilter = 2;
                ancGain = gain;
                break;
            case ANC3:
                ancFilter = 3;
                ancGain = gain;
                break;
            case ANC4:
                ancFilter = 4;
                ancGain = gain;
                break;
            case PassThrough1:
                ancFilter = 5;
                passthruGain = gain;
                break;
            case PassThrough2:
                ancFilter = 6;
                passthruGain = gain;
                break;
            case PassThrough3:
                ancFilter = 7;
                passthruGain = gain;
                break;
        }

        ancSettings.setAncGain(ancGain);
        ancSettings.setPassthruGain(passthruGain);
        ancSettings.setAncPassthruFilter(ancFilter);

        ancSettings.setGain(gain);
        ancSettings.setFilter(index);

        return ancFilter;
    }

    /**
     * Inverse of applyAncFilter's mapping: device code 0-7 becomes the matching UI ordinal, so 5
     * gives PassThrough1's ordinal. Any other code returns 0.
     */
    protected int currentAncFilterIndex() {
        int uiIndex = 0;
        switch (ancSettings.getAncPassthruFilter()) {
            case 0:
                uiIndex = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case 1:
                uiIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case 2:
                uiIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case 3:
                uiIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case 4:
                uiIndex = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case 5:
                uiIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case 6:
                uiIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case 7:
                uiIndex = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
        }

        return uiIndex;
    }

    /**
     * Builds the payload when called, not when the queued write runs, so it uses the settings
     * applyAncFilter has just stored. The partner flag and the fixed id are passed to the manager
     * with it.
     */
    protected void saveAncSettingToNv()
    {
        logger2.d(logTag2, "function = saveAncSettingToNv");
        byte[] buf = buildAncBytes();
        mmiManager.queueSendData(buf, partnerExisting, 0xE18C);
    }

    protected void readAncNv()
    {
        logger2.d(logTag2, "function = readAncNV");
        mmiManager.queueReadAncNv();
    }

    /* Info function */
    public void getSdkVersion(@Nullable LorvevelDeviceListener listener) {
        logger2.d(logTag2, "function = getSdkVersion");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_SDK_VERSION,
                LorvevelMessageID.SDK_INFO,
                listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Queues the version query; the text answer arrives through onMessage as SDK_INFO.
     */
    public void doGetSdkVersion() {
        logger2.d(logTag2, "function = doGetSdkVersion-begin");

        mmiManager.queueGetSdkVersion();
        logger2.d(logTag2, "function = doGetSdkVersion-end");
    }

    /* list device */
    @Override
    public void getDeviceInfo(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Queues the agent stages and, in a pair, the same stages for the partner. It then sets roles
     * and connectability locally from the current partnerExisting, without waiting for replies.
     * onPartnerDetail completes the flow when the last expected role replies.
     */
    public void doGetDeviceInfo(Flow flowObj) {
        logger2.d(logTag2, "function = doGetDeviceInfo-begin");

        mmiManager.queueStageAgain();

        mmiManager.queueDeviceSetup(AgentPartnerEnum.AGENT);
        // The agent's MAC is taken from its target address right away, before any reply.
        agentDevice.setDeviceMAC(agentDevice.getTargetAddr());

        mmiManager.queueAgentPartnerId(AgentPartnerEnum.AGENT);
        mmiManager.queueRoleStages(AgentPartnerEnum.AGENT);

        if (partnerExisting) {
            mmiManager.queueDeviceSetup(AgentPartnerEnum.PARTNER);

            mmiManager.queueAgentPartnerId(AgentPartnerEnum.PARTNER);
            mmiManager.queueRoleStages(AgentPartnerEnum.PARTNER);

            agentDevice.setRole(DeviceRole.TWS_MASTER);
            agentDevice.setConnectable(true);

            // The partner is given the agent's target address as its MAC, not an address of its
            // own.
            partnerDevice.setDeviceMAC(agentDevice.getTargetAddr());
            partnerDevice.setRole(DeviceRole.TWS_SLAVE);
            partnerDevice.setConnectable(false);
        }
        else
        {
            agentDevice.setRole(DeviceRole.MASTER);
            agentDevice.setConnectable(true);
        }

        logger2.d(logTag2, "function = doGetDeviceInfo-end");
    }

    /* get battery info */
    @Override
    public void getBatteryInfo(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * The partner is queried only in a pair. This matches onPairReceived, which reports on the
     * partner reply in a pair and on the agent reply otherwise.
     */
    public void doGetBatteryInfo(Flow flowObj) {
        logger2.d(logTag2, "function = doGetBatteryInfo-begin");

        mmiManager.queueGetBattery(AgentPartnerEnum.AGENT.getId());

        if (partnerExisting)
            mmiManager.queueGetBattery(AgentPartnerEnum.PARTNER.getId());

        logger2.d(logTag2, "function = doGetBatteryInfo-end");
    }

    /* ANC */
    @Override
    public void getAncSetting(@Nullable LorvevelDeviceListener listener) {
        logger2.d(logTag2, "function = getAncSetting-begin");

        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);

        logger2.d(logTag2, "function = getAncSetting-end");
    }

    /**
     * Queues the ANC status query before the pass-through gain query. onByteShort caches the ANC
     * gain and filter, and onShortEvent builds the report from the filter cached earlier, so it
     * relies on this order.
     */
    public void doGetAncSettings(Flow flowObj) {
        logger2.d(logTag2, "function = doGetAncSettings-begin");

        mmiManager.queueGetAncStatus();
        mmiManager.queueGetPassThruGain();

        logger2.d(logTag2, "function = doGetAncSettings-end");
    }

    /**
     * The filter parameter is the UI index, and the gain goes in boxed. doSetAncSettings casts
     * them back to int and double.
     */
    @Override
    public void setAncSetting(LorvevelAncSettings settings, boolean saveOrNot, @Nullable LorvevelDeviceListener listener) {
        logger2.d(logTag2, "function = setAncSetting-begin");

        HashMap<String, Object> params = new HashMap<>();
        params.put(ancPassthruFilterKey, settings.getFilter());
        params.put(ancPassthruGainKey, settings.getGain());
        params.put(ancSaveOrNotKey, saveOrNot);
        params.put(ancFilterModeKey, settings.getAncMode());
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS,
                LorvevelMessageID.ANC_STATUS,
                params,
                listener);
        LorvevelSDK.getInstance().addFlow(flow);

        logger2.d(logTag2, "function = setAncSetting-end");
    }

    /**
     * Pushes only the listed message ids as global changes, marking each as a push; any other id
     * is dropped. TWS_STATUS also rewrites partnerExisting and the SDK's paired flag, so its
     * content must be a Boolean or the cast throws.
     */
    void updateGlobalResult(LorvevelStatusCode result, LorvevelBaseMsg msg) {
        logger2.d(logTag2, "function = updateGlobalResult");
        boolean isGlobalNeedPush = false;
        switch (msg.getMsgID()) {
            case BATTERY_STATUS:
                isGlobalNeedPush = true;
                break;
            case ANC_STATUS:
                isGlobalNeedPush = true;
                break;
            case TOUCH_STATUS:
                isGlobalNeedPush = true;
                break;
            case SHARE_MODE_STATE:
                isGlobalNeedPush = true;
                break;
            case TWS_STATUS:
                partnerExisting = (boolean) msg.getMsgContent();
                LorvevelSDK.getInstance().paired = partnerExisting;
                logger2.d(logTag2, "variable = mIsPartnerExisting: " + partnerExisting);
                isGlobalNeedPush = true;
                break;
            case ADVANCED_PASSTHROUGH_STATUS:
                isGlobalNeedPush = true;
                break;
            case ENVIRONMENT_DETECTION_INFO:
                isGlobalNeedPush = true;
                break;
            default:
                break;
        }

        if (isGlobalNeedPush) {
            msg.setPush(true);
            notifyGlobalChanged(result, msg);
        }
    }

    /**
     * Order matters here. saveOrNot is stored before any stage is queued, because onShortValue
     * reads it to decide who reports. OFF queues only the ANC-off command and returns, so nothing
     * is saved. Otherwise the filter code with mode, the gain times 100, an optional NV read and
     * the NV write its answer queues run in that order: PassThrough1 at 2.5 sends code 5 and 250.
     */
    protected void doSetAncSettings(Flow flowObj) {
        logger2.d(logTag2, "function = doSetAncSettings-begin");
        
        int index = (int) flowObj.getParams().get(ancPassthruFilterKey);
        double gain = (double) flowObj.getParams().get(ancPassthruGainKey);
        boolean saveOrNot = (boolean) flowObj.getParams().get(ancSaveOrNotKey);
        int ancMode = (int) flowObj.getParams().get(ancFilterModeKey);

        ancSettings.setSaveOrNot(saveOrNot);
        ancSettings.setAncMode(ancMode);
        
        int ancFilterToSend = applyAncFilter(index, gain);

        if (ancFilterToSend == 0) {
            mmiManager.queueAncOff();
            return;
        }

        mmiManager.queueStagePair((byte)ancFilterToSend, (byte)ancMode);
        mmiManager.queueShortStage((short)(gain * 100));
        
        // The NV read goes after the filter and gain: the NV write, queued by onRawData once the
        // read has answered, then follows them, and its success ends the flow.
        if (saveOrNot)
            readAncNv();
        
        logger2.d(logTag2, "function = doSetAncSettings-end");
    }

    /* auto pause */
    @Override
    public void getAutoPlayPauseStatus(@Nullable LorvevelDeviceListener listener) {
        logger2.d(logTag2, "function = getAutoPlayPauseStatus");

        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Queues the query; OnIrOnOff is the callback here that builds AUTO_PAUSE results.
     */
    public void doGetAutoPlayPauseStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doGetAutoPlayPauseStatus-begin");

        mmiManager.queueGetAutoPlayPause();

        logger2.d(logTag2, "function = doGetAutoPlayPauseStatus-end");
    }

    @Override
    public void setAutoPlayPauseStatus(boolean enableOrNot, @Nullable LorvevelDeviceListener listener) {
        logger2.d(logTag2, "function = setAutoPlayPauseStatus: enableOrNot:" + enableOrNot);
        HashMap<String, Object> params = new HashMap<>();
        params.put(autoPauseOnOffKey, enableOrNot);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS,
                LorvevelMessageID.AUTO_PAUSE,
                params,
                listener);

        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * The boolean is sent as the single stage value, and the same AUTO_PAUSE path reports the
     * outcome.
     */
    public void doSetAutoPlayPauseStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doSetAutoPlayPauseStatus-begin");

        boolean onOff = (boolean) flowObj.getParams().get(autoPauseOnOffKey);
        mmiManager.queueBoolStage(onOff);

        logger2.d(logTag2, "function = doSetAutoPlayPauseStatus-end");
    }

    /* getMultiAIStatus */
    @Override
    public void getMultiAIStatus(@Nullable LorvevelDeviceListener listener) {
        logger2.d(logTag2, "function = getMultiAIStatus-begin");

        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_MULTI_AI_STATUS, LorvevelMessageID.MULTI_AI_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);

        logger2.d(logTag2, "function = getMultiAIStatus-end");
    }

    /**
     * Earbuds without a linked partner are cancelled. A headset, or earbuds in a pair, query the
     * AI index; in the pair case onTripleState compares the two replies.
     */
    public void doGetMultiAiStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doGetMultiAiStatus-begin");

        if (LorvevelSDK.getInstance().getDeviceType() == DeviceType.EARBUDS && !partnerExisting)
        {
            sendCancelResult(flowObj, "Partner is not found.");
            logger2.d(logTag2, "error = doGetMultiAiStatus: " + "Partner is not found.");
        }
        else
        {
            mmiManager.queueGetVaIndex(true, partnerExisting);
        }

        logger2.d(logTag2, "function = doGetMultiAiStatus-end");
    }

    /* set multi ai status */
    @Override
    public void setMultiAIStatus(int index, @Nullable LorvevelDeviceListener listener) {
        logger2.d(logTag2, "function = setMultiAIStatus-begin");

        HashMap<String, Object> params = new HashMap<>();
        params.put(multiAiKey, index);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS,
                LorvevelMessageID.MULTI_AI_STATUS,
                params,
                listener);
        LorvevelSDK.getInstance().addFlow(flow);

        logger2.d(logTag2, "function = setMultiAIStatus-end");
    }

    /**
     * The index is stored before the partner check so onEnabled can report it. multiAiPending is
     * cleared before queuing, so a partner success from an earlier request cannot complete this
     * one.
     */
    public void doSetMultiAiStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doSetMultiAiStatus-begin");

        multiAiIndex = (int) flowObj.getParams().get(multiAiKey);

        logger2.d(logTag2, "variable = Ai index: " + multiAiIndex);

        if (LorvevelSDK.getInstance().getDeviceType() == DeviceType.EARBUDS && !partnerExisting)
        {
            sendCancelResult(flowObj, "Partner is not found.");
            logger2.d(logTag2, "error = doSetMultiAiStatus: " + "Partner is not found.");
        }
        else
        {
            multiAiPending = false;
            mmiManager.queueByteStages((byte) multiAiIndex, partnerExisting);
        }

        logger2.d(logTag2, "function = doSetMultiAiStatus-end");
    }

    /* set find my buds */
    @Override
    public void setFindMyBuds(int channel, int behavior, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(deviceChannelKey, channel);
        params.put(behaviorKey, behavior);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_FIND_MY_BUDS,
                LorvevelMessageID.FIND_ME_STATUS,
                params,
                listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Translates API values into the three stage bytes. Channels 0 and 3 give 2, channel 1 gives
     * 1, and channel 2 gives 0. Behavior 1 gives mode 0 and stage 1, behavior 2 gives mode 1 and
     * stage 0, and behavior 3 gives both 1. Unlisted values keep 0. Channel 1 with behavior 3
     * sends 1, 1, 1, and channel 5 with behavior 0 sends 0, 0, 0.
     */
    public void doSetFindMyBuds(Flow flowObj) {
        logger2.d(logTag2, "function = doSetFindMyBuds-begin");

        int channel = (int) flowObj.getParams().get(deviceChannelKey);
        int behavior = (int) flowObj.getParams().get(behaviorKey);

        int channelCode = 0;
        int modeCode = 0;
        int stageId = 0;

        switch (channel) {
            case 0:
                channelCode = 2;
                break;
            case 1:
                channelCode = 1;
                break;
            case 2:
                channelCode = 0;
                break;
            case 3:
                channelCode = 2;
                break;
        }

        switch (behavior) {
            case 1:
                modeCode = 0;
                stageId = 1;
                break;
            case 2:
                modeCode = 1;
                stageId = 0;
                break;
            case 3:
                modeCode = 1;
                stageId = 1;
                break;
        }

        mmiManager.queueStageTriple((byte) modeCode, (byte) stageId, (byte) channelCode);

        logger2.d(logTag2, "function = doSetFindMyBuds-end");
    }


    /* get find my buds */
    @Override
    public void getFindMyBuds(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_FIND_MY_BUDS, LorvevelMessageID.FIND_ME_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Answers from the cached fields without any device traffic. The result reflects the last set
     * confirmed in this object's lifetime, and is 0 and 0 before one.
     */
    public void doGetFindMyBuds(Flow flowObj) {
        logger2.d(logTag2, "function = doGetFindMyBuds-begin");

        LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
        myBudsInfo.setTargetDeviceChannel(findMeChannel);
        myBudsInfo.setBehavior(findMeBehavior);
        LorvevelBaseMsg successMsg = new LorvevelMyBudsMsg(myBudsInfo);
        successMsg.setMsgContent(myBudsInfo);

        updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);

        logger2.d(logTag2, "function = doGetFindMyBuds-end");
    }

    /* Get/SetGestureInfo function */
    @Override
    public void getGestureStatus(int index, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(gestureKey, index);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS,
                LorvevelMessageID.GESTURE_STATUS,
                params,
                listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Clears the static entries list before querying, so a list left by an earlier query is not
     * carried into the list onListData answers from.
     */
    public void doGetGestureStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doGetGestureStatus-begin");

        PeerKeyRecord.entries.clear();

        logger2.d(logTag2, "variable = mIsPartnerExisting: " + partnerExisting);
        mmiManager.queueFlagStages(true, partnerExisting);
        logger2.d(logTag2, "function = doGetGestureStatus-end");
    }

    @Override
    public void setGestureStatus(List<LorvevelGestureSettings> gestureList, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(gestureListKey, gestureList);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS,
                LorvevelMessageID.GESTURE_STATUS,
                params,
                listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Builds the full map to write in PeerKeyRecord.peerKeyMap. With no partner, every requested
     * id must have the parity isGestureSetValid allows for this side. Gesture ids 9 and 10 and
     * action ids 210 and 211 are refused, and any refusal cancels the flow. Current entries whose
     * id the request lacks are then appended: entries {0→a, 1→b} and request {1→c} give {1→c,
     * 0→a}. onEnabled commits the map once the device acknowledges.
     */
    protected void doSetGestureStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doSetGestureStatus-begin");

        List<LorvevelGestureSettings> gestureList = (List<LorvevelGestureSettings>) flowObj.getParams().get(gestureListKey);
        logger2.d(logTag2, "variable = From API: gesture info: " + describeGestures(toGestureInfoList(gestureList)));
        logger2.d(logTag2, "variable = Got Before: gesture info: " + describeGestures(PeerKeyRecord.entries));

        PeerKeyRecord.peerKeyMap = toGestureInfoList(gestureList);

        String errorString = "";
        if (!partnerExisting && !isGestureSetValid(PeerKeyRecord.peerKeyMap)) {
            errorString = "SetGestureInfo to partner; but partner does not exist.";
            logger2.d(logTag2, "error = SetGestureStatus: " + errorString);
            sendCancelResult(flowObj, errorString);
            return;
        }

        for (int i = 0; i < PeerKeyRecord.peerKeyMap.size(); i++) {
            errorString = "";
            if (PeerKeyRecord.peerKeyMap.get(i).getGestureId() == 9 || PeerKeyRecord.peerKeyMap.get(i).getGestureId() == 10) {
                errorString = "AB155x doesn't support gesture (DLONG)";
            }
            else if (PeerKeyRecord.peerKeyMap.get(i).getActionId() == 210
                    || PeerKeyRecord.peerKeyMap.get(i).getActionId() == 211) {
                errorString = "AB155x doesn't support gesture action (SHARE_MODE_SWITCH/SHARE_MODE_FOLLOWER_SWITCH)";
            }

            // Checked per entry, so the first refused entry cancels the flow and later entries are
            // not examined.
            if (errorString != "") {
                logger2.d(logTag2, "error = SetGestureStatus: " + errorString);
                sendCancelResult(flowObj, errorString);
                return;
            }
        }

        // Combine gesture info
        for (int i = 0; i < PeerKeyRecord.entries.size(); i++) {
            boolean isDisjoint = true;
            for (int j = 0; j < gestureList.size(); j++) {
                if (gestureList.get(j).getGestureId() == PeerKeyRecord.entries.get(i).getGestureId()) {
                    isDisjoint = false;
                    break;
                }
            }
            if (isDisjoint) {
                PeerKeyRecord.peerKeyMap.add(PeerKeyRecord.entries.get(i));
            }
        }

        logger2.d(logTag2, "state = To set after Combined: gesture info: " + describeGestures(PeerKeyRecord.peerKeyMap));
        logger2.d(logTag2, "variable = mIsPartnerExisting: " + partnerExisting);
        mmiManager.queueDualStages(true, partnerExisting);

        logger2.d(logTag2, "function = doSetGestureStatus-end");
    }

    /**
     * Copies each entry's gesture and action ids into API settings, keeping their order;
     * toGestureInfoList below does the reverse.
     */
    List<LorvevelGestureSettings> toGestureSettingsList(List<KeyMapEntry> gestureInfo) {

        List<LorvevelGestureSettings> gestureList = new ArrayList<>();
        for (int i = 0; i < gestureInfo.size(); i++) {
            gestureList.add(
                    new LorvevelGestureSettings(gestureInfo.get(i).getGestureId(), gestureInfo.get(i).getActionId())
            );
        }
        return gestureList;
    }

    List<KeyMapEntry> toGestureInfoList(List<LorvevelGestureSettings> gestureList) {
        List<KeyMapEntry> peerKeyMap = new ArrayList<>();
        for (int i = 0; i < gestureList.size(); i++) {
            peerKeyMap.add(
                    new KeyMapEntry(gestureList.get(i).getGestureId(), gestureList.get(i).getActionId())
            );
        }
        return peerKeyMap;
    }

    /**
     * Checks that every id has the parity the agent's side owns: all even when the agent is right,
     * all odd when it is left. A left agent accepts {1, 3} and rejects {1, 2}. An empty set is
     * valid.
     */
    boolean isGestureSetValid(List<KeyMapEntry> gestureSet) {
        if (agentIsRight) {
            for (int i = 0; i < gestureSet.size(); i++) {
                if ((gestureSet.get(i).getGestureId() % 2) == 1)
                    return false;
            }
        } else {
            for (int j = 0; j < gestureSet.size(); j++) {
                if ((gestureSet.get(j).getGestureId() % 2) == 0)
                    return false;
            }
        }
        return true;
    }

    /**
     * Formats pairs for logging as <GestureID,ActionID> items; a null or empty list gives the text
     * null.
     */
    String describeGestures(List<KeyMapEntry> peerKeyMap) {
        String result = "";
        if (peerKeyMap == null || peerKeyMap.size() == 0) {
            result = result + "null";
            return result;
        }

        result = result + "<GestureID,ActionID> ";
        for (KeyMapEntry keyMap : peerKeyMap) {
            result = result + "<" + keyMap.getGestureId() + "," + keyMap.getActionId() + "> ";
        }
        return result;
    }

    @Override
    public void resetGestureStatus(int index, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(resetGestureKey, index);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS,
                LorvevelMessageID.GESTURE_STATUS,
                params,
                listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Builds the map to write for a reset. 255 clears peerKeyMap entirely. Otherwise, without a
     * partner, resetting the side the agent does not own is cancelled: 253 with a right agent, 254
     * with a left one. 254 drops even ids and every other id drops odd ids, keeping the rest of
     * entries, so ids {0, 1, 2, 3} reset with 254 leave {1, 3}. onEnabled commits the result.
     */
    public void doResetGestureStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doResetGestureStatus-begin");

        int resetId = (int) flowObj.getParams().get(resetGestureKey);

        if (resetId == 255) {
            // If an earlier set left entries and peerKeyMap as the same list, this clear empties
            // entries as well.
            PeerKeyRecord.peerKeyMap.clear();
        } else {
            logger2.d(logTag2, "variable = mIsAgentRight: " + agentIsRight);
            if ((!partnerExisting && agentIsRight && resetId == 253) ||
                    (!partnerExisting && !agentIsRight && resetId == 254)) {
                String error = "ResetGestureInfo to partner; but partner does not exist.";
                logger2.d(logTag2, "error = flowObj: " + error);

                sendCancelResult(flowObj, error);
                return;
            }

            int gestureside = 1;
            if (resetId == 254) {
                gestureside = 0;
            }

            logger2.d(logTag2, "variable = Reset gesture ID: " + resetId);
            logger2.d(logTag2, "variable = Got Before: gesture info: " + describeGestures(PeerKeyRecord.entries));

            List<KeyMapEntry> temp = new ArrayList<>();
            for (int i = 0; i < PeerKeyRecord.entries.size(); i++) {
                if ((PeerKeyRecord.entries.get(i).getGestureId() % 2) != gestureside) {
                    temp.add(PeerKeyRecord.entries.get(i));
                }
            }
            PeerKeyRecord.peerKeyMap = temp;
        }

        logger2.d(logTag2, "variable = To set after Combined: gesture info: " + describeGestures(PeerKeyRecord.peerKeyMap));
        logger2.d(logTag2, "variable = mIsPartnerExisting: " + partnerExisting);
        mmiManager.queueDualStages(true, partnerExisting);

        logger2.d(logTag2, "function = doResetGestureStatus-end");
    }

    /* sendCustomCmd */
    @Override
    public void sendCustomCommand(LorvevelCmdSettings cmdSettings, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(sendCustomCmdKey, cmdSettings.getCommand());
        params.put(respCustomTypeKey, cmdSettings.getRespType());
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD,
                LorvevelMessageID.SEND_CUSTOM_CMD,
                params,
                listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * The command bytes and response type go to the manager unchanged; onCustomResp returns the
     * raw reply.
     */
    public void doSendCustomCommand(Flow flowObj) {
        byte[] customCmd = (byte[])flowObj.getParams().get(sendCustomCmdKey);
        byte respType = (byte)flowObj.getParams().get(respCustomTypeKey);

        mmiManager.sendCustomCommand(customCmd, respType);
    }

    /* rename earbuds */
    @Override
    public void setDeviceName(String name, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(deviceNameKey, name);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Earbuds without a partner are cancelled. Otherwise the name is sent with the partner flag,
     * and OnRespSuccess uses that same flag to pick the plain or the relay stage.
     */
    public void doSetDeviceName(Flow flowObj) {
        logger2.d(logTag2, "function = setDeviceName-begin");

        if (LorvevelSDK.getInstance().getDeviceType() == DeviceType.EARBUDS && !partnerExisting)
        {
            sendCancelResult(flowObj, "Partner is not found.");
            logger2.d(logTag2, "error = setDeviceName: " + "Partner is not found.");
        }
        else
        {
            String name = (String) flowObj.getParams().get(deviceNameKey);
            mmiManager.setClassicDeviceName(name, partnerExisting);
        }

        logger2.d(logTag2, "function = setDeviceName-end");
    }

    /* SmartSwitch */
    @Override
    public void getSmartSwitchStatus(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS,
                LorvevelMessageID.SMART_SWITCH_STATUS,
                listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Queues the query; onSwitchChanged and onCodeReceived both report SMART_SWITCH_STATUS on the
     * 1/2 scale.
     */
    public void doGetSmartSwitchStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doGetSmartSwitchStatus-begin");

        mmiManager.queueReset();

        logger2.d(logTag2, "function = doGetSmartSwitchStatus-end");
    }

    @Override
    public void setSmartSwitchStatus(int status, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(smartSwitchStatusKey, status);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS,
                LorvevelMessageID.SMART_SWITCH_STATUS,
                params,
                listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    public void doSetSmartSwitchStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doSetSmartSwitchStatus-begin");

        int onOff = (int) flowObj.getParams().get(smartSwitchStatusKey);
        // 1 turns the switch off, 2 turns it on; other values are ignored
        if (onOff == 1) {
            mmiManager.queueFlagStage(false);
        } else if (onOff == 2) {
            mmiManager.queueFlagStage(true);
        }

        logger2.d(logTag2, "function = doSetSmartSwitchStatus-end");
    }

    private class IndexConstants {
        public static final int INDEX_0 = 0;
        public static final int INDEX_1 = 1;
        public static final int INDEX_2 = 2;
        public static final int INDEX_3 = 3;
        public static final int INDEX_4 = 4;
        public static final int INDEX_5 = 5;
        public static final int INDEX_6 = 6;
        public static final int INDEX_7 = 7;
    }

    /* TWS status */
    @Override
    public void getTwsConnectStatus(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Queues the presence query; onPowerChanged updates partnerExisting and reports it for this
     * flow type.
     */
    public void doGetTwsConnectStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doGetTwsConnectStatus-begin");

        mmiManager.queueStageAgain();
        mmiManager.queueDefaultStage();

        logger2.d(logTag2, "function = doGetTwsConnectStatus-end");
    }

    /* runningOTA */
    @Override
    public void getRunningOTAInfo(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Answers locally from the SDK's fotaStatus, after the same earbud partner check used
     * elsewhere; no stage is queued.
     */
    public void doGetRunningOTAInfo(Flow flowObj) {
        logger2.d(logTag2, "function = doGetRunningOTAInfo-begin");

        if (LorvevelSDK.getInstance().getDeviceType() == DeviceType.EARBUDS && !partnerExisting)
        {
            sendCancelResult(flowObj, "Partner is not found.");
            logger2.d(logTag2, "error = doGetRunningOTAInfo: " + "Partner is not found.");
        }
        else
        {
            LorvevelOTAInfo otaInfo = new LorvevelOTAInfo();
            otaInfo.setFotaStatus(LorvevelSDK.getInstance().fotaStatus);

            LorvevelBaseMsg successMsg;
            successMsg = new LorvevelOTAInfoMsg(otaInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, successMsg);
        }

        logger2.d(logTag2, "function = doGetRunningOTAInfo-end");
    }

    /**
     * This and the other unsupported operations below only log an error. No flow is created, so
     * the listener is never called.
     */
    @Override
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "Not Support");
    }

    // User Trigger
    @Override
    public void restoreAncUserTriggerCoef(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "Not Support");
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "Not Support");
    }

    @Override
    public void stopAncUserTrigger(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "Not Support");
    }

    @Override
    public void getPairingModeState(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void setPairingModeState(int status, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    // PassThrough
    @Override
    public void setAdvancedPassthroughStatus(int switchStatus, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void getAdvancedPassthroughStatus(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void setSidetoneState(@Nullable LorvevelSidetoneInfo sidetoneInfo, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void getSidetoneState(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void getShareModeState(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void setShareMode(byte shareModeOnOff, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    // Misc.
    @Override
    public void getLinkHistory(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void getEarCanalCompensationStatus(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "Not Support");
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo info, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "Not Support");
    }

    @Override
    public void getSealingStatus(@Nullable LorvevelDeviceListener listener) {
        // Queues the flow; onPacketReceived builds the SEALING_STATUS reply.
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getSealingStatusWithMusic(String filePath, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    /**
     * The partner check runs first, so a headset without a partner is cancelled with the partner
     * message rather than the headset one. Only non-headset devices with a partner reach the
     * query.
     */
    public void doGetSealingStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doGetSealingStatus-begin");
        if (!partnerExisting) {
            String errorString = "Please check both of earbuds exist.";
            logger2.d(logTag2, "error = doGetSealingStatus: " + errorString);
            sendCancelResult(flowObj, errorString);
            return;
        }
        else if (LorvevelSDK.getInstance().getDeviceType() == DeviceType.HEADSET)
        {
            String errorString = "Headset doesn't support getSealingStatus. Please use Earbuds instead.";
            logger2.d(logTag2, "error = doGetSealingStatus: " + errorString);
            sendCancelResult(flowObj, errorString);
            return;
        }

        mmiManager.queueFlagStage2(true);

        logger2.d(logTag2, "function = doGetSealingStatus-end");
    }

    // Touch
    @Override
    public void getTouchStatus(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void setTouchStatus(int index, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    /**
     * handleCommand routes SET_TOUCH_STATUS and GET_TOUCH_STATUS here, but these methods only log,
     * so this class sends no result for such flows.
     */
    public void doSetTouchStatus(Flow flowObj) {
        logger2.e(logTag2, "error = Not Support");
    }

    public void doGetTouchStatus(Flow flowObj) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void setEnvironmentDetectionStatus(int switchStatus, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void getEnvironmentDetectionStatus(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void getEnvironmentDetectionInfo(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void getAutoPowerOffStatus(@Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void setAutoPowerOffStatus(int interval, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    @Override
    public void setDeviceLink(byte[] deviceLink, int numOfDevice, @Nullable LorvevelDeviceListener listener) {
        logger2.e(logTag2, "error = Not Support");
    }

    /**
     * Takes only the message id from flowObj. updateResult delivers STATUS_CANCEL and "CANCEL: "
     * plus the reason to whichever flow is running.
     */
    void sendCancelResult(Flow flowObj, String reason) {
        LorvevelBaseMsg mmiMsg = new LorvevelBaseMsg();
        mmiMsg.setMessageId(flowObj.getMessageId());
        mmiMsg.setMsgContent("CANCEL" + ": " + reason);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, mmiMsg);
    }

    /**
     * Same as sendCancelResult, but with STATUS_FAIL and a "FAIL: " prefix; callbacks use it for
     * malformed or mismatched replies.
     */
    void sendFailResult(Flow flowObj, String reason) {
        LorvevelBaseMsg mmiMsg = new LorvevelBaseMsg();
        mmiMsg.setMessageId(flowObj.getMessageId());
        mmiMsg.setMsgContent("FAIL" + ": " + reason);
        updateResult(LorvevelStatusCode.STATUS_FAIL, mmiMsg);
    }

    /* handle command */
    @Override
    protected boolean handleCommand(Flow flowObj) {
        logger2.d(logTag2, "function = execFlow");
        switch (flowObj.getFlowType()) {
            case GET_SDK_VERSION:
                doGetSdkVersion();
                return true;
            case GET_ANC_SETTINGS:
                doGetAncSettings(flowObj);
                return true;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                doGetAutoPlayPauseStatus(flowObj);
                return true;
            case GET_MULTI_AI_STATUS:
                doGetMultiAiStatus(flowObj);
                return true;
            case GET_FIND_MY_BUDS:
                doGetFindMyBuds(flowObj);
                return true;
            case GET_GESTURE_STATUS:
                doGetGestureStatus(flowObj);
                return true;
            case SEND_CUSTOM_CMD:
                doSendCustomCommand(flowObj);
                return true;
            case SET_DEVICE_NAME:
                doSetDeviceName(flowObj);
                return true;
            case SET_SMART_SWITCH_STATUS:
                doSetSmartSwitchStatus(flowObj);
                return true;
            case GET_SMART_SWITCH_STATUS:
                doGetSmartSwitchStatus(flowObj);
                return true;
            case SET_ANC_SETTINGS:
                doSetAncSettings(flowObj);
                return true;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                doSetAutoPlayPauseStatus(flowObj);
                return true;
            case SET_MULTI_AI_STATUS:
                doSetMultiAiStatus(flowObj);
                return true;
            case GET_RUNNING_OTA_INFO:
                doGetRunningOTAInfo(flowObj);
                return true;
            case SET_FIND_MY_BUDS:
                doSetFindMyBuds(flowObj);
                return true;
            case SET_GESTURE_STATUS:
                doSetGestureStatus(flowObj);
                return true;
            case RESET_GESTURE_STATUS:
                doResetGestureStatus(flowObj);
                return true;
            case GET_DEVICE_INFO:
                doGetDeviceInfo(flowObj);
                return true;
            case GET_BATTERY_INFO:
                doGetBatteryInfo(flowObj);
                return true;
            case GET_TWS_CONNECT_STATUS:
                doGetTwsConnectStatus(flowObj);
                return true;
            case GET_SEALING_STATUS:
                doGetSealingStatus(flowObj);
                return true;
            case SET_TOUCH_STATUS:
                doSetTouchStatus(flowObj);
                return true;
            case GET_TOUCH_STATUS:
                doGetTouchStatus(flowObj);
                return true;
        }

        return false;
    }

    /**
     * Delivers a result to the flow running at the moment of the call. The lock is taken at once
     * if free, otherwise waited for up to 3000 ms; if it is not obtained, or no flow runs, nothing
     * is dispatched. runNextFlow is then called to start the next queued flow.
     */
    protected void updateResult(LorvevelStatusCode result, LorvevelBaseMsg msg) {
        logger2.d(logTag2, "function = updateResult");
        Flow flowObj = null;

        try {
            if (LorvevelSDK.flowLock.tryLock() || LorvevelSDK.flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                flowObj = LorvevelSDK.runningFlow;
                if (flowObj != null) {
                    dispatchResultAsync(flowObj, result, msg);
                }
            }
        } catch (Exception e) {
            logger2.e(e);
        } finally {
            if (LorvevelSDK.flowLock.isHeldByCurrentThread()) LorvevelSDK.flowLock.unlock();
        }
        LorvevelSDK.getInstance().runNextFlow();
    }

    /**
     * Runs listener code on a new thread for each result, so callbacks do not run on the thread
     * that delivered the reply. Read-type flows go to notifyGlobalRead and the listener's onRead,
     * and change-type flows to notifyGlobalChanged and onChanged; any other type gets nothing.
     * flowObj is captured before runNextFlow, so the result reaches its own flow even after the
     * queue moves on. Exceptions are only logged.
     */
    protected void dispatchResultAsync(Flow flowObj, LorvevelStatusCode result, LorvevelBaseMsg msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (flowObj.getFlowType()) {
                        case GET_DEVICE_INFO:
                        case GET_ANC_SETTINGS:
                        case GET_AUTO_PLAY_PAUSE_STATUS:
                        case GET_AUTO_POWER_OFF_STATUS:
                        case GET_MULTI_AI_STATUS:
                        case GET_FIND_MY_BUDS:
                        case GET_GESTURE_STATUS:
                        case GET_RUNNING_OTA_INFO:
                        case GET_TWS_CONNECT_STATUS:
                        case GET_SEALING_STATUS:
                        case GET_SEALING_STATUS_WITH_MUSIC:
                        case GET_BATTERY_INFO:
                        case GET_SMART_SWITCH_STATUS:
                        case GET_TOUCH_STATUS:
                        case SEND_CUSTOM_CMD:
                        case GET_SDK_VERSION:
                        case GET_SHARE_MODE_STATE:
                        case GET_SIDETONE_STATUS:
                        case GET_ADVANCED_PASSTHROUGH_STATUS:
                        case GET_ENVIRONMENT_DETECTION_INFO:
                        case GET_ENVIRONMENT_DETECTION_STATUS:
                        case GET_EAR_CANAL_COMPENSATION_STATUS:
                            notifyGlobalRead(result, msg);
                            logger2.d(logTag2, "state = updateOnRead: " + flowObj.getFlowType());
                            if (flowObj.getListener() != null) {
                                flowObj.getListener().onRead(result, msg);
                            }
                            break;
                        case SET_DEVICE_NAME:
                        case SET_ANC_SETTINGS:
                        case SET_AUTO_PLAY_PAUSE_STATUS:
                        case SET_AUTO_POWER_OFF_STATUS:
                        case SET_MULTI_AI_STATUS:
                        case SET_FIND_MY_BUDS:
                        case SET_GESTURE_STATUS:
                        case RESET_GESTURE_STATUS:
                        case SYNC_CRC_WITH_DEVICE:
                        case SET_SMART_SWITCH_STATUS:
                        case SET_TOUCH_STATUS:
                        case SET_SHARE_MODE:
                        case SET_SIDETONE_STATUS:
                        case SET_ADVANCED_PASSTHROUGH_STATUS:
                        case START_ANC_USER_TRIGGER:
                        case STOP_ANC_USER_TRIGGER:
                        case RESTORE_ANC_USER_TRIGGER_COEF:
                        case UPDATE_ANC_USER_TRIGGER_COEF:
                        case SET_ENVIRONMENT_DETECTION_STATUS:
                        case SET_EAR_CANAL_COMPENSATION_STATUS:
                            notifyGlobalChanged(result, msg);
                            logger2.d(logTag2, "state = updateOnChanged: " + flowObj.getFlowType());
                            if (flowObj.getListener() != null) {
                                flowObj.getListener().onChanged(result, msg);
                            }
                            break;
                    }

                } catch (Exception e) {
                    logger2.e(e);
                }
            }
        }).start();
    }
}
