/*
 * Controls one connected earbud or headset through a single linker host. Public methods wrap each
 * request in a Flow with a parameter map and queue it on LorvevelSDK. handleCommand later sends the
 * current flow to a do* handler, which queues stages on MmiDevice or queries on AncController. The
 * two listener objects turn device replies into a result for LorvevelSDK.runningFlow through
 * updateResult, or into a push notice through dispatchPushResult when no flow runs. Callbacks
 * write cached state such as partnerExisting, agentIsRight, ancSettings and the share and pairing
 * mode bytes, and later handlers read it, so those replies must arrive before requests that depend
 * on them.
 */
package com.lorvevel.sdk;

import androidx.annotation.Nullable;

import com.lorvevel.libanc.AncCallback;
import com.lorvevel.libanc.AncController;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.model.BrEdrLinkParam;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1562.MmiCallback;
import com.lorvevel.libmmi1562.MmiDevice;
import com.lorvevel.libmmi1562.model.GestureTable;
import com.lorvevel.libmmi1562.model.MmiDeviceData;
import com.lorvevel.libmmi1562.model.MmiKeyMapData;
import com.lorvevel.libmmi1562.model.MmiStatusData;
import com.lorvevel.libmmi1562.stage.FindMeStage;
import com.lorvevel.libmmi1562.stage.SetDeviceNameRelayStage;
import com.lorvevel.libmmi1562.stage.SetDeviceNameStage;
import com.lorvevel.libmmi1562.stage.WriteNvStage;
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
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelLinkDeviceStatus;
import com.lorvevel.sdk.api.message.LorvevelLinkHistoryInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelMyBudsMsg;
import com.lorvevel.sdk.api.message.LorvevelOTAInfo;
import com.lorvevel.sdk.api.message.LorvevelOTAInfoMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelDeviceOperationNotifyType;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;
import ancutil.EnvironmentDetectionData;
import keymap.KeyMapEntry;
import util.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class provides feature of device control, which include get/ set bt device name,
 * ANC feature, gesture.
 */
public class Ab1562DeviceControl extends SdkBaseControl implements LorvevelDeviceControl {
    // Log
    String logTag3 = "AB1562DeviceControl";
    LorvevelLogger logger3 = LorvevelLogger.getInstance();
    Connector sdkContext;

    //AB1562 Local params
    volatile int targetDeviceChannel = 0;
    /**
     * Last find-my-buds channel and behavior, together with targetDeviceChannel above. They are
     * copied from the flow parameters when FindMeStage succeeds. doGetFindMyBuds answers from
     * these two fields without any device traffic, so both read 0 until a set has succeeded.
     */
    volatile int myBudsBehavior = 0;
    /**
     * Set by notifyAgentIsRight. It decides which gesture ID parity belongs to the agent, how
     * sealing and environment values map to left and right, and which audio channel the agent and
     * partner records get. It stays false until the device reports.
     */
    volatile boolean agentIsRight = false; //default LEFT
    /**
     * True when a TWS partner is linked, written by notifyPartnerIsExisting and by TWS_STATUS
     * pushes. Handlers queue partner stages only when it is true, and several callbacks wait for
     * the partner's reply instead of the agent's when it is true, so its value when a flow starts
     * decides how many replies that flow waits for.
     */
    volatile boolean partnerExisting = false;
    /**
     * Cleared whenever a multi-AI set is queued.
     */
    volatile boolean multiAiPending = false;
    /**
     * Last share mode byte from notifyShareModeState. doSetShareMode compares the request against
     * it.
     */
    volatile byte shareModeState;
    /**
     * Last pairing mode byte from notifyPairingModeState. doSetPairingMode compares the request
     * against it.
     */
    volatile byte pairingModeState;
    /**
     * Last status byte from notifySetKeyMapState or notifyKeyMapStateChanged.
     */
    volatile byte keyMapState;
    /**
     * Index requested by the latest multi-AI set flow. It is written before the partner check, so
     * a cancelled request still changes it.
     */
    volatile int multiAiIndex = 0;
    /**
     * Holds the index from the agent's reply in notifyGetVaIndex, so that the partner's reply can
     * be compared with it.
     */
    volatile int partnerAiIndex = 0;
    /**
     * Null until notifyLinkHistory fills it. After that, notifyLinkDeviceStatus updates entries
     * with a known address in place and appends the others. While it is null, status reports only
     * build messages.
     */
    List<LorvevelLinkDeviceStatus> linkDeviceStatuses = null;

    volatile byte pendingByte;
    volatile short pendingShort;

    //Anc setting object
    LorvevelAncSettings ancSettings;

    //Linker host and devices
    AbstractHost linkerHost;
    /**
     * Agent record from the connector. doGetDeviceInfo and the callbacks fill in its role, name,
     * firmware, IDs, battery and channel. It is the first entry of every device info result and
     * the master level of every battery result.
     */
    LorvevelDevice agentDevice;
    /**
     * Partner record built locally, so its fields hold only what partner replies have written into
     * it.
     */
    LorvevelDevice partnerDevice;
    /**
     * Address used to find the linker host and to bind both managers to the same device.
     */
    String targetAddress;

    //Manager to support AB1562
    MmiDevice mmiManager;
    /**
     * Shares the host and link parameters with mmiManager. It carries only environment detection
     * queries and control.
     */
    AncController ancManager;

    //device name key
    private final String deviceNameKey = "DEVICE_NAME";

    //find my buds key
    private final String deviceChannelKey = "DEVICE_CHANNEL";
    /**
     * Keys of the flow parameter maps. Each public setter stores a value under one key, and the
     * matching do* handler or callback casts it back, so the stored boxed type must match the
     * cast: Integer for channel and behavior.
     */
    private final String behaviorKey = "BEHAVIOR";

    //multi AI key
    private final String multiAiKey = "MULTIAI";

    //gesture key
    private final String gestureKey = "GESTURE";
    private final String gestureListKey = "GESTURELIST";
    /**
     * gestureKey holds the ID asked for by getGestureStatus, gestureListKey holds a List of
     * LorvevelGestureSettings, and resetGestureKey holds the ID or group code to reset. The values
     * 0xff, 0xfe and 0xfd act as group codes.
     */
    private final String resetGestureKey = "RESET_GESTURE";

    //anc setting key
    private final String ancPassthruFilterKey = "ANC_PASSTHRU_FILTER";
    private final String ancPassthruGainKey = "ANC_PASSTHRU_GAIN";
    private final String ancSaveOrNotKey = "ANC_SAVE_OR_NOT";
    /**
     * These hold the UI filter index (Integer), the gain (Double), the save flag (Boolean) and the
     * filter mode (Integer), matching the casts in doSetAncSettings. notifyPassthruFilter reads
     * the filter key again from the running flow.
     */
    private final String ancFilterModeKey = "ANC_FILTER_MODE";

    //auto pause key
    private final String autoPauseOnOffKey = "AUTO_PAUSE_ONOFF";

    //send custom command key
    private final String sendCustomCmdKey = "SEND_CUSTOM_CMD";
    /**
     * Raw command bytes and the expected response type byte, read by doSendCustomCommand.
     */
    private final String respCustomTypeKey = "RESP_CUSTOM_TYPE";

    //smart switch
    private final String smartSwitchStatusKey = "SMART_SWITCH_STATUS";

    //share mode, pairing mode and device link
    protected final String shareModeOnOffKey = "SHARE_MODE_ONOFF";
    protected final String pairingModeOnOffKey = "PAIRING_MODE_ONOFF";
    protected final String deviceOperationAddressKey = "DEVICE_OPERATION_ADDRESS";
    /**
     * Share mode is stored as a Byte, pairing mode as an Integer, the link address as a byte array
     * and the link action as an Integer, matching the casts in the handlers.
     */
    protected final String deviceOperationActionKey = "DEVICE_OPERATION_ACTION";

    //environment detect
    private final String keyEnvironmentDetectionStatusKey = "KEY_ENVIRONMENT_DETECTION_STATUS";

    /**
     * Builds both managers for the connector's device. The linker host is looked up by the target
     * address. The link parameter type follows the preferred protocol: GATT for BLE, BR/EDR for
     * anything else.
     */
    public Ab1562DeviceControl(Connector sdkContext) {
        this.sdkContext = sdkContext;

        agentDevice = this.sdkContext.getDevice();
        targetAddress = agentDevice.getTargetAddr();
        linkerHost = this.sdkContext.getLinker().getHost(targetAddress);

        // The partner record is created even when no partner exists, so callbacks can always write
        // into it by role.
        partnerDevice = new LorvevelDevice();
        partnerDevice.setPreferredProtocol(agentDevice.getPreferredProtocol());
        ancSettings = new LorvevelAncSettings();

        LinkParam linkerParam;
        if (agentDevice.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) {
            linkerParam = new GattLinkParam(agentDevice.getTargetAddr());
        }
        else {
            linkerParam = new BrEdrLinkParam(agentDevice.getTargetAddr());
        }

        mmiManager = new MmiDevice(targetAddress, linkerHost, linkerParam);
        // MmiDevice replies reach mmiListener and AncController replies reach ancListener, each
        // registered under logTag3.
        mmiManager.setCustomCallback(logTag3, mmiListener);
        mmiManager.setStopOnFail(true);

        ancManager = new AncController(targetAddress, linkerHost, linkerParam);
        ancManager.addListener(logTag3, ancListener);
        ancManager.setEnabled(true);
    }

    /**
     * Runs the handler for the flow the SDK has made current. Handlers either queue device work or
     * answer from cached state, and the result reaches the caller later through updateResult.
     * Returns false for a flow type with no case here. Returns true otherwise, even when the
     * handler cancels the flow at once.
     */
    @Override
    protected boolean handleCommand(Flow flow) {
        logger3.d(logTag3,"function = execFlow");
        switch (flow.getFlowType()) {
            case GET_DEVICE_INFO:
                doGetDeviceInfo(flow);
                break;

            case GET_ANC_SETTINGS:
                doGetAncSettings(flow);
                break;

            case GET_AUTO_PLAY_PAUSE_STATUS:
                doGetAutoPlayPauseStatus(flow);
                break;

            case GET_MULTI_AI_STATUS:
                doGetMultiAiStatus(flow);
                break;

            case GET_FIND_MY_BUDS:
                doGetFindMyBuds(flow);
                break;

            case GET_GESTURE_STATUS:
                doGetGestureStatus(flow);
                break;

            case GET_RUNNING_OTA_INFO:
                doGetRunningOTAInfo(flow);
                break;

            case GET_TWS_CONNECT_STATUS:
                doGetTwsConnectStatus(flow);
                break;

            case GET_SEALING_STATUS:
                doGetSealingStatus(flow);
                break;

            case GET_BATTERY_INFO:
                doGetBatteryInfo(flow);
                break;

            case GET_SMART_SWITCH_STATUS:
                doGetSmartSwitchStatus(flow);
                break;

            case GET_SHARE_MODE_STATE:
                doGetShareModeState(flow);
                break;

            case GET_PAIRING_MODE_STATE:
                doGetPairingModeState(flow);
                break;

            case GET_LINK_HISTORY:
                doGetLinkHistory(flow);
                break;

            case SEND_CUSTOM_CMD:
                doSendCustomCommand(flow);
                break;

            case GET_ENVIRONMENT_DETECTION_INFO:
                doGetEnvironmentDetectionInfo(flow);
                break;

            case GET_ENVIRONMENT_DETECTION_STATUS:
                doGetEnvironmentDetectionStatus(flow);
                break;

            case SET_DEVICE_NAME:
                doSetDeviceName(flow);
                break;

            case SET_ANC_SETTINGS:
                doSetAncSettings(flow);
                break;

            case SET_AUTO_PLAY_PAUSE_STATUS:
                doSetAutoPlayPauseStatus(flow);
                break;

            case SET_MULTI_AI_STATUS:
                doSetMultiAiStatus(flow);
                break;

            case SET_FIND_MY_BUDS:
                doSetFindMyBuds(flow);
                break;

            case SET_GESTURE_STATUS:
                doSetGestureStatus(flow);
                break;

            case SET_SMART_SWITCH_STATUS:
                doSetSmartSwitchStatus(flow);
                break;

            case RESET_GESTURE_STATUS:
                doResetGestureStatus(flow);
                break;

            case SET_SHARE_MODE:
                doSetShareMode(flow);
                break;

            case SET_PAIRING_MODE_STATE:
                doSetPairingMode(flow);
                break;

            case SET_DEVICE_LINK:
                doSetDeviceLink(flow);
                break;

            case SET_ENVIRONMENT_DETECTION_STATUS:
                doSetEnvironmentDetectionStatus(flow);
                break;

            case GET_TOUCH_STATUS:
                doGetTouchStatus(flow);
                break;

            case SET_TOUCH_STATUS:
                doSetTouchStatus(flow);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Queues the partner list query, then the name, firmware info and firmware version stages for the agent, and the same three for the
     * partner when one exists. Roles and connectability are set now. Names, firmware and IDs
     * arrive later through notifyDeviceName, notifyFirmwareVersion and notifyFwInfo. notifyFwInfo
     * sends the result: on the agent's reply when the agent is alone, on the partner's reply in
     * TWS.
     */
    public void doGetDeviceInfo(Flow flow) {
        logger3.d(logTag3,"function = doGetDeviceInfo-begin");

        mmiManager.queueGetPartnerList();
        //agent
        mmiManager.queueStageByRole(AgentPartnerEnum.AGENT);
        agentDevice.setDeviceMAC(agentDevice.getTargetAddr());
        mmiManager.queueGetFwInfo(AgentPartnerEnum.AGENT);
        mmiManager.queueGetFwVersion(AgentPartnerEnum.AGENT);

        // partnerExisting, as cached when this runs, decides both the roles written here and
        // whether notifyFwInfo waits for a second reply.
        if (partnerExisting) {
            //partner
            mmiManager.queueStageByRole(AgentPartnerEnum.PARTNER);
            mmiManager.queueGetFwInfo(AgentPartnerEnum.PARTNER);
            mmiManager.queueGetFwVersion(AgentPartnerEnum.PARTNER);

            // With a partner, the agent is TWS master and the only connectable side. Alone, it is
            // a plain master.
            agentDevice.setRole(DeviceRole.TWS_MASTER);
            agentDevice.setConnectable(true);
            partnerDevice.setDeviceMAC(agentDevice.getTargetAddr());
            partnerDevice.setRole(DeviceRole.TWS_SLAVE);
            partnerDevice.setConnectable(false);
        } else {
            agentDevice.setRole(DeviceRole.MASTER);
            agentDevice.setConnectable(true);
        }
        logger3.d(logTag3,"function = doGetDeviceInfo-end");
    }

    /**
     * Earbuds need a partner, so without one the flow is cancelled. Otherwise the name is queued
     * with the partner flag. OnRespSuccess finishes the flow on SetDeviceNameStage when alone, or
     * on SetDeviceNameRelayStage when a partner exists, and returns the requested name.
     */
    public void doSetDeviceName(Flow flow) {
        logger3.d(logTag3,"function = setDeviceName-begin");

        //If target device is earbud, it has to check it does paired or not
        if (LorvevelSDK.getInstance().getDeviceType() == DeviceType.EARBUDS && !partnerExisting) {
            // cancelFlow delivers the result at once and advances the queue, so nothing is queued
            // for this flow.
            cancelFlow(flow, "Partner is not found.");
            logger3.e(logTag3, "error = setDeviceName: " + "Partner is not found.");
        } else {
            String name = (String) flow.getParams().get(deviceNameKey);
            mmiManager.queueSetDeviceName(name, partnerExisting);
        }
        logger3.d(logTag3,"function = setDeviceName-end");
    }

    /**
     * Queues the ANC status read, then the pass-through gain read. notifyAncStatus only stores the ANC gain and filter code into
     * ancSettings. notifyGetPassThruGain sends the result, so the reply carries whatever those
     * fields hold when the passthrough gain arrives.
     */
    public void doGetAncSettings(Flow flow) {
        logger3.d(logTag3,"function = doGetAncSettings-begin");
        mmiManager.queueGetAncStatus();
        mmiManager.queueGetPassThruGain();
        logger3.d(logTag3,"function = doGetAncSettings-end");
    }

    /**
     * Reads the UI filter index, gain, save flag and mode from the flow and records the save flag
     * and mode in ancSettings. applyAncFilter then turns the index into a device filter code and
     * updates the cached gains. The result comes from notifyPassthruFilter,
     * notifySetAncPassThruGain or the NV write, depending on the path taken.
     */
    public void doSetAncSettings(Flow flow) {
        logger3.d(logTag3,"function = doSetAncSettings-begin");

        int uiFilter = (int)flow.getParams().get(ancPassthruFilterKey);
        double gain = (double)flow.getParams().get(ancPassthruGainKey);
        // The casts need the exact boxed types that setAncSetting stores, or they throw
        // ClassCastException.
        boolean saveOrNot = (boolean)flow.getParams().get(ancSaveOrNotKey);
        int ancOnOff = (int)flow.getParams().get(ancFilterModeKey);
        ancSettings.setSaveOrNot(saveOrNot);
        ancSettings.setAncMode(ancOnOff);

        int filter = applyAncFilter(uiFilter, gain);
        // The off path queues the off filter and a zero gain, then returns without saving.
        // notifyPassthruFilter answers it, sending ancSettings when the requested filter equals
        // AncFilterCode.off.
        if (filter == AncFilterCode.off) {
            mmiManager.queueByteParam((byte) AncFilterCode.off);
            mmiManager.queueStageAncGain((short)0); //set gain is zero
            return;
        }
        else {
            // When saving, the partner list query goes before the filter stage and the NV write goes after the
            // gain. The result then comes from OnRespSuccess on WriteNvStage. Without saving, it
            // comes from notifySetAncPassThruGain.
            if (saveOrNot) {
                mmiManager.queueGetPartnerList();
            }

            switch (filter) {
                // The three passthrough codes always send 4 as the second byte. Every ANC code
                // sends the requested mode instead.
                case AncFilterCode.passThrough1:
                case AncFilterCode.passThrough2:
                case AncFilterCode.passThrough3:
                    mmiManager.queueByteParam(
                            (byte)filter,
                            (byte)4);
                    break;
                default:
                    mmiManager.queueByteParam((byte)filter, (byte)ancOnOff);
                    break;
            }

            // The device receives the gain as hundredths in a short. For example, 1.5 becomes 150,
            // and the cast truncates, so 0.257 becomes 25.
            final double scale = 100.0;
            short gainInt = (short)(gain * scale);
            mmiManager.queueStageAncGain(gainInt);
            if (saveOrNot) {
                // The payload is built after applyAncFilter, so it carries the new filter code and
                // both updated gains.
                saveAncSettingToNv();
            }
        }

        logger3.d(logTag3,"function = doSetAncSettings-end");
    }

    /**
     * Queues the auto play/pause (IR) read. notifyAutoPause answers: 0xff means failure, and any other byte means on
     * when nonzero and off when zero.
     */
    public void doGetAutoPlayPauseStatus(Flow flow) {
        logger3.d(logTag3,"function = doGetAutoPlayPauseStatus-begin");
        mmiManager.queueGetIrOnOff();
        logger3.d(logTag3,"function = doGetAutoPlayPauseStatus-end");
    }

    /**
     * notifyAutoPause also answers this set. Because the flow type is a set, the listener hears it
     * through onChanged.
     */
    public void doSetAutoPlayPauseStatus(Flow flow) {
        logger3.d(logTag3,"function = doSetAutoPlayPauseStatus-begin");
        boolean enableOrNot = (boolean) flow.getParams().get(autoPauseOnOffKey);
        mmiManager.queueStageBoolean(enableOrNot);
        logger3.d(logTag3,"function = doSetAutoPlayPauseStatus-end");
    }

    /**
     * Needs a partner. It queues stage EF for both sides, and notifyGetVaIndex answers only when
     * the agent and partner report the same index.
     */
    public void doGetMultiAiStatus(Flow flow) {
        logger3.d(logTag3,"function = doGetMultiAiStatus-begin");
        if (!partnerExisting) {
            cancelFlow(flow, "Partner is not found.");
            logger3.d(logTag3, "error = doGetMultiAiStatus: " + "Partner is not found.");
        } else {
            mmiManager.queueGetVaIndex();
        }
        logger3.d(logTag3,"function = doGetMultiAiStatus-end");
    }

    public void doSetMultiAiStatus(Flow flow) {
        logger3.d(logTag3,"function = doSetMultiAiStatus-begin");
        multiAiIndex = (int) flow.getParams().get(multiAiKey);
        logger3.d(logTag3,"variable = doSetMultiAiStatus: Ai index: " + multiAiIndex);

        if (!partnerExisting) {
            cancelFlow(flow, "Partner is not found.");
            logger3.d(logTag3, "error = doSetMultiAiStatus: " + "Partner is not found.");
        } else {
            multiAiPending = false;
            // The index is cast to a byte, so values above 127 wrap: 200 is sent as -56.
            mmiManager.queueStageBytePair((byte)multiAiIndex, true);
        }
        logger3.d(logTag3,"function = doSetMultiAiStatus-end");
    }

    /**
     * Answers at once from targetDeviceChannel and myBudsBehavior, which OnRespSuccess fills after
     * a successful FindMeStage. No stage is queued.
     */
    public void doGetFindMyBuds(Flow flow) {
        logger3.d(logTag3,"function = doGetFindMyBuds-begin");
        LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
        myBudsInfo.setTargetDeviceChannel(targetDeviceChannel);
        myBudsInfo.setBehavior(myBudsBehavior);
        LorvevelBaseMsg resultMsg = new LorvevelMyBudsMsg(myBudsInfo);
        resultMsg.setMsgContent(myBudsInfo);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        logger3.d(logTag3,"function = doGetFindMyBuds-end");
    }

    /**
     * Turns the API channel and behavior into the three bytes of the find-me stage. Section starts at 1 and
     * both other bytes at 0, and the two switches adjust them.
     */
    public void doSetFindMyBuds(Flow flow) {
        logger3.d(logTag3,"function = doSetFindMyBuds-begin");
        int channel = (int)flow.getParams().get(deviceChannelKey);
        int behavior = (int)flow.getParams().get(behaviorKey);

        byte dbChannel = 0;
        byte dbBehavior = 0;
        byte dbSection = 1;

        // Channel 0 or 3 becomes 2, channel 1 stays 1, and any other channel leaves 0.
        switch (channel) {
            case 0:
            case 3:
                dbChannel = 2;
                break;
            case 1:
                dbChannel = 1;
                break;
        }

        // Behavior 1 gives behavior byte 0 with section 1, behavior 2 gives 1 with section 0,
        // behavior 3 gives 1 with section 1, and anything else gives 0 with section 0. For
        // example, channel 3 with behavior 2 queues N with behavior 1, section 0 and channel 2.
        switch (behavior) {
            case 1:
                break;
            case 2:
                dbBehavior = 1;
                dbSection = 0;
                break;
            case 3:
                dbBehavior = 1;
                break;
            default:
                dbSection = 0;
                break;
        }

        // On success, OnRespSuccess caches the original channel and behavior from the flow, not
        // these converted bytes.
        mmiManager.queueFindMe(dbBehavior,dbSection,dbChannel);
        logger3.d(logTag3,"function = doSetFindMyBuds-end");
    }

    /**
     * Empties the shared GestureTable.current, then queues the read for the agent and, when
     * present, the partner. notifyGetKeyMap filters GestureTable.current by the requested ID once
     * the last expected side has replied.
     */
    public void doGetGestureStatus(Flow flow) {
        logger3.d(logTag3,"function = doGetGestureStatus-begin");
        GestureTable.current.clear();
        logger3.d(logTag3, "variable = mIsPartnerExisting: " + partnerExisting);
        mmiManager.queueGetKeyAction(true, partnerExisting);
        logger3.d(logTag3,"function = doGetGestureStatus-end");
    }

    /**
     * Builds GestureTable.pending from the request and rejects requests that need an absent
     * partner. It then adds every current gesture the request does not mention, so the table
     * written holds the whole set and not only the changes.
     */
    public void doSetGestureStatus(Flow flow) {
        logger3.d(logTag3,"function = doSetGestureStatus-begin");
        List<LorvevelGestureSettings> settingsList = (List<LorvevelGestureSettings>)flow.getParams().get(gestureListKey);
        logger3.d(logTag3, "variable = From API: gesture info: " + gestureListToString(toGestureInfoList(settingsList)));
        logger3.d(logTag3, "variable = Got Before: gesture info: " + gestureListToString(GestureTable.current));

        GestureTable.pending = toGestureInfoList(settingsList);

        // Without a partner, every requested ID must have the agent's parity: even when the agent
        // is right, odd when it is left. An empty request passes this check.
        if (!partnerExisting && !gesturesMatchSide(GestureTable.pending)) {
            logger3.d(logTag3, "error = SetGestureStatus: " + "SetGestureInfo to partner; but partner does not exist.");
            cancelFlow(flow, "SetGestureInfo to partner; but partner does not exist.");
            return;
        }

        // Example: current [(1,a),(2,b)] with request [(2,c)] gives pending [(2,c),(1,a)].
        // Requested entries come first and untouched current entries follow in their old order.
        for (int i = 0; i < GestureTable.current.size(); i++) {
            boolean needToMerge = true;
            for (int j = 0; j < settingsList.size(); j++) {
                if (settingsList.get(j).getGestureId() == GestureTable.current.get(i).getGestureId()) {
                    needToMerge = false;
                    break;
                }
            }
            if (needToMerge) {
                GestureTable.pending.add(GestureTable.current.get(i));
            }
        }
        logger3.d(logTag3, "state = To set after Combined: gesture info: " + gestureListToString(GestureTable.pending));

        logger3.d(logTag3, "variable = mIsPartnerExisting: " + partnerExisting);
        // notifyReloadNv commits pending to current and answers once the last expected side
        // reports its reload.
        mmiManager.queueSetKeyActionToRam(true, partnerExisting);
        logger3.d(logTag3,"function = doSetGestureStatus-end");
    }

    /**
     * Status 1 queues the game-mode switch with false and status 2 with true. Other values queue nothing. The
     * state comes back through notifyGameModeState or onGameModeStateChanged in the same 1/2
     * coding.
     */
    public void doSetSmartSwitchStatus(Flow flow) {
        logger3.d(logTag3,"function = doSetSmartSwitchStatus-begin");
        int smartSwitchStatus = (int)flow.getParams().get(smartSwitchStatusKey);
        if (smartSwitchStatus == 1) {
            mmiManager.queueSetGameMode(false);
        } else if (smartSwitchStatus == 2) {
            mmiManager.queueSetGameMode(true);
        }
        logger3.d(logTag3,"function = doSetSmartSwitchStatus-end");
    }

    /**
     * Builds GestureTable.pending as the full table to write, then queues it the same way as a
     * set. notifyReloadNv answers.
     */
    public void doResetGestureStatus(Flow flow) {
        logger3.d(logTag3,"function = doResetGestureStatus-begin");
        int gestureId = (int)flow.getParams().get(resetGestureKey);

        // 0xff: all gestures, 0xfe: left gestures, 0xfd: right gestures
        if (gestureId == 0xff) {
            GestureTable.pending = new ArrayList<>();
        } else {
            logger3.d(logTag3, "variable = mIsAgentRight: " + agentIsRight);
            // Without a partner, 0xfd is refused when the agent is right and 0xfe is refused when
            // the agent is left.
            if (!partnerExisting && agentIsRight && gestureId == 0xfd ||
                    !partnerExisting && !agentIsRight && gestureId == 0xfe) {
                logger3.d(logTag3, "error = flowObj: " + "ResetGestureInfo to partner; but partner does not exist.");
                cancelFlow(flow, "ResetGestureInfo to partner; but partner does not exist.");
                return;
            } else {
                // 0xfe keeps only odd IDs and so drops the even ones. Any other code, such as
                // 0xfd, keeps only even IDs. Example: current IDs 1, 2, 3, 4 with 0xfe leave 1 and
                // 3, and with 0xfd leave 2 and 4.
                boolean odd = gestureId == 0xfe ? false : true;
                logger3.d(logTag3, "variable = Reset gesture ID: " + gestureId);
                logger3.d(logTag3, "variable = Got Before: gesture info: " + gestureListToString(GestureTable.current));
                List<KeyMapEntry> reset = new ArrayList<>();
                for (int i = 0; i < GestureTable.current.size(); i++) {
                    if (GestureTable.current.get(i).getGestureId() % 2 != (odd ? 1 : 0)) {
                        reset.add(GestureTable.current.get(i));
                    }
                }
                GestureTable.pending = reset;
            }
        }
        logger3.d(logTag3, "variable = To set after Combined: gesture info: " + gestureListToString(GestureTable.pending));

        logger3.d(logTag3, "variable = mIsPartnerExisting: " + partnerExisting);
        mmiManager.queueSetKeyActionToRam(true, partnerExisting);
        logger3.d(logTag3,"function = doResetGestureStatus-end");
    }

    /**
     * Sends the action, cast to a byte, and the address as given. A link status report that
     * arrives while this flow runs becomes its result through notifyLinkDeviceStatus.
     */
    public void doSetDeviceLink(Flow flow) {
        logger3.d(logTag3,"function = doSetDeviceLink-begin");
        byte[] btAddress = (byte[])flow.getParams().get(deviceOperationAddressKey);
        int action = (int)flow.getParams().get(deviceOperationActionKey);

        mmiManager.queueStageIntBytes((byte)action, btAddress);
        logger3.d(logTag3,"function = doSetDeviceLink-end");
    }

    /**
     * Queues the share mode read. notifyShareModeState caches the state and answers.
     */
    public void doGetShareModeState(Flow flow) {
        logger3.d(logTag3,"function = doGetShareModeState-begin");
        mmiManager.queueGetShareMode();
        logger3.d(logTag3,"function = doGetShareModeState-end");
    }

    /**
     * Compares the request with shareModeState, which setShareMode refreshes by queuing a share
     * mode read just before this flow.
     */
    public void doSetShareMode(Flow flow) {
        logger3.d(logTag3,"function = doSetShareMode-begin");
        byte shareModeOnOff = (byte)flow.getParams().get(shareModeOnOffKey);

        // An equal state ends the flow with STATUS_CANCEL and the current state, and nothing is
        // sent to the device.
        if (shareModeOnOff == shareModeState) {
            LorvevelShareModeInfo info = new LorvevelShareModeInfo(shareModeState);
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            resultMsg.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_CANCEL, resultMsg);
            return;
        } else {
            // Request 2 switches on. Request 0 switches on only when the state is 2, and any other
            // request switches off. For example, state 1 with request 0 sends false, and state 2
            // with request 0 sends true.
            boolean onOff = (shareModeOnOff == 2 ||
                    (shareModeOnOff == 0 && shareModeState == 2));
            // notifySetShareModeStatus answers: a nonzero status fails the flow, and zero reports
            // STATE_SET_SUCCESS.
            mmiManager.queueSetShareMode(onOff);
        }

        logger3.d(logTag3,"function = doSetShareMode-end");
    }

    /**
     * Compares the int request with the cached byte. Equal values cancel the flow with the cached
     * state wrapped in LorvevelShareModeInfo. Otherwise zero queues the pairing-mode set with false, any other
     * value queues it with true, and notifyPairingModeState answers.
     */
    public void doSetPairingMode(Flow flow) {
        logger3.d(logTag3,"function = doSetPairingMode-begin");
        int pairingModeOnOff = (int)flow.getParams().get(pairingModeOnOffKey);

        if (pairingModeOnOff == pairingModeState) {
            LorvevelShareModeInfo info = new LorvevelShareModeInfo(pairingModeState);
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
            resultMsg.setMsgContent(info);
            updateResult(LorvevelStatusCode.STATUS_CANCEL, resultMsg);
            return;
        }else {
            boolean onOff = pairingModeOnOff == 0 ? false : true;
            mmiManager.queueSetPairingModeState(onOff);
        }

        logger3.d(logTag3,"function = doSetPairingMode-end");
    }

    /**
     * 0 disables and 1 enables detection, and notifyEnvironmentDetectionStatus answers. Other
     * values queue nothing.
     */
    public void doSetEnvironmentDetectionStatus(Flow flow) {
        logger3.d(logTag3,"function = doSetEnvironmentDetectionStatus-begin");
        int status = (int)flow.getParams().get(keyEnvironmentDetectionStatusKey);

        if (status == 0) {
            ancManager.setEnvironmentDetection(false);
        } else if (status == 1) {
            ancManager.setEnvironmentDetection(true);
        }
        logger3.d(logTag3,"function = doSetEnvironmentDetectionStatus-end");
    }

    /**
     * Queues the bytes unchanged with the expected response type. notifyCustomCmd returns the
     * reply bytes as the result, which reaches the listener through onRead.
     */
    public void doSendCustomCommand(Flow flow) {
        byte[] cmd = (byte[])flow.getParams().get(sendCustomCmdKey);
        byte respType = (byte)flow.getParams().get(respCustomTypeKey);
        mmiManager.queueRawStage(cmd, respType);
    }

    /**
     * Status is queried before info. notifyEnvironmentDetectionStatus ends this flow only on an
     * error code. A success leaves it open for notifyEnvironmentDetectionInfo.
     */
    public void doGetEnvironmentDetectionInfo(Flow flow) {
        logger3.d(logTag3,"function = doGetEnvironmentDetectionInfo-begin");
        ancManager.getEnvironmentDetectionStatus();
        ancManager.getEnvironmentDetectionInfo();
        logger3.d(logTag3,"function = doGetEnvironmentDetectionInfo-end");
    }

    public void doGetEnvironmentDetectionStatus(Flow flow) {
        logger3.d(logTag3,"function = doGetEnvironmentDetectionStatus-begin");
        ancManager.getEnvironmentDetectionStatus();
        logger3.d(logTag3,"function = doGetEnvironmentDetectionStatus-end");
    }

    /**
     * Queues the partner list query, then the audio channel read. notifyPartnerIsExisting updates partnerExisting and answers this
     * flow type.
     */
    public void doGetTwsConnectStatus(Flow flow) {
        logger3.d(logTag3,"function = doGetTwsConnectStatus-begin");
        mmiManager.queueGetPartnerList();
        mmiManager.queueGetAudioChannel();
        logger3.d(logTag3,"function = doGetTwsConnectStatus-end");
    }

    /**
     * notifyLeakageDetectionStatus answers, mapping its two values to left and right by
     * agentIsRight.
     */
    public void doGetSealingStatus(Flow flow) {
        logger3.d(logTag3,"function = doGetSealingStatus-begin");
        mmiManager.queueSetOption(true);
        logger3.d(logTag3,"function = doGetSealingStatus-end");
    }

    /**
     * notifyLinkHistory parses the reply, replaces linkDeviceStatuses and answers.
     */
    public void doGetLinkHistory(Flow flow) {
        logger3.d(logTag3,"function = doGetLinkHistory-begin");
        mmiManager.queueGetLinkHistory();
        logger3.d(logTag3,"function = doGetLinkHistory-end");
    }

    /**
     * notifyGameModeState answers, reporting the state plus one.
     */
    public void doGetSmartSwitchStatus(Flow flow) {
        logger3.d(logTag3,"function = doGetSmartSwitchStatus-begin");
        mmiManager.queueGetGameMode();
        logger3.d(logTag3,"function = doGetSmartSwitchStatus-end");
    }

    /**
     * Queues the pairing mode read. notifyPairingModeState caches the state and answers.
     */
    public void doGetPairingModeState(Flow flow) {
        logger3.d(logTag3,"function = doGetPairingModeState-begin");
        mmiManager.queueGetPairingModeState();
        logger3.d(logTag3,"function = doGetPairingModeState-end");
    }

    /**
     * Reads one side per present device. notifyOnBattery answers on the agent's reply when the
     * agent is alone, and on the partner's reply otherwise.
     */
    public void doGetBatteryInfo(Flow flow) {
        logger3.d(logTag3,"function = doGetBatteryInfo-begin");
        mmiManager.queueGetBattery(AgentPartnerEnum.AGENT.getId()); //agent
        if (partnerExisting) {  //partner
            mmiManager.queueGetBattery(AgentPartnerEnum.PARTNER.getId());
        }
        logger3.d(logTag3,"function = doGetBatteryInfo-end");
    }

    /**
     * Answers from the SDK's fotaStatus without device traffic. Earbuds without a partner are
     * cancelled instead.
     */
    public void doGetRunningOTAInfo(Flow flow) {
        logger3.d(logTag3,"function = doGetRunningOTAInfo-begin");
        if (LorvevelSDK.getInstance().getDeviceType() == DeviceType.EARBUDS &&
                !partnerExisting) {
            cancelFlow(flow, "Partner is not found.");
            logger3.d(logTag3, "error = doGetRunningOTAInfo: " + "Partner is not found.");
        } else {
            LorvevelOTAInfo otaInfo = new LorvevelOTAInfo();
            otaInfo.setFotaStatus(LorvevelSDK.getInstance().fotaStatus);
            LorvevelOTAInfoMsg resultMsg = new LorvevelOTAInfoMsg(otaInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        }
        logger3.d(logTag3,"function = doGetRunningOTAInfo-end");
    }

    /**
     * Builds log text such as "<GestureID,ActionID> <1,3> <2,5> ". A null or empty list gives the
     * text "null".
     */
    private String gestureListToString(List<KeyMapEntry> gestureList) {
        String str = "";
        if (gestureList == null || gestureList.size() == 0) {
            return "null";
        }
        str += "<GestureID,ActionID> ";
        for (KeyMapEntry gestureInfo : gestureList) {
            str += "<" + gestureInfo.getGestureId() + "," + gestureInfo.getActionId() + "> ";
        }
        return str;
    }

    /**
     * Builds the 12-byte NV record from ancSettings. Byte 0 is 1 when the filter code is nonzero,
     * byte 1 is the code and bytes 2 and 3 stay zero. Bytes 4-5 and 6-7 hold the ANC and
     * passthrough gains in hundredths, and bytes 8-11 hold the mode. The byte order within each
     * field is whatever ByteUtils produces.
     */
    private byte[] buildAncPayload() {
        byte[] payload = new byte[12];
        int filter = ancSettings.getAncPassthruFilter();
        double ancGain = ancSettings.getAncGain();
        double passthruGain = ancSettings.getPassthruGain();
        int anc = ancSettings.getAncMode();

        payload[0] = filter == 0 ? (byte)0 : (byte)1;
        payload[1] = (byte)filter;

        final double scale = 100.0;
        // Example: an ANC gain of 0.75 and a passthrough gain of 1.2 become the shorts 75 and 120
        // before conversion.
        short ancGainInt = (short)(ancGain * scale);
        byte[] ancGainBytes = ByteUtils.shortToBytes(ancGainInt);
        payload[4] = ancGainBytes[0];
        payload[5] = ancGainBytes[1];

        short passthruGainInt = (short)(passthruGain * scale);
        byte[] passthruBytes = ByteUtils.shortToBytes(passthruGainInt);
        payload[6] = passthruBytes[0];
        payload[7] = passthruBytes[1];

        byte[] ancBytes = ByteUtils.intToBytes(anc);
        payload[8] = ancBytes[0];
        payload[9] = ancBytes[1];
        payload[10] = ancBytes[2];
        payload[11] = ancBytes[3];
        return payload;
    }

    /**
     * Queues the payload through queueStageNames with partnerExisting, and starts the queue in
     * case the filter and gain stages have already been answered. OnRespSuccess on WriteNvStage
     * then ends a SET_ANC_SETTINGS flow.
     */
    void saveAncSettingToNv() {
        logger3.d(logTag3,"function = saveAncSettingToNv");
        byte[] ancPayload = buildAncPayload();
        mmiManager.queueStageNames(ancPayload,partnerExisting);
        mmiManager.startPollStageQueue();
    }

    /**
     * Turns an environment detection error code into text. Codes 1 to 4 have messages, and any
     * other code gives "unknown error".
     */
    private String errorMessageFor(byte status) {
        String msg = "unknown error";
        switch (status) {
            case 1:
                msg = "Please turn on ANC.";
                break;
            case 2:
                msg = "Please check partner status.";
                break;
            case 3:
                msg = "Please check feature enable status.";
                break;
            case 4:
                msg = "Please turn off PassThrough.";
                break;
        }
        return msg;
    }

    public void doGetTouchStatus(Flow flow) {

    }

    public void doSetTouchStatus(Flow flow) {

    }

    /**
     * Delivers a result for the running flow and advances the queue. It takes LorvevelSDK.flowLock
     * at once if it is free, or waits up to 3000 ms. It passes the result on only when a flow is
     * running, and calls runNextFlow in every case. An InterruptedException from the timed wait is
     * logged.
     */
    void updateResult(LorvevelStatusCode status, LorvevelBaseMsg result) {
        logger3.d(logTag3, "function = updateResult");

        try {
            if (LorvevelSDK.flowLock.tryLock() ||
                    LorvevelSDK.flowLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {

                // With no running flow the result is dropped, but the queue still advances.
                if (LorvevelSDK.runningFlow != null) {
                    runFlowCallback(LorvevelSDK.runningFlow, status, result);
                }
            }
        } catch (Exception e) {
            logger3.e(e);
        }
        finally {
            if (LorvevelSDK.flowLock.isHeldByCurrentThread()) LorvevelSDK.flowLock.unlock();
        }

        //queue next flow
        LorvevelSDK.getInstance().runNextFlow();
    }

    /**
     * Delivers on a new thread, so listener code runs outside flowLock and off the thread that got
     * the reply. Read flows go to notifyGlobalRead and onRead, and write flows go to
     * notifyGlobalChanged and onChanged. Types in neither list get no callback. Exceptions thrown
     * by listeners are logged.
     */
    private void runFlowCallback(Flow flow, LorvevelStatusCode status, LorvevelBaseMsg result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (flow.getFlowType()) {
                        // Get
                        case GET_DEVICE_INFO:
                        case GET_ANC_SETTINGS:
                        case GET_AUTO_PLAY_PAUSE_STATUS:
                        case GET_MULTI_AI_STATUS:
                        case GET_FIND_MY_BUDS:
                        case GET_GESTURE_STATUS:
                        case GET_RUNNING_OTA_INFO:
                        case GET_TWS_CONNECT_STATUS:
                        case GET_SEALING_STATUS:
                        case GET_BATTERY_INFO:
                        case GET_SMART_SWITCH_STATUS:
                        case GET_SHARE_MODE_STATE:
                        case GET_PAIRING_MODE_STATE:
                        case GET_LINK_HISTORY:
                        // SEND_CUSTOM_CMD counts as a read, so its reply bytes reach the listener
                        // through onRead.
                        case SEND_CUSTOM_CMD:
                        case GET_ENVIRONMENT_DETECTION_INFO:
                        case GET_ENVIRONMENT_DETECTION_STATUS:
                            notifyGlobalRead(status, result);
                            if (flow.getListener() != null) {
                                logger3.d(logTag3, "state = updateOnRead: " + flow.getFlowType());
                                flow.getListener().onRead(status, result);
                            }
                            break;

                        // Set
                        case SET_DEVICE_NAME:
                        case SET_ANC_SETTINGS:
                        case SET_AUTO_PLAY_PAUSE_STATUS:
                        case SET_MULTI_AI_STATUS:
                        case SET_FIND_MY_BUDS:
                        case SET_GESTURE_STATUS:
                        case SET_SMART_SWITCH_STATUS:
                        case RESET_GESTURE_STATUS:
                        // SYNC_CRC_WITH_DEVICE has no handler in handleCommand, but a result
                        // delivered for it is still reported as a change.
                        case SYNC_CRC_WITH_DEVICE:
                        case SET_SHARE_MODE:
                        case SET_PAIRING_MODE_STATE:
                        case SET_DEVICE_LINK:
                        case SET_ENVIRONMENT_DETECTION_STATUS:
                            //  update global
                            notifyGlobalChanged(status, result);
                            if (flow.getListener() != null) {
                                logger3.d(logTag3, "state = updateOnChanged: " + flow.getFlowType());
                                flow.getListener().onChanged(status, result);
                            }
                            break;
                    }
                }
                catch (Exception e) { logger3.e(e);  }
            }
        }).start();
    }

    /**
     * Ends the current flow with STATUS_CANCEL and the content "CANCEL: " plus the reason. The
     * argument supplies only the message ID. The result goes to whatever flow
     * LorvevelSDK.runningFlow holds.
     */
    void cancelFlow(Flow flow, String reason) {
        LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
        resultMsg.setMessageId(flow.getMessageId());
        resultMsg.setMsgContent("CANCEL: " + reason);
        updateResult(LorvevelStatusCode.STATUS_CANCEL, resultMsg);
    }

    /**
     * Ends the current flow with STATUS_FAIL and the content "FAIL: " plus the reason, in the same
     * way as cancelFlow.
     */
    void failFlow(Flow flow, String reason) {
        LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
        resultMsg.setMessageId(flow.getMessageId());
        resultMsg.setMsgContent("FAIL: " + reason);
        updateResult(LorvevelStatusCode.STATUS_FAIL, resultMsg);
    }

    /**
     * Sends an unsolicited update to the global listeners, marked as a push. TWS_STATUS first
     * updates partnerExisting here and in LorvevelSDK, then falls through to the shared push path.
     * Message IDs not listed are dropped without notice.
     */
    private void dispatchPushResult(LorvevelStatusCode status, LorvevelBaseMsg result) {
        logger3.d(logTag3, "function = updateGlobalResult");
        switch (result.getMsgID()) {
            case TWS_STATUS:
                // For TWS_STATUS the content must be a Boolean, which notifyUpdateDeviceStatus
                // supplies.
                partnerExisting = (boolean)result.getMsgContent();
                LorvevelSDK.getInstance().paired = partnerExisting;
                logger3.d(logTag3, "variable = mIsPartnerExisting: " + partnerExisting);
            case ANC_STATUS:
            case BATTERY_STATUS:
            case SHARE_MODE_STATE:
            case LINK_DEVICE_STATUS:
            case PAIRING_MODE_STATE:
            case ENVIRONMENT_DETECTION_INFO:
                result.setPush(true);
                notifyGlobalChanged(status, result);
                break;
        }
    }

    //------------- Mmi callback interface -------------
    public MmiCallback mmiListener = new MmiCallback() {
        // Like most callbacks below, ignores replies that arrive when no flow runs. The version
        // goes to the agent or the partner record by role, and notifyFwInfo later returns both
        // records.
        @Override
        public void notifyFirmwareVersion(byte role, String version) {
            logger3.d(logTag3, "function = notifyFwInfo, variable = role: " + role);
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
            LorvevelDevice device = role == AgentPartnerEnum.AGENT.getId() ? agentDevice : partnerDevice;
            device.setFirmwareVer(version);
        }
        @Override
        public void notifyDeviceData(MmiDeviceData deviceData) {}
        @Override
        public void notifyKeyMapData(byte keyMapType,MmiKeyMapData keyMapData) {}
        @Override
        public void notifyStatus(byte flag, MmiStatusData statusData) {}

        // Stores the name on the agent or partner record by flag. An empty name is stored only
        // when nameEmpty is set, so an empty name without that flag leaves the stored name
        // unchanged.
        @Override
        public void notifyDeviceName(byte flag, boolean status, boolean nameEmpty, String deviceName) {
            logger3.d(logTag3, "function = notifyDeviceName, variable = role: " + flag + "; deviceName: " + deviceName
                    + "; isDefault: " + nameEmpty);
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
            if (deviceName.length() == 0 && !nameEmpty) {
                return;
            }
            LorvevelDevice device = flag == AgentPartnerEnum.AGENT.getId() ? agentDevice : partnerDevice;
            device.setDeviceName(deviceName);
        }

        @Override
        public void notifyFlag(boolean status) {
        }

        // Builds a LINK_DEVICE_STATUS message and keeps linkDeviceStatuses current. For a known
        // address, the old and new status are updated in place, and a report without a name reuses
        // the stored name. Otherwise the message uses the reported values and, once history
        // exists, the entry is appended. A running flow takes it as its result, otherwise it is
        // pushed.
        @Override
        public void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name) {
            LorvevelLinkDeviceStatus linkDeviceStatusMsgContent = null;
            logger3.d(logTag3, "function = notifyLinkDeviceStatus: oldStatus: " + ByteUtils.toDisplayString(oldStatus) + "; newStatus: " + ByteUtils.toDisplayString(newStatus));

            if (linkDeviceStatuses != null) {
                for (int i = 0; i < linkDeviceStatuses.size(); i++) {
                    LorvevelLinkDeviceStatus linkDeviceStatus = linkDeviceStatuses.get(i);
                    if (Arrays.equals(linkDeviceStatus.getAddress(), address)) {
                        if (name == null) {
                            linkDeviceStatusMsgContent = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, linkDeviceStatuses.get(i).getName());
                        } else {
                            linkDeviceStatusMsgContent = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name);
                        }
                        linkDeviceStatus.setOldStatus(oldStatus);
                        linkDeviceStatus.setNewStatus(newStatus);
                        break;
                    }
                }
            }

            if (linkDeviceStatusMsgContent == null) {
                linkDeviceStatusMsgContent = new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name);
                if (linkDeviceStatuses != null) {
                    linkDeviceStatuses.add(new LorvevelLinkDeviceStatus(oldStatus, newStatus, address, name));
                }
            }
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.LINK_DEVICE_STATUS);
            resultMsg.setMsgContent(linkDeviceStatusMsgContent);

            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                //SDK not send cmd, so we send msg by using push callback.
                dispatchPushResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
            else {
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        // Parses each entry as status byte 0, address bytes 1 to 6 and name bytes 7 to 36. The
        // status fills both old and new status. Arrays.copyOfRange throws for entries under 7
        // bytes and zero-pads names in entries under 37. The new list replaces the cache that
        // notifyLinkDeviceStatus updates.
        @Override
        public void notifyLinkHistory(int status, List<byte[]> history) {
            logger3.d(logTag3, "function = notifyLinkHistory: count: " + status);
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            byte[] instance;
            linkDeviceStatuses = new ArrayList<LorvevelLinkDeviceStatus>();
            for (int i = 0; i < history.size(); i++) {
                instance = history.get(i);
                byte linkStatus = instance[0];
                byte[] address = Arrays.copyOfRange(instance, 1, 7);
                byte[] name = Arrays.copyOfRange(instance, 7, 37);
                LorvevelLinkDeviceStatus linkDeviceStatus = new LorvevelLinkDeviceStatus(linkStatus, linkStatus, address, name);
                linkDeviceStatuses.add(linkDeviceStatus);
            }

            LorvevelLinkHistoryInfo linkHistoryInfo = new LorvevelLinkHistoryInfo(linkDeviceStatuses);
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.LINK_HISTORY);
            resultMsg.setMsgContent(linkHistoryInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        }

        // Sets the vendor and product IDs on the record for the role and completes
        // GET_DEVICE_INFO. When the agent is alone, the agent's reply sends a list with the agent
        // only. With a partner, the agent's reply is only stored, and the partner's reply sends
        // agent then partner.
        @Override
        public void notifyFwInfo(byte role,String vidMid, String pid) {
            logger3.d(logTag3, "function = notifyFwInfo, variable = role: " + role);
            LorvevelBaseMsg resultMsg;

            if (role == AgentPartnerEnum.AGENT.getId()) {
                agentDevice.setDeviceVid(vidMid);
                agentDevice.setDevicePid(pid);
                agentDevice.setDeviceMid(pid);
                if (partnerExisting) {
                    //in TWS mode, the result is sent when the partner info arrives
                } else {
                    List<LorvevelDevice> deviceList = new LinkedList<>();
                    deviceList.add(agentDevice);
                    resultMsg = new LorvevelDeviceInfoMsg(deviceList);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
                }
            }
            else {
                partnerDevice.setDeviceVid(vidMid);
                partnerDevice.setDevicePid(pid);
                partnerDevice.setDeviceMid(pid);

                List<LorvevelDevice> deviceList = new LinkedList<>();
                deviceList.add(agentDevice);
                deviceList.add(partnerDevice);

                resultMsg = new LorvevelDeviceInfoMsg(deviceList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        // Finishes gesture set and reset flows after the NV reload. On success, pending becomes
        // current and the written table is returned. On failure the flow fails.
        @Override
        public void notifyReloadNv(byte role, boolean status) {
            logger3.d(logTag3, "function = notifyReloadNv");
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            if (LorvevelSDK.runningFlow != null &&
                    (LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS ||
                            LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS)) {
                logger3.d(logTag3, "notifyReloadNv: SetGestureInfo status= " + status + ", role= " + ByteUtils.toDisplayString(role));
                // isThisRound marks the last reply expected: the agent's when alone, the partner's
                // in TWS. A role matching neither leaves it false, and that reply is ignored.
                boolean isThisRound = false;
                if (role == AgentPartnerEnum.AGENT.getId()) {
                    isThisRound = !partnerExisting;
                } else if (role == AgentPartnerEnum.PARTNER.getId()) {
                    isThisRound = true;
                }

                if (isThisRound) {
                    if (status) {
                        // current now refers to the same list object as pending, so later changes
                        // to either list show in both.
                        GestureTable.current = GestureTable.pending;
                        LorvevelGestureMsg msgContent = new LorvevelGestureMsg(toGestureSettingsList(GestureTable.pending));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgContent);
                    } else {
                        String message = "SetGestureInfo has wrong status =" + status;
                        logger3.d(logTag3, "notifySetGestureInfo: " + message);
                        failFlow(LorvevelSDK.runningFlow, message);
                    }
                }
            }
        }

        // Answers GET_GESTURE_STATUS from GestureTable.current once the last expected side has
        // replied, using the same rule as notifyReloadNv for which reply is last.
        @Override
        public void notifyGetKeyMap(byte role, boolean status, List<KeyMapEntry> gestureList) {
            logger3.d(logTag3, "function = notifyGetKeyMap");
            String message;
            boolean isThisRound;

            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            if (LorvevelSDK.runningFlow != null &&
                    LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
                isThisRound = false;
                if (role == AgentPartnerEnum.AGENT.getId()) {
                    isThisRound = !partnerExisting;
                } else if (role == AgentPartnerEnum.PARTNER.getId()) {
                    isThisRound = true;
                }

                // Only the last reply can fail the flow. A failure on the agent's reply in TWS
                // mode is ignored.
                if (isThisRound && !status) {
                    message = "GetGestureInfo has wrong status = " + status;
                    logger3.d(logTag3, "notifyGetGestureInfo: " + message);
                    failFlow(LorvevelSDK.runningFlow, message);
                    return;
                }

                // 0xff: all gestures, 0xfe: left gestures, 0xfd: right gestures
                int targetId = (int)LorvevelSDK.runningFlow.getParams().get(gestureKey);
                List<KeyMapEntry> sortedGestureList = new ArrayList<>();
                if (targetId == 0xff) {
                    if (isThisRound) {
                        logger3.d(logTag3, "GetGestureInfo: return all gesture info = " + gestureListToString(GestureTable.current));
                        LorvevelGestureMsg msgContent = new LorvevelGestureMsg(toGestureSettingsList(GestureTable.current));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgContent);
                    }
                } else if (targetId == 0xfe || targetId == 0xfd) {
                    int isOddNumber = (targetId == 0xfe) ? 0 : 1;
                    if (!isThisRound) {
                        return;
                    }

                    // Matches are copied into new KeyMapEntry objects, so the result does not
                    // share entries with the table.
                    for (KeyMapEntry gestureIdActionIdPair: GestureTable.current) {
                        if (gestureIdActionIdPair.getGestureId() % 2 == isOddNumber) {
                            KeyMapEntry newGestureIdActionIdPair = new KeyMapEntry();
                            newGestureIdActionIdPair.setGestureId(gestureIdActionIdPair.getGestureId());
                            newGestureIdActionIdPair.setActionId(gestureIdActionIdPair.getActionId());
                            sortedGestureList.add(newGestureIdActionIdPair);
                        }
                    }

                    if (sortedGestureList.size() > 0) {
                        logger3.d(logTag3, "GetGestureInfo: total gesture info = " + gestureListToString(GestureTable.current));
                        logger3.d(logTag3, "GetGestureInfo: returned gesture info = " + gestureListToString(sortedGestureList));
                        LorvevelGestureMsg msgContent = new LorvevelGestureMsg(toGestureSettingsList(sortedGestureList));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgContent);
                    } else {
                        message = "It can't get corresponding gesture action id.";
                        logger3.d(logTag3, "notifyGetGestureInfo: " + message);
                        failFlow(LorvevelSDK.runningFlow, message);
                    }
                } else {
                    if (!isThisRound) {
                        return;
                    }

                    boolean isGot = false;
                    for (KeyMapEntry gestureIdActionIdPair: GestureTable.current) {
                        if (gestureIdActionIdPair.getGestureId() == targetId) {
                            KeyMapEntry newGestureIdActionIdPair = new KeyMapEntry();
                            newGestureIdActionIdPair.setGestureId(gestureIdActionIdPair.getGestureId());
                            newGestureIdActionIdPair.setActionId(gestureIdActionIdPair.getActionId());
                            sortedGestureList.add(newGestureIdActionIdPair);
                            isGot = true;
                            break;
                        }
                    }

                    if (isGot) {
                        logger3.d(logTag3, "GetGestureInfo: total gesture info = " + gestureListToString(GestureTable.current));
                        logger3.d(logTag3, "GetGestureInfo: returned gesture info = " + gestureListToString(sortedGestureList));
                        LorvevelGestureMsg msgContent = new LorvevelGestureMsg(toGestureSettingsList(sortedGestureList));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msgContent);
                    } else {
                        message = "It can't get corresponding gesture action id.";
                        logger3.d(logTag3, "notifyGetGestureInfo: " + message);
                        failFlow(LorvevelSDK.runningFlow, message);
                    }
                }
            }
        }

        // Stores the level on the role's record for every reply. It answers GET_BATTERY_INFO only
        // on the last expected reply, reporting the agent as master and the partner as slave.
        // Without a partner, the slave level is whatever the partner record already holds.
        @Override
        public void notifyOnBattery(byte role, byte level) {
            logger3.d(logTag3, "function = OnBattery, variable = role: " + role + "; level: " + level);
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
            boolean isThisRound = false;

            if (role == AgentPartnerEnum.AGENT.getId()) {
                isThisRound = !partnerExisting;
            }
            else if (role == AgentPartnerEnum.PARTNER.getId()) {
                isThisRound = true;
            }
            LorvevelDevice device = role == AgentPartnerEnum.AGENT.getId() ? agentDevice : partnerDevice;
            device.setBatteryInfo(level);

            if (isThisRound && (LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO)) {
                LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
                batteryInfo.setMasterLevel(agentDevice.getBatteryInfo());
                batteryInfo.setSlaveLevel(partnerDevice.getBatteryInfo());
                LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                resultMsg.setMsgContent(batteryInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        // Caches the state for doSetShareMode, then answers the running flow or pushes the state.
        // This also answers the listener-less read that setShareMode queues before its set.
        @Override
        public void notifyShareModeState(byte state) {
            logger3.d(logTag3, "function = notifyShareModeState: state: " + ByteUtils.toDisplayString(state));
            shareModeState = state;
            LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(state);
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
            resultMsg.setMsgContent(shareModeInfo);
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                //SDK not send cmd, so we send msg by using push callback.
                dispatchPushResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            } else {
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        // Zero means the set succeeded. Any other byte fails the flow and appears in the message.
        @Override
        public void notifySetShareModeStatus(byte status) {
            logger3.d(logTag3, "function = notifySetShareModeStatus: " + ByteUtils.toDisplayString(status));
            Flow flow = LorvevelSDK.runningFlow;
            if (flow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            if (status != 0) {
                failFlow(flow, "Failed to set share mode: status= " + ByteUtils.toDisplayString(status));
            } else {
                LorvevelShareModeInfo shareModeInfo = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
                LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
                resultMsg.setMsgContent(shareModeInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        @Override
        public void notifySetKeyMap(byte role, boolean status) {
            logger3.d(logTag3, "function = notifySetKeyMap");

            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
        }

        // Caches the key map status byte whether or not a flow runs.
        @Override
        public void notifySetKeyMapState(byte status) {
            keyMapState = status;

            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
        }

        @Override
        public void notifyKeyMapStateChanged(byte status) {
            keyMapState = status;

            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
        }

        // Caches the state for doSetPairingMode, then answers or pushes it. The content here is
        // the raw byte, while the cancel path in doSetPairingMode wraps it in LorvevelShareModeInfo.
        @Override
        public void notifyPairingModeState(byte state) {
            logger3.d(logTag3, "function = notifyPairingModeState: state: " + ByteUtils.toDisplayString(state));
            pairingModeState = state;
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
            resultMsg.setMsgContent(pairingModeState);
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                //SDK not send cmd, so we send msg by using push callback.
                dispatchPushResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            } else {
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        // Reports the state plus one to match the 1/2 coding of setSmartSwitchStatus, so 0 becomes
        // 1 and 1 becomes 2.
        @Override
        public void notifyGameModeState(byte state) {
            logger3.d(logTag3, "function = notifyGameModeState");
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            resultMsg.setMsgContent(state + 1);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        }

        // Returns the reply bytes unchanged as the custom command result.
        @Override
        public void notifyCustomCmd(byte[] param) {
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
            resultMsg.setMsgContent(param);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        }

        @Override
        public void onGameModeStateChanged(boolean enabled) {
            logger3.d(logTag3, "onGameModeStateChanged");
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.SMART_SWITCH_STATUS);
            // Enabled maps to 2 and disabled to 1, the same coding that doSetSmartSwitchStatus
            // accepts.
            resultMsg.setMsgContent(enabled ? 2 : 1);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        }

        // Updates the side flag here and in LorvevelSDK whenever it arrives, but sets audio channels
        // only while a flow runs. A right agent gets STEREO_RIGHT and the partner STEREO_LEFT, and
        // the reverse applies otherwise.
        @Override
        public void notifyAgentIsRight(boolean status) {
            logger3.d(logTag3, "function = notifyAgentIsRight: " + status);
            agentIsRight = status;
            LorvevelSDK.getInstance().isAgentRight = status;
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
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

        // Routes unsolicited data. Pairing mode uses byte 0. A link status uses byte 0 as old
        // status, byte 1 as new status, bytes 2 to 7 as address and 8 to 37 as name. Data shorter
        // than 8 bytes for a link report, or data that is not a byte array, throws and is only
        // logged.
        @Override
        public void onModuleNotify(int sourceId, Object value) {
            logger3.d(logTag3, "function = notifyUpdateDeviceData");
            try {
                byte[] data = (byte[])value;
                if (sourceId == LorvevelDeviceOperationNotifyType.NOTIFY_PAIRING_MODE_STATE.getValue()) {
                    notifyPairingModeState(data[0]);
                }
                else if (sourceId == LorvevelDeviceOperationNotifyType.NOTIFY_DEVICE_LINK_STATUS.getValue()) {
                    notifyLinkDeviceStatus(data[0], data[1], Arrays.copyOfRange(data,2, 8), Arrays.copyOfRange(data,8, 38));
                }
            }
            catch (Exception e) {
                logger3.e(e);
            }
        }

        @Override
        public void notifySetVaIndex(byte role, boolean status) {
            logger3.d(logTag3, "function = notifySetVaIndex");

            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

        }

        @Override
        public void notifyAiSet(byte role, boolean status) {
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

        }

        // Converts hundredths to a gain, so 150 gives 1.5. It maps the stored device filter code
        // to its UI index and takes that filter's gain from queryGain. It then answers
        // GET_ANC_SETTINGS with the shared ancSettings object rather than a copy.
        @Override
        public void notifyGetPassThruGain(short result) {
            logger3.d(logTag3, "function = notifyGetPassThruGain");
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            final double RATE = 100.0;
            ancSettings.setPassthruGain((double)result / RATE);

            int filter = currentAncFilterIndex();
            double gain = ancSettings.queryGain(filter);
            ancSettings.setFilter(filter);
            ancSettings.setGain(gain);

            List<LorvevelAncSettings> ancList = new LinkedList<>();
            ancList.add(ancSettings);
            LorvevelBaseMsg resultMsg = new LorvevelAncStatusMsg(ancList);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
        }

        // Stores the ANC gain from hundredths and takes the role byte as the device filter code.
        // No answer is sent here, because notifyGetPassThruGain completes the read.
        @Override
        public void notifyAncStatus(byte role, short result) {
            logger3.d(logTag3, "function = notifyAncStatus");
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            final double RATE = 100.0;
            ancSettings.setAncGain((double)result / RATE);
            ancSettings.setAncPassthruFilter((int)role);
        }

        // 0xff fails the flow with no content, and any other byte gives true when nonzero. There
        // is no runningFlow check here, but updateResult skips the callback when no flow runs.
        @Override
        public void notifyAutoPause(byte result) {
            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
            resultMsg.setMessageId(LorvevelMessageID.AUTO_PAUSE);
            if (result == (byte)0xff) {
                updateResult(LorvevelStatusCode.STATUS_FAIL, resultMsg);
            } else {
                resultMsg.setMsgContent(result != 0 ? true : false);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        // Reads the requested filter from the running flow's parameters. When it equals
        // AncFilterCode.off, the off path of doSetAncSettings is answered with ancSettings.
        @Override
        public void notifyPassthruFilter(byte role) {
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            int replyMode = (int)LorvevelSDK.runningFlow.getParams().get(ancPassthruFilterKey);
            if (replyMode == AncFilterCode.off) {
                List<LorvevelAncSettings> ancList = new LinkedList<>();
                ancList.add(ancSettings);
                LorvevelBaseMsg resultMsg = new LorvevelAncStatusMsg(ancList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        @Override
        public void notifyAncData(byte[] result) {
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
            // Stores the raw data on ancSettings without answering.
            ancSettings.setAncData(result);
        }

        // Updates partnerExisting here and in LorvevelSDK whenever it is reported. Only a
        // GET_TWS_CONNECT_STATUS flow is answered.
        @Override
        public void notifyPartnerIsExisting(boolean status) {
            logger3.d(logTag3, "function = notifyPartnerIsExisting");
            partnerExisting = status;
            LorvevelSDK.getInstance().paired = partnerExisting;

            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
            if (LorvevelSDK.runningFlow != null &&
                    LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS) {
                LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
                resultMsg.setMsgContent(partnerExisting);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        // A nonzero status fails the flow. For side 0, three bytes starting with 0x01 carry two
        // sealing values: the first for the agent's side and the second for the other side. With a
        // right agent, data[1] is the right value and data[2] the left. Null data fails the flow.
        @Override
        public void notifyLeakageDetectionStatus(byte side, byte status,byte[] data, AgentPartnerEnum agentPartner) {
            logger3.d(logTag3, "function = notifyLeakageDetectionStatus");
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            if (status != 0x00) {
                String msg = "Status is wrong: " + status;
                logger3.d(logTag3, "notifyLeakageDetectionStatus: " + msg);
                failFlow(LorvevelSDK.runningFlow, msg);
            } else {
                if (side == 0) {
                    if (data != null) {
                        if (data[0] == 0x01 && data.length == 3) {
                            LorvevelSealingInfo info = new LorvevelSealingInfo();
                            if (agentIsRight) {
                                info.setRightSealing(data[1] == 0x00 ? 0 : (int)data[1]);
                                info.setLeftSealing(data[2] == 0x00 ? 0 : (int)data[2]);
                            }
                            else {
                                info.setLeftSealing(data[1] == 0x00 ? 0 : (int)data[1]);
                                info.setRightSealing(data[2] == 0x00 ? 0 : (int)data[2]);
                            }

                            LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
                            resultMsg.setMessageId(LorvevelMessageID.SEALING_STATUS);
                            resultMsg.setMsgContent(info);
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
                        }
                    } else {
                        String msg = "Responsed data is invaid.";
                        logger3.d(logTag3, "notifyLeakageDetectionStatus: " + msg);
                        failFlow(LorvevelSDK.runningFlow, msg);
                    }
                }
            }
        }

        @Override
        public void notifyUpdateDeviceStatus(int sourceId, int status) {
            logger3.d(logTag3, "function = notifyUpdateDeviceStatus");
            LorvevelBaseMsg resultMsg;
            // An AWS state notice pushes TWS_STATUS as status != 0, which updates partnerExisting
            // through dispatchPushResult. It then queues a TWS status read with no listener.
            if (sourceId == LorvevelNotifyModuleId.NOTIFY_AWS_STATE.getValue()) {
                resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.TWS_STATUS);
                resultMsg.setMsgContent((status != 0));
                dispatchPushResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);

                getTwsConnectStatus(null);
            }
            else if (sourceId == LorvevelNotifyModuleId.NOTIFY_AGENT_BATTERY.getValue()) {
                // Each battery notice fills only its own level and sets the other two to -1. For
                // example, a partner notice of 80 pushes master -1, slave 80 and box -1.
                LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
                batteryInfo.setMasterLevel(status);
                batteryInfo.setSlaveLevel(-1);
                batteryInfo.setBoxLevel(-1);
                resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                resultMsg.setMsgContent(batteryInfo);
                dispatchPushResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
            else if (sourceId == LorvevelNotifyModuleId.NOTIFY_PARTNER_BATTERY.getValue()) {
                LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
                batteryInfo.setMasterLevel(-1);
                batteryInfo.setSlaveLevel(status);
                batteryInfo.setBoxLevel(-1);
                resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                resultMsg.setMsgContent(batteryInfo);
                dispatchPushResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
            else if (sourceId == LorvevelNotifyModuleId.NOTIFY_BOX_BATTERY.getValue()) {
                LorvevelBatteryInfo batteryInfo = new LorvevelBatteryInfo();
                batteryInfo.setMasterLevel(-1);
                batteryInfo.setSlaveLevel(-1);
                batteryInfo.setBoxLevel(status);
                resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.BATTERY_STATUS);
                resultMsg.setMsgContent(batteryInfo);
                dispatchPushResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
            else if (sourceId == LorvevelNotifyModuleId.NOTIFY_TOUCH_STATE.getValue()) {
                resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
                resultMsg.setMsgContent(status);
                dispatchPushResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
            else if (sourceId == LorvevelNotifyModuleId.NOTIFY_ANC_STATUS.getValue()) {
                // Stores the device filter code, then pushes a new settings object. Its gain is
                // the cached ANC gain for ANC1-4, the passthrough gain for PassThrough1-3, and 0.0
                // for anything else. Example: code 10 maps to PassThrough2 and carries the
                // passthrough gain.
                ancSettings.setAncPassthruFilter(status);

                int filter = currentAncFilterIndex();
                List<LorvevelAncSettings> list = new LinkedList<>();
                LorvevelAncSettings settings = new LorvevelAncSettings();
                settings.setFilter(filter);
                double gain;
                if (filter == LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal()
                        || filter == LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal()
                        || filter == LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal()
                        || filter == LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal()) {
                    gain = ancSettings.getAncGain();
                } else if (filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal()
                        || filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal()
                        || filter == LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal()) {
                    gain = ancSettings.getPassthruGain();
                } else {
                    gain = 0.0;
                }
                settings.setGain(gain);
                list.add(settings);
                resultMsg = new LorvevelAncStatusMsg(list);
                dispatchPushResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        // When the agent is alone, an agent success answers at once. With a partner, the agent's
        // index is kept in partnerAiIndex, and the partner's reply must match it or the flow
        // fails. An agent failure is only logged, and a partner failure fails the flow.
        @Override
        public void notifyGetVaIndex(byte role, boolean status, byte result) {
            logger3.d(logTag3, "function = notifyGetVaIndex");
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            if (role == AgentPartnerEnum.AGENT.getId()) {
                if (!status) {
                    logger3.d(logTag3, "notifyGetVaIndex: Agent doesn't exist AI setting.");
                } else {
                    if (!partnerExisting) {
                        LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
                        resultMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                        resultMsg.setMsgContent((int)result);
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
                    }
                    partnerAiIndex = (int) result;
                }
            } else if (role == AgentPartnerEnum.PARTNER.getId()) {
                if (!status) {
                    String msg = "Partner doesn't exist AI setting.";
                    logger3.d(logTag3, "notifyGetVaIndex: " + msg);
                    failFlow(LorvevelSDK.runningFlow, msg);
                } else {
                    if (result == partnerAiIndex) {
                        LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
                        resultMsg.setMessageId(LorvevelMessageID.MULTI_AI_STATUS);
                        resultMsg.setMsgContent((int)result);
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
                    } else {
                        String msg = "Agent and Partner have the different AI setting.";
                        logger3.d(logTag3, "notifyGetVaIndex: " + msg);
                        failFlow(LorvevelSDK.runningFlow, msg);
                    }
                }
            }
        }

        // Matches the finished stage by class simple name. FindMeStage caches and returns the
        // channel and behavior from the flow. The name stage that matches partnerExisting returns
        // the requested name. WriteNvStage returns ancSettings. Any other stage sends nothing from
        // here.
        @Override
        public void OnRespSuccess(String respCmdName){
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultMsg = null;
            Class classFindMe = FindMeStage.class;

            if (respCmdName.equals(classFindMe.getSimpleName())) {
                logger3.d(logTag3, "OnRespSuccess - " + "MmiStageFindMe");
                LorvevelMyBudsInfo myBudsInfo = new LorvevelMyBudsInfo();
                if (LorvevelSDK.runningFlow != null){
                    targetDeviceChannel = (int)LorvevelSDK.runningFlow.getParams().get(deviceChannelKey);
                    myBudsBehavior =(int)LorvevelSDK.runningFlow.getParams().get(behaviorKey);
                    myBudsInfo.setTargetDeviceChannel(targetDeviceChannel);
                    myBudsInfo.setBehavior(myBudsBehavior);
                }
                resultMsg = new LorvevelMyBudsMsg(myBudsInfo);
            }
            else if (!partnerExisting && respCmdName.equals(SetDeviceNameStage.class.getSimpleName())){
                logger3.d(logTag3, "OnRespSuccess - " + "SetClassicDeviceName");
                resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
                if (LorvevelSDK.runningFlow != null){
                    resultMsg.setMsgContent((String)LorvevelSDK.runningFlow.getParams().get(deviceNameKey));
                }
            } else if (partnerExisting && respCmdName.equals(SetDeviceNameRelayStage.class.getSimpleName())){
                logger3.d(logTag3, "OnRespSuccess - " + "SetClassicDeviceNameRelay");
                resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.DEVICE_NAME);
                if (LorvevelSDK.runningFlow != null){
                    resultMsg.setMsgContent((String)LorvevelSDK.runningFlow.getParams().get(deviceNameKey));
                }
            }
            else if (respCmdName.equals(WriteNvStage.class.getSimpleName())) {
                logger3.d(logTag3, "OnRespSuccess - " + "MmiStage_WriteNV");
                // Only SET_ANC_SETTINGS produces a result on an NV write. Any other flow type
                // leaves resultMsg null, so no result is sent.
                LorvevelSDK.FLOW_ENUM flowEnum = LorvevelSDK.runningFlow.getFlowType();
                switch(flowEnum){
                    case SET_ANC_SETTINGS:
                        List<LorvevelAncSettings> ancList = new LinkedList<>();
                        ancList.add(ancSettings);
                        resultMsg = new LorvevelAncStatusMsg(ancList);
                        break;
                }
            }
            if (resultMsg != null){
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        // Ends the running flow with STATUS_TIMEOUT and "TIMEOUT: " plus the flow type, tagged
        // with the flow's message ID.
        @Override
        public void onResponseTimeout() {
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultMsg = null;
            if (LorvevelSDK.runningFlow != null) {
                logger3.d(logTag3, "onResponseTimeout: "+ LorvevelSDK.runningFlow.getFlowType());
                resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelSDK.runningFlow.getMessageId());
                resultMsg.setMsgContent("TIMEOUT: "+ LorvevelSDK.runningFlow.getFlowType());
            }
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, resultMsg);
        }

        // Ends the running flow with STATUS_FAIL and "FAIL: " plus the stop reason.
        @Override
        public void onStopped(String reason) {
            logger3.d(logTag3, "onStopped: " + reason);
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultMsg = null;
            if (LorvevelSDK.runningFlow != null) {
                logger3.d(logTag3, "onStopped: "+ LorvevelSDK.runningFlow.getFlowType());
                resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelSDK.runningFlow.getMessageId());
                resultMsg.setMsgContent("FAIL: "+ reason);
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, resultMsg);
        }

        // Answers SET_ANC_SETTINGS only when not saving. When saving, the flow waits for
        // WriteNvStage in OnRespSuccess instead.
        @Override
        public void notifySetAncPassThruGain(short result) {
            logger3.d(logTag3, "function = notifySetAncPassThruGain");
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
            if (!ancSettings.getSaveOrNot()) {
                List<LorvevelAncSettings> ancList = new LinkedList<>();
                ancList.add(ancSettings);
                LorvevelBaseMsg resultMsg = new LorvevelAncStatusMsg(ancList);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }
    };

    /**
     * Maps the cached device filter code to its UI_ANC_FILTER ordinal. Codes 0 to 4 map to OFF and
     * ANC1-4, and codes 9 to 11 map to PassThrough1-3. Any other code returns 0.
     */
    private int currentAncFilterIndex() {
        LorvevelAncSettings.UI_ANC_FILTER filterType;

        int filterCode = ancSettings.getAncPassthruFilter();
        switch(filterCode) {
            case AncFilterCode.off:
                filterType = LorvevelAncSettings.UI_ANC_FILTER.OFF;
                break;
            case AncFilterCode.anc1:
                filterType = LorvevelAncSettings.UI_ANC_FILTER.ANC1;
                break;
            case AncFilterCode.anc2:
                filterType = LorvevelAncSettings.UI_ANC_FILTER.ANC2;
                break;
            case AncFilterCode.anc3:
                filterType = LorvevelAncSettings.UI_ANC_FILTER.ANC3;
                break;
            case AncFilterCode.anc4:
                filterType = LorvevelAncSettings.UI_ANC_FILTER.ANC4;
                break;
            case AncFilterCode.passThrough1:
                filterType = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1;
                break;
            case AncFilterCode.passThrough2:
                filterType = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2;
                break;
            case AncFilterCode.passThrough3:
                filterType = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3;
                break;
            default:
                return 0;

        }
        return filterType.ordinal();
    }

    /**
     * Turns a UI filter index into a device code and writes the new state into ancSettings. Only
     * the chosen family's gain changes. For example, ANC2 with gain 0.8 sets the ANC gain to 0.8,
     * keeps the passthrough gain and returns 2, while OFF keeps both gains. The index must be a
     * valid UI_ANC_FILTER ordinal or the array lookup throws.
     */
    private int applyAncFilter(int filterIndex, double gain) {
        int target = 0;
        double newAncGain = ancSettings.getAncGain();
        double newPassthruGain = ancSettings.getPassthruGain();
        LorvevelAncSettings.UI_ANC_FILTER[] filterTypeList = LorvevelAncSettings.UI_ANC_FILTER.values();
        LorvevelAncSettings.UI_ANC_FILTER filterType = filterTypeList[filterIndex];
        switch (filterType) {
            default:
            case OFF:
                target = AncFilterCode.off;
                break;

            case ANC1:
                target = AncFilterCode.anc1;
                newAncGain = gain;
                break;

            case ANC2:
                target = AncFilterCode.anc2;
                newAncGain = gain;
                break;

            case ANC3:
                target = AncFilterCode.anc3;
                newAncGain = gain;
                break;

            case ANC4:
                target = AncFilterCode.anc4;
                newAncGain = gain;
                break;

            case PassThrough1:
                target = AncFilterCode.passThrough1;
                newPassthruGain = gain;
                break;

            case PassThrough2:
                target = AncFilterCode.passThrough2;
                newPassthruGain = gain;
                break;

            case PassThrough3:
                target = AncFilterCode.passThrough3;
                newPassthruGain = gain;
                break;
        }

        ancSettings.setAncGain(newAncGain);
        ancSettings.setPassthruGain(newPassthruGain);
        ancSettings.setAncPassthruFilter(target);
        ancSettings.setGain(gain);
        ancSettings.setFilter(filterIndex);
        return target;
    }

    //convert Lorvevel gesture settings to key map entries
    private List<KeyMapEntry> toGestureInfoList(List<LorvevelGestureSettings> settingsList) {
        // Copies each gesture and action ID pair into a new KeyMapEntry, keeping list order.
        List<KeyMapEntry> infoList = new ArrayList<>();
        for(int i=0;i<settingsList.size();i++){
            infoList.add(new KeyMapEntry(settingsList.get(i).getGestureId(),settingsList.get(i).getActionId()));
        }
        return infoList;
    }

    /**
     * Reverse of toGestureInfoList, also keeping order.
     */
    private List<LorvevelGestureSettings> toGestureSettingsList(List<KeyMapEntry> infoList) {
        List<LorvevelGestureSettings> settingsList = new ArrayList<>();
        for(int i=0;i<infoList.size();i++){
            settingsList.add(new LorvevelGestureSettings(infoList.get(i).getGestureId(),infoList.get(i).getActionId()));
        }
        return settingsList;
    }

    /**
     * Returns true when every ID has the agent's parity: all even when the agent is right, all odd
     * when it is left. An empty list gives true. Example: a right agent with IDs 2 and 4 gives
     * true, and with 2 and 3 gives false.
     */
    private boolean gesturesMatchSide(List<KeyMapEntry> gestureList) {
        int gestureID;
        if (agentIsRight) {
            for (int i = 0; i < gestureList.size(); i++) {
                gestureID = gestureList.get(i).getGestureId();
                if (gestureID % 2 == 1) {
                    return false;
                }
            }
            return true;
        }
        for (int i = 0; i < gestureList.size(); i++) {
            gestureID = gestureList.get(i).getGestureId();
            if (gestureID % 2 == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Device filter codes used in stages, payloads and notifications. ANC filters are 1 to 4 and
     * passthrough filters are 9 to 11, so these differ from the UI ordinals that
     * currentAncFilterIndex and applyAncFilter convert to and from.
     */
    private class AncFilterCode {
        public static final int off = 0;
        public static final int anc1 = 1;
        public static final int anc2 = 2;
        public static final int anc3 = 3;
        public static final int anc4 = 4;
        public static final int passThrough1 = 9;
        public static final int passThrough2 = 10;
        public static final int passThrough3 = 11;
    }

    //------------- AncController listener ---------------------
    public AncCallback ancListener = new AncCallback() {
        // Answers only GET_ENVIRONMENT_DETECTION_INFO. The first three values pass through in
        // order. The fourth and fifth pass in order when the agent is right and are swapped
        // otherwise.
        @Override
        public void onEnvironmentDetectionInfo(EnvironmentDetectionData environmentDetectionData) {
            logger3.d(logTag3, "function = notifyEnvironmentDetectionInfo");
            if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
                LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                LorvevelEnvironmentDetectionInfo envInfo;
                if (agentIsRight) {
                    envInfo = new LorvevelEnvironmentDetectionInfo(environmentDetectionData.getDetectionStatus(),
                            environmentDetectionData.getAncGain(),
                            environmentDetectionData.getPassthruGain(),
                            environmentDetectionData.getPartnerValue(),
                            environmentDetectionData.getAgentValue());

                }
                else {
                    envInfo = new LorvevelEnvironmentDetectionInfo(environmentDetectionData.getDetectionStatus(),
                            environmentDetectionData.getAncGain(),
                            environmentDetectionData.getPassthruGain(),
                            environmentDetectionData.getAgentValue(),
                            environmentDetectionData.getPartnerValue());
                }

                resultMsg.setMsgContent(envInfo);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        // isSetCmd zero means success, and the status is returned as an int. A nonzero value is an
        // error code that errorMessageFor turns into text, and it fails the flow. For an info flow
        // only a failure is reported here, and success waits for the info callback.
        @Override
        public void onEnvironmentDetectionStatus(byte isSetCmd, byte status) {
            if (LorvevelSDK.runningFlow != null &&
                    (LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS ||
                            LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS)) {
                LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
                if (isSetCmd == 0) {
                    resultMsg.setMsgContent((int)status);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
                } else {
                    resultMsg.setMsgContent(errorMessageFor(isSetCmd));
                    updateResult(LorvevelStatusCode.STATUS_FAIL, resultMsg);
                }
            } else if (LorvevelSDK.runningFlow != null &&
                    (LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO)) {
                LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                if (isSetCmd != 0) {
                    resultMsg.setMsgContent(errorMessageFor(isSetCmd));
                    updateResult(LorvevelStatusCode.STATUS_FAIL, resultMsg);
                }
            }
        }

        // Pushes unsolicited environment info with the same fourth and fifth ordering as the query
        // path. Other notify IDs are ignored.
        @Override
        public void onModuleNotify(int notifyId, Object data) {
            if (notifyId == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
                LorvevelBaseMsg resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
                EnvironmentDetectionData environmentDetectionData = (EnvironmentDetectionData)data;

                LorvevelEnvironmentDetectionInfo envInfo;
                if (agentIsRight) {
                    envInfo = new LorvevelEnvironmentDetectionInfo(environmentDetectionData.getDetectionStatus(),
                            environmentDetectionData.getAncGain(),
                            environmentDetectionData.getPassthruGain(),
                            environmentDetectionData.getPartnerValue(),
                            environmentDetectionData.getAgentValue());

                }
                else {
                    envInfo = new LorvevelEnvironmentDetectionInfo(environmentDetectionData.getDetectionStatus(),
                            environmentDetectionData.getAncGain(),
                            environmentDetectionData.getPassthruGain(),
                            environmentDetectionData.getAgentValue(),
                            environmentDetectionData.getPartnerValue());
                }

                resultMsg.setMsgContent(envInfo);
                dispatchPushResult(LorvevelStatusCode.STATUS_SUCCESS, resultMsg);
            }
        }

        @Override
        public void onAncTurnOn(byte data) {

        }

        @Override
        public void onEarCanalCompensationStatus(byte data0, byte data1, byte data2) {

        }

        @Override
        public void onStringEvent(String data) {

        }

        @Override
        public void onShortValue(short data) {

        }

        @Override
        public void onPairEvent(int data0, int data1) {

        }

        @Override
        public void onByteShort(byte gainType, short data) {

        }

        @Override
        public void onAncUserTriggerSettings(AncUserTriggerSettings settings) {

        }

        @Override
        public void OnRespSuccess(String cmdName) {
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }
        }

        // Same timeout handling as the MMI listener.
        @Override
        public void onResponseTimeout() {
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultMsg = null;
            if (LorvevelSDK.runningFlow != null) {
                logger3.d(logTag3, "onResponseTimeout: "+ LorvevelSDK.runningFlow.getFlowType());
                resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelSDK.runningFlow.getMessageId());
                resultMsg.setMsgContent("TIMEOUT: "+ LorvevelSDK.runningFlow.getFlowType());
            }
            updateResult(LorvevelStatusCode.STATUS_TIMEOUT, resultMsg);
        }

        // Same stop handling as the MMI listener.
        @Override
        public void onStopped(String reason) {
            logger3.d(logTag3, "onStopped: " + reason);
            if (LorvevelSDK.runningFlow == null) {
                logger3.d(logTag3, "state = mRunningFlow is null");
                return;
            }

            LorvevelBaseMsg resultMsg = null;
            if (LorvevelSDK.runningFlow != null) {
                logger3.d(logTag3, "onStopped: "+ LorvevelSDK.runningFlow.getFlowType());
                resultMsg = new LorvevelBaseMsg();
                resultMsg.setMessageId(LorvevelSDK.runningFlow.getMessageId());
                resultMsg.setMsgContent("FAIL: "+ reason);
            }
            updateResult(LorvevelStatusCode.STATUS_FAIL, resultMsg);
        }
    };

    public LorvevelDevice getAgentDevice() {
        return agentDevice;
    }

    @Override
    public MmiDevice getLorvevelMmiMgr() {
        return mmiManager;
    }

    //------------- Interface implement -------------

    @Override
    public void getDeviceInfo(@Nullable LorvevelDeviceListener listener) {
        // Each public request only queues a Flow on LorvevelSDK. The work runs later in
        // handleCommand when the SDK makes the flow current. The listener may be null, and it
        // hears the result through runFlowCallback.
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_DEVICE_INFO, LorvevelMessageID.DEVICE_INFO, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getBatteryInfo(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getRunningOTAInfo(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_RUNNING_OTA_INFO, LorvevelMessageID.FOTA_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getLinkHistory(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_LINK_HISTORY, LorvevelMessageID.LINK_HISTORY, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void sendCustomCommand(LorvevelCmdSettings cmdSettings, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> commandMap = new HashMap<>();
        // Command bytes and response type travel in the parameter map to doSendCustomCommand.
        commandMap.put(sendCustomCmdKey, cmdSettings.getCommand());
        commandMap.put(respCustomTypeKey, cmdSettings.getRespType());
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SEND_CUSTOM_CMD, LorvevelMessageID.SEND_CUSTOM_CMD, commandMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getAutoPowerOffStatus(@Nullable LorvevelDeviceListener listener) {
        // Logs an error and queues nothing, so the listener is never called.
        logger3.e(logTag3, "error = Not support");
    }

    @Override
    public void setAutoPowerOffStatus(int alarmTime, @Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "error = Not support");
    }

    @Override
    public void setDeviceName(String deviceName, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> nameMap = new HashMap<>();
        nameMap.put(deviceNameKey, deviceName);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_DEVICE_NAME, LorvevelMessageID.DEVICE_NAME, nameMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getMultiAIStatus(@Nullable LorvevelDeviceListener listener) {
    }

    @Override
    public void setMultiAIStatus(int index, @Nullable LorvevelDeviceListener listener) {
    }

    @Override
    public void getAdvancedPassthroughStatus(@Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "error = Not support");
    }

    @Override
    public void setAdvancedPassthroughStatus(int status, @Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "error = Not support");
    }

    @Override
    public void getAutoPlayPauseStatus(@Nullable LorvevelDeviceListener listener) {
        logger3.d(logTag3, "function = getAutoPlayPauseStatus");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setAutoPlayPauseStatus(boolean enableOrNot, @Nullable LorvevelDeviceListener listener) {
        logger3.d(logTag3, "function = setAutoPlayPauseStatus: enableOrNot:" + enableOrNot);
        HashMap<String, Object> autoPauseOnOffMap = new HashMap<>();
        autoPauseOnOffMap.put(autoPauseOnOffKey, enableOrNot);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, autoPauseOnOffMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getAncSetting(@Nullable LorvevelDeviceListener listener) {
        logger3.d(logTag3, "function = getAncSetting-begin");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
        logger3.d(logTag3,"function = getAncSetting-end");
    }

    @Override
    public void setAncSetting(
            LorvevelAncSettings ancSettings,
            boolean saveOrNot, @Nullable LorvevelDeviceListener listener) {
        logger3.d(logTag3, "function = setAncSetting-begin");
        HashMap<String, Object> ancMap = new HashMap<>();
        // Stores the filter index, gain and mode read from the given settings, not the object
        // itself, so later edits to that object do not change the flow.
        ancMap.put(ancPassthruFilterKey, ancSettings.getFilter());
        ancMap.put(ancPassthruGainKey, ancSettings.getGain());
        ancMap.put(ancSaveOrNotKey, saveOrNot);
        ancMap.put(ancFilterModeKey, ancSettings.getAncMode());

        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, ancMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
        logger3.d(logTag3, "function = setAncSetting-end");
    }

    @Override
    public void getTwsConnectStatus(@Nullable LorvevelDeviceListener listener) {
        // Also queued internally with a null listener after an AWS state notice.
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_TWS_CONNECT_STATUS, LorvevelMessageID.TWS_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getTouchStatus(@Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "error = Not support");
    }

    @Override
    public void setTouchStatus(int status, @Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "error = Not support");
    }

    @Override
    public void getSealingStatusWithMusic(String target, @Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "error = Not support");
    }

    @Override
    public void getSealingStatus(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS, LorvevelMessageID.SEALING_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, @Nullable LorvevelDeviceListener listener) {
            logger3.e(logTag3, "Not Support");
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, @Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "Not Support");
    }

    @Override
    public void stopAncUserTrigger(@Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "Not Support");
    }

    @Override
    public void restoreAncUserTriggerCoef(@Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "Not Support");
    }

    @Override
    public void getEnvironmentDetectionStatus(@Nullable LorvevelDeviceListener listener) {
        logger3.d(logTag3, "function = getEnvironmentDetectionStatus");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setEnvironmentDetectionStatus(int status, @Nullable LorvevelDeviceListener listener) {
        logger3.d(logTag3, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> statusMap = new HashMap<>();
        statusMap.put(keyEnvironmentDetectionStatusKey, status);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, statusMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getEnvironmentDetectionInfo(@Nullable LorvevelDeviceListener listener) {
        logger3.d(logTag3, "function = getEnvironmentDetectionInfo");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getEarCanalCompensationStatus(@Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "Not Support");
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo status, @Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "Not Support");
    }

    @Override
    public void getFindMyBuds(@Nullable LorvevelDeviceListener listener) {
    }

    @Override
    public void setFindMyBuds(int channel, int behavior, @Nullable LorvevelDeviceListener listener) {
    }

    @Override
    public void getSidetoneState(@Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "error = Not support");
    }

    @Override
    public void setSidetoneState(@Nullable LorvevelSidetoneInfo sidetoneInfo, @Nullable LorvevelDeviceListener listener) {
        logger3.e(logTag3, "error = Not support");
    }

    @Override
    public void getGestureStatus(int gestureID, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> gestureMap = new HashMap<>();
        // gestureID may be a single ID or one of the group codes 0xff, 0xfe and 0xfd handled in
        // notifyGetKeyMap.
        gestureMap.put(gestureKey, gestureID);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, gestureMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setGestureStatus(List<LorvevelGestureSettings> gestureInfo, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> gestureMap = new HashMap<>();
        // The caller's list is stored by reference and read when doSetGestureStatus runs.
        gestureMap.put(gestureListKey, gestureInfo);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, gestureMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void resetGestureStatus(int gestureID, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> gestureMap = new HashMap<>();
        // Accepts 0xff to write an empty table, or 0xfe and 0xfd to keep only odd or only even
        // IDs, as handled in doResetGestureStatus.
        gestureMap.put(resetGestureKey, gestureID);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS, LorvevelMessageID.GESTURE_STATUS, gestureMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getSmartSwitchStatus(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setSmartSwitchStatus(int status, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> smartSwitchMap = new HashMap<>();
        // Only 1 and 2 lead to a device stage in doSetSmartSwitchStatus.
        smartSwitchMap.put(smartSwitchStatusKey, status);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_SMART_SWITCH_STATUS, LorvevelMessageID.SMART_SWITCH_STATUS, smartSwitchMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getShareModeState(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setShareMode(byte shareMode, @Nullable LorvevelDeviceListener listener) {
        // A share mode read with no listener is queued first, so that notifyShareModeState
        // refreshes shareModeState before doSetShareMode compares against it. This relies on the
        // two flows running in the order queued.
        Flow flowSearch = new Flow(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, null);
        LorvevelSDK.getInstance().addFlow(flowSearch);

        HashMap<String, Object> shareModeOnOffMap = new HashMap<>();
        // shareMode is boxed as a Byte, matching the byte cast in doSetShareMode.
        shareModeOnOffMap.put(shareModeOnOffKey, shareMode);

        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, shareModeOnOffMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getPairingModeState(@Nullable LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setPairingModeState(int pairingMode, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> pairingModeOnOffMap = new HashMap<>();
        // Stored as an Integer for the int cast in doSetPairingMode.
        pairingModeOnOffMap.put(pairingModeOnOffKey, pairingMode);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_PAIRING_MODE_STATE, LorvevelMessageID.PAIRING_MODE_STATE, pairingModeOnOffMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setDeviceLink(byte[] address, int state, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> pairingModeOnOffMap = new HashMap<>();
        pairingModeOnOffMap.put(deviceOperationAddressKey, address);
        pairingModeOnOffMap.put(deviceOperationActionKey, state);

        Flow flow = null;
        // The action stays an int here and is cast to a byte in doSetDeviceLink.
        flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_DEVICE_LINK, LorvevelMessageID.LINK_DEVICE_STATUS, pairingModeOnOffMap, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }
}
