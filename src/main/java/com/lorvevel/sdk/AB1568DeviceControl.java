/*
 * Extends the base device control with sidetone, touch, auto play/pause, auto power-off, share
 * mode, gesture key maps, advanced pass-through, environment detection, ear canal compensation and
 * ANC user-trigger features. Each public API method packs its arguments into a Flow and queues it
 * with LorvevelSDK; handleCommand later sends the running flow to a do* method, which issues a
 * request through Mmi1568Controller or AncController. Replies arrive on the on* listener
 * callbacks, which check the type of LorvevelSDK.runningFlow and finish it with updateResult,
 * updateFlowFailure or updateFlowError. Unsolicited notifications go to updateGlobalResult. State
 * shared across a request and its replies includes earCanalCompensationInfo, sidetoneOn,
 * ancUserTriggerRunning and the static PeerKeyRecord lists.
 */
package com.lorvevel.sdk;

import androidx.annotation.NonNull;

import ancutil.AncUserTriggerLib;
import ancutil.EnvironmentDetectionData;
import util.ByteUtils;
import keymap.KeyMapEntry;

import com.lorvevel.libanc.AncController;
import com.lorvevel.libanc.AncCallback;
import com.lorvevel.libanc.AncStageListener;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.model.PeerKeyRecord;
import com.lorvevel.libmmi1568.Mmi1568Controller;
import com.lorvevel.libmmi1568.Mmi1568Listener;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelEnvironmentDetectionInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelNotifyModuleId;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AB1568DeviceControl extends LorvevelAb155xDeviceControl implements Mmi1568Listener, AncCallback {

    /**
     * Parameter-map keys. Each key is written by a public API method and read back by the matching
     * do* method when the flow runs, so both sides must use the same field. Several also feed the
     * reply callbacks: the four user-trigger keys are read again in onAncTurnOn.
     */
    private final String touchStatusKey = "TOUCH_STATUS";
    private final String advancedPassthroughStatusKey = "ADVANCED_PASSTHROUGH_STATUS";
    private final String sidetoneInfoKey = "KEY_SIDETONE_INFO";
    private final String environmentDetectionStatusKey = "KEY_ENVIRONMENT_DETECTION_STATUS";
    private final String ancUserTriggerInputPathKey = "ANC_USER_TRIGGER_INPUT_PATH";
    private final String ancUserTriggerOutputPathKey = "ANC_USER_TRIGGER_OUTPUT_PATH";
    private final String leftUserUnawareThresholdKey = "LEFT_USER_UNAWARE_THRESHOLD";
    private final String rightUserUnawareThresholdKey = "RIGHT_USER_UNAWARE_THRESHOLD";
    private final String leftUserTriggerCoefKey = "LEFT_USER_TRIGGER_COEF";
    private final String rightUserTriggerCoefKey = "RIGHT_USER_TRIGGER_COEF";
    private final String earCanalCompensationStatusKey = "EAR_CANAL_COMPENSATION_STATUS";
    private final String ancStreamStatusKey = "KEY_ANC_STREAM_STATUS";
    /**
     * Set by stopAncUserTrigger at call time from the result of the stop request, and read later
     * by doStopAncUserTrigger to decide between success and failure.
     */
    private boolean ancUserTriggerRunning = false;
    /**
     * Carries ear canal compensation values across one GET or SET flow. The do* methods fill it,
     * and onByteShort, onEarCanalCompensationStatus and onAncTurnOn then read and update it.
     * doGetEarCanalCompensationStatus replaces it with a fresh object; the SET path reuses the
     * existing one.
     */
    private LorvevelEarCanalCompensationInfo earCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
    Mmi1568Controller mmi1568Control;
    AncController ancControl;
    /**
     * Last sidetone on/off state reported by onSidetoneState; onSidetoneLevel pairs it with the
     * level it receives.
     */
    boolean sidetoneOn = false;


    /**
     * Raw filter codes as the device reports and expects them. They differ from the
     * LorvevelAncSettings.UI_ANC_FILTER ordinals, so every exchange with the device goes through
     * applyAncFilter, currentAncFilterIndex or toFilterOrdinal. Code 8 has no name here.
     */
    private class FilterCode {
        public static final int OFF = 0;
        public static final int ANC1 = 1;
        public static final int ANC2 = 2;
        public static final int ANC3 = 3;
        public static final int ANC4 = 4;
        public static final int HybridPassThrough1 = 5;
        public static final int HybridPassThrough2 = 6;
        public static final int HybridPassThrough3 = 7;
        public static final int PassThrough1 = 9;
        public static final int PassThrough2 = 10;
        public static final int PassThrough3 = 11;
    }

    /**
     * Turns a non-zero environment-detection status byte into the text sent back with a failed
     * result. Any byte outside 0x01–0x04 gives the generic message.
     */
    private String describeError(byte status) {
        switch (status) {
            case 0x01:
                return "Please turn on ANC.";
            case 0x02:
                return "Please check partner status.";
            case 0x03:
                return "Please check feature enable status.";
            case 0x04:
                return "Please turn off PassThrough.";
            default:
                return "unknown error";
        }
    }

    /**
     * Converts a raw device filter code into a UI_ANC_FILTER ordinal for ear canal compensation
     * reports. Only the OFF, ANC and plain PassThrough codes are listed. Codes 5–7 and any unknown
     * code return 0. The caller passes a byte, so a code above 127 arrives negative and also
     * returns 0.
     */
    private int toFilterOrdinal(int raw) {
        switch (raw) {
            case FilterCode.OFF:
                return LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
            case FilterCode.ANC1:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
            case FilterCode.ANC2:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
            case FilterCode.ANC3:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
            case FilterCode.ANC4:
                return LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
            case FilterCode.PassThrough1:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
            case FilterCode.PassThrough2:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
            case FilterCode.PassThrough3:
                return LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
            default:
                return 0;
        }
    }

    /**
     * Builds the sidetone reply from the level given here and the cached sidetoneOn flag.
     * doGetSidetoneStatus requests the state before the level, and the on flag is only current if
     * onSidetoneState has already run. Otherwise it still holds the earlier value, false at
     * construction.
     */
    @Override
    public void onSidetoneLevel(short level) {
        logger.d(logTag2, "function = notifySidetoneLevel");
        LorvevelSidetoneInfo info = new LorvevelSidetoneInfo(sidetoneOn, level);
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SIDETONE_STATUS);
        msg.setMsgContent(info);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }


    /**
     * super(connector) must run first, since it supplies targetAddr, linkHost and linkParam for
     * both controllers. logTag2 is assigned before addListener because it is the key each
     * controller registers this listener under. Both controllers are enabled right away, so
     * callbacks can arrive as soon as construction finishes.
     */
    public AB1568DeviceControl(Connector connector) {
        super(connector);
        logTag2 = "AB1568DeviceControl";
        mmi1568Control = new Mmi1568Controller(targetAddr, linkHost, linkParam);
        mmi1568Control.addListener(logTag2, this);
        mmi1568Control.setEnabled(true);


        ancControl = new AncController(targetAddr, linkHost, linkParam);
        ancControl.addListener(logTag2, this);
        ancControl.setEnabled(true);
    }


    /**
     * Statuses 0x00 and 0x01 count as success; any other byte fails the flow. The raw value is
     * still sent as the content either way.
     */
    @Override
    public void onAdvancedPassthroughStatus(byte status) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
        msg.setMsgContent((int)status);
        updateResult(status == 0x00 || status == 0x01 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
    }

    @Override
    public void doSetAutoPlayPauseStatus(Flow flow) {
        logger.d(logTag2, "function = doSetAutoPlayPauseStatus-begin");
        HashMap<String, Object> params = flow.getParams();
        // Unboxing the Boolean throws a NullPointerException if the flow has no AUTO_PAUSE_ONOFF
        // entry.
        boolean enableOrNot = (Boolean) params.get("AUTO_PAUSE_ONOFF");
        mmi1568Control.setAutoPlayPause(enableOrNot);
        logger.d(logTag2, "function = doSetAutoPlayPauseStatus-end");
    }

    @Override
    public void doSetGestureStatus(Flow flow) {
        logger.d(logTag2, "function = doSetGestureStatus-begin");
        HashMap<String, Object> params = flow.getParams();
        // The new settings are converted into the static PeerKeyRecord.peerKeyMap, replacing
        // whatever it held. The two log lines call toGestureInfoList separately from the
        // assignment.
        List<LorvevelGestureSettings> list = (List<LorvevelGestureSettings>) params.get("GESTURELIST");
        logger.d(logTag2, "state = From API: gesture info: " + describeGestures(toGestureInfoList(list)));
        logger.d(logTag2, "state = Got Before: gesture info: " + describeGestures(PeerKeyRecord.entries));
        PeerKeyRecord.peerKeyMap = toGestureInfoList(list);

        // Fails only when there is no partner and isGestureSetValid rejects the converted list.
        // With a partner present the write goes ahead whatever the list holds.
        if (!partnerExisting && !isGestureSetValid(PeerKeyRecord.peerKeyMap)) {
            String errorMsg = "SetGestureInfo to partner; but partner does not exist.";
            logger.d(logTag2, "error = SetGestureStatus: " + errorMsg);
            sendFailResult(flow, errorMsg);
            return;
        }

        // Keep the previously read gestures that the new list does not replace.
        for (int i = 0; i < PeerKeyRecord.entries.size(); ++i) {
            // Appends each previously read entry whose gesture id is absent from the new list, so
            // the map written is new entries first, then untouched old ones in read order.
            // Example: stored ids {1,2,3} and new list {2} give [new 2, old 1, old 3]. This costs
            // entries × list comparisons.
            boolean isCombineKeyMap = true;
            for (int j = 0; j < list.size(); ++j)
                if ((list.get(j)).getGestureId() == PeerKeyRecord.entries.get(i).getGestureId()) {
                    isCombineKeyMap = false;
                    break;
                }
            if (isCombineKeyMap)
                PeerKeyRecord.peerKeyMap.add(PeerKeyRecord.entries.get(i));
        }
        logger.d(logTag2, "state = To set after Combined: gesture info: " + describeGestures(PeerKeyRecord.peerKeyMap));
        logger.d(logTag2, "state = mIsPartnerExisting: " + partnerExisting);
        // writeKeyMap takes no map argument, so the merged PeerKeyRecord.peerKeyMap must be
        // complete before this call. No result is posted here; the flow is left to end on the
        // write's reply.
        mmiManager.queueDualStages(true, partnerExisting);
        logger.d(logTag2, "function = doSetGestureStatus-end");
    }

    /**
     * Replies to a set request by echoing the interval from the running flow's parameters. That
     * interval is still in minutes, because doSetAutoPowerOffStatus multiplied only a local copy.
     * With no running flow the reply is only logged. A missing AUTO_POWER_OFF_INTERVAL entry makes
     * the int cast throw.
     */
    @Override
    public void onSetAutoPowerOffStatus(byte status) {
        logger.d(logTag2, "function = notifySetAutoPowerOffStatus");
        if (LorvevelSDK.runningFlow == null) {
            logger.d(logTag2, "error = mRunningFlow is null");

        } else {
            int sec = (int) LorvevelSDK.runningFlow.getParams().get("AUTO_POWER_OFF_INTERVAL");
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
            msg.setMsgContent(sec);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    @Override
    public void doSetTouchStatus(Flow flow) {
        logger.d(logTag2, "function = doSetTouchStatus-begin");
        HashMap<String, Object> params = flow.getParams();
        int settings = (int) params.get(this.touchStatusKey);
        // Only 0 and 1 send a command. Any other value sends nothing and posts no result, so the
        // flow is never finished from here.
        if (settings == 0) {
            mmi1568Control.setTouchOnOff(false);

        } else if (settings == 1) {
            mmi1568Control.setTouchOnOff(true);
        }
        logger.d(logTag2, "function = doSetTouchStatus-end");
    }

    /**
     * Packs the current ANC settings into a 12-byte block. Byte 0 is an on flag, set whenever the
     * filter code is non-zero, and byte 1 is the filter code. Bytes 2–3 stay zero. Bytes 4–5 and
     * 6–7 hold the ANC and pass-through gains times 100 as shorts, and bytes 8–11 hold the mode
     * int. Byte order within each value is whatever ByteUtils produces.
     */
    @Override
    protected byte[] buildAncBytes() {
        byte[] bytes = new byte[12];

        int filter = ancSettings.getAncPassthruFilter();
        double ancGain = ancSettings.getAncGain();
        double passthruGain = ancSettings.getPassthruGain();
        int mode = ancSettings.getAncMode();

        if (filter != 0)
            bytes[0] = (byte) 1; //on
        else
            bytes[0] = (byte) 0; //off
        bytes[1] = (byte) filter; //anc filter

        // The double-to-short cast truncates toward zero and wraps outside the short range. For
        // example 1.5 gives 150 and -2.25 gives -225. A gain of 400.0 gives 40000, which narrows
        // to -25536.
        byte[] ancGainByte = ByteUtils.shortToBytes((short) (ancGain * 100 ));
        bytes[4] = ancGainByte[0];
        bytes[5] = ancGainByte[1];

        byte[] passthruGainByte = ByteUtils.shortToBytes((short) (passthruGain * 100));
        bytes[6] = passthruGainByte[0];
        bytes[7] = passthruGainByte[1];

        byte[] modeByte = ByteUtils.intToBytes(mode);
        bytes[8] = modeByte[0];
        bytes[9] = modeByte[1];
        bytes[10] = modeByte[2];
        bytes[11] = modeByte[3];
        return bytes;
    }

    /**
     * The device reports seconds; integer division turns them into whole minutes, the unit the set
     * path takes. For example 300 gives 5, 90 gives 1 and 59 gives 0.
     */
    @Override
    public void onAutoPowerOffTime(byte status, int seconds) {
        logger.d(logTag2, "function = notifyAutoPowerOffStatus");
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.AUTO_POWER_OFF);
        msg.setMsgContent(seconds / 60);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public void onReserved(byte reserved) {

    }

    /**
     * index is a UI_ANC_FILTER ordinal; an index outside values() throws
     * ArrayIndexOutOfBoundsException. ANC choices put gain into the ANC gain and pass-through
     * choices put it into the pass-through gain. The other gain keeps its stored value, and OFF or
     * any unlisted value keeps both. Example: the PassThrough2 ordinal with gain 0.5 stores
     * pass-through gain 0.5 and code 10, then returns 10.
     */
    @Override
    protected int applyAncFilter(int index, double gain) {
        double ancGain = ancSettings.getAncGain(), passthruGain = ancSettings.getPassthruGain();
        int mFilter;
        switch (LorvevelAncSettings.UI_ANC_FILTER.values()[index]) {
            case ANC1:
                mFilter = FilterCode.ANC1;
                ancGain = gain;
                break;
            case ANC2:
                mFilter = FilterCode.ANC2;
                ancGain = gain;
                break;
            case ANC3:
                mFilter = FilterCode.ANC3;
                ancGain = gain;
                break;
            case ANC4:
                mFilter = FilterCode.ANC4;
                ancGain = gain;
                break;
            case HybridPassThrough1:
                mFilter = FilterCode.HybridPassThrough1;
                passthruGain = gain;
                break;
            case HybridPassThrough2:
                mFilter = FilterCode.HybridPassThrough2;
                passthruGain = gain;
                break;
            case HybridPassThrough3:
                mFilter = FilterCode.HybridPassThrough3;
                passthruGain = gain;
                break;
            case PassThrough1:
                mFilter = FilterCode.PassThrough1;
                passthruGain = gain;
                break;
            case PassThrough2:
                mFilter = FilterCode.PassThrough2;
                passthruGain = gain;
                break;
            case PassThrough3:
                mFilter = FilterCode.PassThrough3;
                passthruGain = gain;
                break;
            default:
                mFilter = FilterCode.OFF;
                break;
        }

        // All five fields are written together, so buildAncBytes and currentAncFilterIndex later
        // read a consistent device code, UI index and gain.
        ancSettings.setAncGain(ancGain);
        ancSettings.setPassthruGain(passthruGain);
        ancSettings.setAncPassthruFilter(mFilter);
        ancSettings.setGain(gain);
        ancSettings.setFilter(index);

        return mFilter;
    }

    /**
     * Acts only while a START_ANC_USER_TRIGGER flow is running; at other times the callback is
     * ignored. The library settings are copied field by field into the SDK type before being
     * reported.
     */
    @Override
    public void onAncUserTriggerSettings(AncUserTriggerSettings settings) {
        if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER) {
            LorvevelAncUserTriggerSettings lorvevelSetting = new LorvevelAncUserTriggerSettings();
            lorvevelSetting.setStatus(settings.getStatus());
            lorvevelSetting.setFilter(settings.getFilter());
            lorvevelSetting.setLeftAncOffset(settings.getLeftAncOffset());
            lorvevelSetting.setLeftAncData(settings.getLeftAncData());
            lorvevelSetting.setRightAncOffset(settings.getRightAncOffset());
            lorvevelSetting.setRightAncData(settings.getRightAncData());
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
            msg.setMsgContent(lorvevelSetting);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);

            double gain = ByteUtils.bytesToShort((byte) 0,(byte) 0) / 100.0;
            double passthruGain =ByteUtils.bytesToShort((byte) 0,(byte) 0) / 100.0;
            short leftValue = ByteUtils.bytesToShort((byte) 0, (byte) 0);
            short rightValue = ByteUtils.bytesToShort((byte) 0x20, (byte) 0xAC);

            // After the result is posted, an EnvironmentDetectionData built from the fixed values
            // above is pushed to the shared AncStageListener under module id 300.
            EnvironmentDetectionData environmentDetectionData
                    = new EnvironmentDetectionData(0,gain,passthruGain,leftValue,rightValue);
            logger.d(logTag2, "notifyUpdateDeviceData: module id = 300");
            AncStageListener.getInstance().notifyUpdateDeviceData(300,environmentDetectionData);

        }
    }

    /**
     * Reverse of applyAncFilter. It turns the stored device filter code back into a UI_ANC_FILTER
     * ordinal and covers the hybrid pass-through codes too. An unknown code gives 0.
     */
    @Override
    protected int currentAncFilterIndex() {
        int mFilter = ancSettings.getAncPassthruFilter();
        switch (mFilter) {
            case FilterCode.OFF:
                mFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF.ordinal();
                break;
            case FilterCode.ANC1:
                mFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1.ordinal();
                break;
            case FilterCode.ANC2:
                mFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal();
                break;
            case FilterCode.ANC3:
                mFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3.ordinal();
                break;
            case FilterCode.ANC4:
                mFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4.ordinal();
                break;
            case FilterCode.HybridPassThrough1:
                mFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1.ordinal();
                break;
            case FilterCode.HybridPassThrough2:
                mFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2.ordinal();
                break;
            case FilterCode.HybridPassThrough3:
                mFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3.ordinal();
                break;
            case FilterCode.PassThrough1:
                mFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal();
                break;
            case FilterCode.PassThrough2:
                mFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2.ordinal();
                break;
            case FilterCode.PassThrough3:
                mFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3.ordinal();
                break;
            default:
                mFilter = 0;
                break;
        }

        return mFilter;
    }

    /**
     * The filter bytes arrive as raw device codes and are stored as UI ordinals. The two flow
     * types use the reply differently. A GET flow reports what the device holds. A SET flow checks
     * whether the requested state is possible and then changes the filter.
     */
    @Override
    public void onEarCanalCompensationStatus(byte ec, byte currentFilter, byte defaultFilter) {
        logger.d(logTag2, "notifyEarCanalCompensationStatus");
        if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS) {
            earCanalCompensationInfo.setEarCanalCompensationStatus(ec);
            earCanalCompensationInfo.setEarCanalCompensationFilter(toFilterOrdinal(currentFilter));
            earCanalCompensationInfo.setDefaultFilter(toFilterOrdinal(defaultFilter));

            // Compensation counts as on only when ec is 0x01 and the device's active filter,
            // recorded by onByteShort earlier in this GET flow, equals the compensation filter. If
            // onByteShort has not run, getFilter returns whatever the freshly created info holds.
            boolean isEcOn = earCanalCompensationInfo.getFilter() == toFilterOrdinal(currentFilter);
            if (isEcOn && ec == 0x01) {
                earCanalCompensationInfo.setEarCanalCompensationOnOff(1);
            } else {
                earCanalCompensationInfo.setEarCanalCompensationOnOff(0);
            }

            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            msg.setMsgContent(earCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
            earCanalCompensationInfo.setEarCanalCompensationStatus(ec);
            earCanalCompensationInfo.setEarCanalCompensationFilter(toFilterOrdinal(currentFilter));
            earCanalCompensationInfo.setDefaultFilter(toFilterOrdinal(defaultFilter));
            // The requested on/off value was stored by doSetEarCanalCompensationStatus. Asking for
            // on while the device reports ec other than 0x01 fails the flow with a message instead
            // of changing the filter.
            if (earCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 && ec != 0x01) {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
                msg.setMsgContent("Please do ear canal testing first.");
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            } else {
                // setAncFilter receives the raw device code bytes, not the UI ordinals stored
                // above. On success this branch posts no result; the
                // SET_EAR_CANAL_COMPENSATION_STATUS branch in onAncTurnOn is where this flow type
                // gets its success result.
                if (earCanalCompensationInfo.getEarCanalCompensationOnOff() == 1) {
                    ancControl.setAncFilter(currentFilter);
                } else {
                    ancControl.setAncFilter(defaultFilter);
                }
            }
        }
    }

    @Override
    protected void readAncNv() {
        logger.d(logTag2, "function = readAncNV");
        mmi1568Control.readAncNv();
    }

    @Override
    protected void saveAncSettingToNv() {
        logger.d(logTag2, "function = saveAncSettingToNv");
        // The block comes from buildAncBytes, so ancSettings must already hold the values to save.
        // The write goes to the partner as well when partnerExisting is set, at the NV id given by
        // the constant.
        byte[] ancData = buildAncBytes();
        mmiManager.queueSendData(ancData,partnerExisting,57824);
        // The NV read answers on mmi1568Control's queue, after which mmiManager's queue may have
        // emptied, so the write is started here if no stage is in flight.
        mmiManager.pollStageQueue();
    }

    @Override
    public void doGetAutoPlayPauseStatus(Flow flow) {
        logger.d(logTag2, "function = doGetAutoPlayPauseStatus-begin");
        mmi1568Control.getAutoPlayPause();
        logger.d(logTag2, "function = doGetAutoPlayPauseStatus-end");
    }

    public void doGetAdvancedPassthroughStatus(Flow flow) {
        logger.d(logTag2, "function = doGetAdvancedPassthroughStatus-begin");
        mmi1568Control.getAdvancedPassthroughStatus();
        logger.d(logTag2, "function = doGetAdvancedPassthroughStatus-end");
    }

    @Override
    public void onSidetoneState(byte isOn) {
        logger.d(logTag2, "function = notifySidetoneState");
        // Any non-zero byte means on. The value is cached for the next onSidetoneLevel, not
        // reported here.
        sidetoneOn = isOn == 0x00 ? false : true;
    }

    public void doGetAutoPowerOffStatus(Flow flow) {
        logger.d(logTag2, "function = doGetAutoPowerOffStatus-begin");
        mmi1568Control.getAutoPowerOffStatus();
        logger.d(logTag2, "function = doGetAutoPowerOffStatus-end");
    }

    public void doGetEarCanalCompensationStatus(Flow flow) {
        logger.d(logTag2, "doGetEarCanalCompensationStatus-begin");
        // Starting from a fresh info object keeps values from an earlier GET or SET out of this
        // report. The true argument distinguishes this read from the one in
        // doSetEarCanalCompensationStatus, which passes false.
        earCanalCompensationInfo = new LorvevelEarCanalCompensationInfo();
        ancControl.readEarCanalCompensation(true);
        logger.d(logTag2, "doGetEarCanalCompensationStatus-end");
    }

    /**
     * Advanced pass-through events are reported through updateGlobalResult, so they reach
     * listeners without a running flow. Every other event id goes to the base class.
     */
    @Override
    public void onPairEvent(int eventId, int value) {
        logger.d(logTag2, "function = notifyUpdateDeviceStatus");
        if (eventId == LorvevelNotifyModuleId.NOTIFY_ADVANCED_PASSTHROUGH.getValue()) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS);
            msg.setMsgContent(value);
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            super.onPairEvent(eventId, value);
        }
    }

    @Override
    public void onEnvironmentDetectionInfo(EnvironmentDetectionData data) {
        logger.d(logTag2, "function = notifyEnvironmentDetectionInfo");
        if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            // Agent and partner values are put in side order rather than role order. When the
            // agent is the right earbud, the partner's value takes the first of the two slots;
            // otherwise the agent's does. onModuleNotify uses the same rule.
            msg.setMsgContent(agentIsRight ?
                    new LorvevelEnvironmentDetectionInfo(data.getDetectionStatus(), data.getAncGain(), data.getPassthruGain(), data.getPartnerValue(), data.getAgentValue())
                    : new LorvevelEnvironmentDetectionInfo(data.getDetectionStatus(), data.getAncGain(), data.getPassthruGain(), data.getAgentValue(), data.getPartnerValue()));
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    /**
     * Requests the status before the info. An error status fails the flow through the
     * GET_ENVIRONMENT_DETECTION_INFO branch of onEnvironmentDetectionStatus. A good status posts
     * nothing there, so the info reply is what completes the flow.
     */
    public void doGetEnvironmentDetectionInfo(Flow flow) {
        logger.d(logTag2, "function = doGetEnvironmentDetectionInfo-begin");
        ancControl.getEnvironmentDetectionStatus();
        ancControl.getEnvironmentDetectionInfo();
        logger.d(logTag2, "function = doGetEnvironmentDetectionInfo-end");
    }

    public void doGetEnvironmentDetectionStatus(Flow flow) {
        logger.d(logTag2, "function = doGetEnvironmentDetectionStatus-begin");
        ancControl.getEnvironmentDetectionStatus();
        logger.d(logTag2, "function = doGetEnvironmentDetectionStatus-end");
    }

    /**
     * Three flow types are finished here; everything else goes to the base class. RESTORE reports
     * status 1 with the OFF filter. UPDATE reports status 0 with the OFF filter and echoes the
     * offsets and coefficients from the flow parameters. SET ear canal compensation reports the
     * filter now in use and returns early.
     */
    @Override
    public void onAncTurnOn(byte status) {
        logger.d(logTag2, "OnAncTurnOn");
        LorvevelAncUserTriggerSettings lorvevelSetting;
        LorvevelBaseMsg msg;
        if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF) {
            lorvevelSetting = new LorvevelAncUserTriggerSettings();
            lorvevelSetting.setStatus(1);
            lorvevelSetting.setFilter(AncUserTriggerLib.OFF_FILTER);
            msg = new LorvevelBaseMsg();
        } else if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF) {
            lorvevelSetting = new LorvevelAncUserTriggerSettings();
            lorvevelSetting.setStatus(0);
            lorvevelSetting.setFilter(AncUserTriggerLib.OFF_FILTER);
            lorvevelSetting.setLeftAncOffset((int) LorvevelSDK.runningFlow.getParams().get(leftUserUnawareThresholdKey));
            lorvevelSetting.setRightAncOffset((int) LorvevelSDK.runningFlow.getParams().get(rightUserUnawareThresholdKey));
            lorvevelSetting.setLeftAncData((byte[]) LorvevelSDK.runningFlow.getParams().get(leftUserTriggerCoefKey));
            lorvevelSetting.setRightAncData((byte[]) LorvevelSDK.runningFlow.getParams().get(rightUserTriggerCoefKey));
            msg = new LorvevelBaseMsg();

        } else if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS) {
            msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.EAR_CANAL_COMPENSATION_STATUS);
            // On selects the compensation filter and off selects the default one. Both are UI
            // ordinals stored by onEarCanalCompensationStatus. The choice is also saved with
            // setFilter so the reported info is complete.
            int filter = earCanalCompensationInfo.getEarCanalCompensationOnOff() == 1 ? earCanalCompensationInfo.getEarCanalCompensationFilter()
                    : earCanalCompensationInfo.getDefaultFilter();
            earCanalCompensationInfo.setFilter(filter);
            msg.setMsgContent(earCanalCompensationInfo);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        } else {
            super.onResult(status);
            return;
        }
        // Shared tail for the RESTORE and UPDATE branches. They leave the message id unset so it
        // is added here.
        msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
        msg.setMsgContent(lorvevelSetting);
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public void onEnvironmentDetectionStatus(byte status, byte currentMode) {
        // For GET and SET status flows a 0x00 status reports the current mode as an int, and any
        // other status fails with describeError's text. During a GET_ENVIRONMENT_DETECTION_INFO
        // flow only a failure is reported, because onEnvironmentDetectionInfo sends the success.
        if (LorvevelSDK.runningFlow != null && (LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS
                || LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS)) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
            if (status == 0x00) {
                msg.setMsgContent((int) currentMode);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            } else {
                msg.setMsgContent(describeError(status));
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        } else if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            if (status != 0x00) {
                msg.setMsgContent(describeError(status));
                updateResult(LorvevelStatusCode.STATUS_FAIL, msg);
            }
        }
    }

    public void doGetShareModeState(Flow flow) {
        logger.d(logTag2, "function = doGetShareModeState-begin");
        mmi1568Control.getShareModeState();
        logger.d(logTag2, "function = doGetShareModeState-end");
    }

    /**
     * Also arrives unprompted. With no running flow the state still goes out through
     * updateGlobalResult, so listeners hear it; with a flow it finishes that flow.
     */
    @Override
    public void onShareModeState(byte state) {
        logger.d(logTag2, "function = notifyShareModeState: " + ByteUtils.byteToHexString(state));
        LorvevelShareModeInfo info = new LorvevelShareModeInfo(state);
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
        msg.setMsgContent(info);

        if (LorvevelSDK.runningFlow == null) {
            logger.d(logTag2, "error = mRunningFlow is null");
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    public void doGetSidetoneStatus(Flow flow) {
        logger.d(logTag2, "function = doGetSidetoneStatus-begin");
        // State is requested before level so that sidetoneOn can be refreshed by onSidetoneState
        // before onSidetoneLevel builds the reply.
        mmi1568Control.getSidetoneState();
        mmi1568Control.getSidetoneLevel();
        logger.d(logTag2, "function = doGetSidetoneStatus-end");

    }

    public void doRestoreAncUserTriggerCoef(Flow flow) {
        logger.d(logTag2, "doRestoreAncUserTriggerCoef-begin");
        ancControl.restoreAncUserTriggerCoef(partnerExisting);
        logger.d(logTag2, "doRestoreAncUserTriggerCoef-end");
    }

    public void doSetAdvancedPassthroughStatus(Flow flow) {
        logger.d(logTag2, "function = doSetAdvancedPassthroughStatus-begin");
        HashMap<String, Object> params = flow.getParams();
        int settings = (int) params.get(advancedPassthroughStatusKey);
        // As with touch, only 0 and 1 send a command; other values post no result.
        if (settings == 0) {
            mmi1568Control.setAdvancedPassthrough(false);
        } else if (settings == 1) {
            mmi1568Control.setAdvancedPassthrough(true);
        }
        logger.d(logTag2, "function = doSetAdvancedPassthroughStatus-end");
    }

    /**
     * Called with the running flow. It returns true when one of the flow types listed here handles
     * it and otherwise returns the base class's answer. Every branch only sends a request or fails
     * early, and results come later through the on* callbacks.
     */
    @Override
    protected boolean handleCommand(Flow flow) {
        logger.d(logTag2, "function = execFlow");

        switch (flow.getFlowType()) {
            case GET_TOUCH_STATUS:
                doGetTouchStatus(flow);
                break;
            case SET_TOUCH_STATUS:
                doSetTouchStatus(flow);
                break;
            case GET_AUTO_PLAY_PAUSE_STATUS:
                doGetAutoPlayPauseStatus(flow);
                break;
            case GET_ADVANCED_PASSTHROUGH_STATUS:
                doGetAdvancedPassthroughStatus(flow);
                break;
            case SET_AUTO_PLAY_PAUSE_STATUS:
                doSetAutoPlayPauseStatus(flow);
                break;
            case GET_AUTO_POWER_OFF_STATUS:
                doGetAutoPowerOffStatus(flow);
                break;
            case SET_AUTO_POWER_OFF_STATUS:
                doSetAutoPowerOffStatus(flow);
                break;
            case GET_SIDETONE_STATUS:
                doGetSidetoneStatus(flow);
                break;
            case SET_GESTURE_STATUS:
                doSetGestureStatus(flow);
                break;
            case SET_SIDETONE_STATUS:
                doSetSidetoneStatus(flow);
                break;
            case START_ANC_USER_TRIGGER:
                doStartAncUserTrigger(flow);
                break;
            case STOP_ANC_USER_TRIGGER:
                doStopAncUserTrigger(flow);
                break;
            case RESTORE_ANC_USER_TRIGGER_COEF:
                doRestoreAncUserTriggerCoef(flow);
                break;
            case UPDATE_ANC_USER_TRIGGER_COEF:
                doUpdateAncUserTriggerCoef(flow);
                break;
            case GET_EAR_CANAL_COMPENSATION_STATUS:
                doGetEarCanalCompensationStatus(flow);
                break;
            case SET_EAR_CANAL_COMPENSATION_STATUS:
                doSetEarCanalCompensationStatus(flow);
                break;
            case SET_ADVANCED_PASSTHROUGH_STATUS:
                doSetAdvancedPassthroughStatus(flow);
                break;
            case GET_ENVIRONMENT_DETECTION_INFO:
                doGetEnvironmentDetectionInfo(flow);
                break;
            case GET_ENVIRONMENT_DETECTION_STATUS:
                doGetEnvironmentDetectionStatus(flow);
                break;
            case SET_ENVIRONMENT_DETECTION_STATUS:
                doSetEnvironmentDetectionStatus(flow);
                break;
            case GET_SHARE_MODE_STATE:
                doGetShareModeState(flow);
                break;
            case SET_SHARE_MODE:
                doSetShareMode(flow);
                break;
            default:
                return super.handleCommand(flow);
        }
        return true;
    }

    public void doSetAutoPowerOffStatus(Flow flow) {
        logger.d(logTag2, "function = doSetAutoPowerOffStatus-begin");
        HashMap<String, Object> params = flow.getParams();
        int autoPowerOffInterval = (int) params.get("AUTO_POWER_OFF_INTERVAL");
        // The API takes minutes and the device takes seconds. For example 5 becomes 300 and is
        // sent enabled, while 0 or any negative value sends disabled. The multiply overflows int
        // above 35,791,394 minutes. Only this local copy is scaled; the parameter map keeps
        // minutes for onSetAutoPowerOffStatus.
        autoPowerOffInterval *= 60;
        boolean isEnabled = true;
        if (autoPowerOffInterval <= 0) isEnabled = false;
        mmi1568Control.setAutoPowerOff(isEnabled, autoPowerOffInterval);
        logger.d(logTag2, "function = doSetAutoPowerOffStatus-end");
    }


    /**
     * The public methods below only build a Flow and queue it. The request is sent when LorvevelSDK
     * makes the flow current and handleCommand sends it to the matching do* method.
     */
    @Override
    public void getAdvancedPassthroughStatus(@NonNull LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getAutoPlayPauseStatus(@NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "function = getAutoPlayPauseStatus");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getAutoPowerOffStatus(@NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "function = getAutoPowerOffStatus");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getEarCanalCompensationStatus(@NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "getEarCanalCompensationStatus-begin");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
        logger.d(logTag2, "getEarCanalCompensationStatus-end");
    }

    @Override
    public void getEnvironmentDetectionInfo(@NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "function = getEnvironmentDetectionInfo");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_INFO, LorvevelMessageID.ENVIRONMENT_DETECTION_INFO, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getEnvironmentDetectionStatus(@NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "function = getEnvironmentDetectionStatus");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }


    /**
     * Logs an error and returns. No flow is queued, and the listener is never called.
     */
    @Override
    public void getSealingStatusWithMusic(String file, @NonNull LorvevelDeviceListener listener) {
        logger.e(logTag2, "error = Not support");
    }

    @Override
    public void getShareModeState(@NonNull LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_SHARE_MODE_STATE, LorvevelMessageID.SHARE_MODE_STATE, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getSidetoneState(@NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "function = getSidetoneStatus");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void getTouchStatus(@NonNull LorvevelDeviceListener listener) {
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Copies only the caller's requested on/off value into the shared info, leaving the filters
     * from any earlier read in place. It then reads the compensation state; the reply goes to the
     * SET branch of onEarCanalCompensationStatus. A missing settings entry throws on the getter
     * call.
     */
    public void doSetEarCanalCompensationStatus(Flow flow) {
        logger.d(logTag2, "doSetEarCanalCompensationStatus-begin");
        HashMap<String, Object> params = flow.getParams();
        LorvevelEarCanalCompensationInfo settings = (LorvevelEarCanalCompensationInfo) params.get(earCanalCompensationStatusKey);
        earCanalCompensationInfo.setEarCanalCompensationOnOff(settings.getEarCanalCompensationOnOff());
        ancControl.readEarCanalCompensation(false);
        logger.d(logTag2, "doSetEarCanalCompensationStatus-end");
    }

    /**
     * Handles key-map replies only during a GET_GESTURE_STATUS flow. The selection always reads
     * the static PeerKeyRecord.entries list. A reply that does not count as carrying gestures is
     * dropped without a result, and the flow waits for the other earbud's reply.
     */
    @Override
    public void onListData(byte role, boolean statusOk, List<KeyMapEntry> entries) {
        logger.d(logTag2, "function = notifyGetKeyMap");
        if (LorvevelSDK.runningFlow == null) {
            logger.d(logTag2, "error = mRunningFlow is null");
            return;
        }
        if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
            // The agent's reply counts only when there is no partner. With a partner, only the
            // partner's reply counts. Any other role value never counts.
            boolean hasGesture = role == AgentPartnerEnum.AGENT.getId() ? !partnerExisting
                    : role == AgentPartnerEnum.PARTNER.getId();
            if (hasGesture && !statusOk) {
                String errorMsg = "GetGestureInfo has wrong status: " + statusOk;
                logger.d(logTag2, "error = notifyGetGestureInfo: " + errorMsg);
                sendFailResult(LorvevelSDK.runningFlow, errorMsg);
                return;
            }
            // The GESTURE value 0xFF returns all entries, 0xFE returns even gesture ids, 0xFD
            // returns odd ids, and any other value returns one matching id. Example: stored ids
            // {1,2,4} give {2,4} for 0xFE and {1} for 0xFD.
            int gesture = (int) LorvevelSDK.runningFlow.getParams().get("GESTURE");
            List<KeyMapEntry> entriesTmp = new ArrayList<>();
            switch (gesture) {
                case 0xFF:
                    if (hasGesture) {
                        logger.d(logTag2, "state = GetGestureInfo: return all gesture info: " + describeGestures(PeerKeyRecord.entries));
                        LorvevelGestureMsg msg = new LorvevelGestureMsg(toGestureSettingsList(PeerKeyRecord.entries));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    }
                    break;
                case 0xFE: // Even gesture ids.
                    if (hasGesture) {
                        for (KeyMapEntry entry : PeerKeyRecord.entries) {
                            if ((entry.getGestureId() % 2) == 0) {
                                // Matching entries are copied into new KeyMapEntry objects, so the
                                // returned list does not share objects with PeerKeyRecord.entries.
                                KeyMapEntry entryTmp = new KeyMapEntry();
                                entryTmp.setGestureId(entry.getGestureId());
                                entryTmp.setActionId(entry.getActionId());
                                entriesTmp.add(entryTmp);
                            }
                        }
                        if (entriesTmp.size() > 0) {
                            logger.d(logTag2, "state = GetGestureInfo: total gesture info: " + describeGestures(PeerKeyRecord.entries));
                            logger.d(logTag2, "state = GetGestureInfo: returned gesture info: " + describeGestures(entriesTmp));
                            LorvevelGestureMsg msg = new LorvevelGestureMsg(toGestureSettingsList(entriesTmp));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                        } else {
                            logger.d(logTag2, "error = notifyGetGestureInfo: " + "It can't get corresponding gesture action id.");
                            sendFailResult(LorvevelSDK.runningFlow, "It can't get corresponding gesture action id.");
                        }
                    }
                    break;
                case 0xFD: // Odd gesture ids.
                    if (hasGesture) {
                        for (KeyMapEntry entry : PeerKeyRecord.entries) {
                            // Java's % keeps the sign, so a negative odd id gives -1 here and is
                            // not picked.
                            if ((entry.getGestureId() % 2) == 1) {
                                KeyMapEntry entryTmp = new KeyMapEntry();
                                entryTmp.setGestureId(entry.getGestureId());
                                entryTmp.setActionId(entry.getActionId());
                                entriesTmp.add(entryTmp);
                            }
                        }
                        if (entriesTmp.size() > 0) {
                            logger.d(logTag2, "state = GetGestureInfo: total gesture info: " + describeGestures(PeerKeyRecord.entries));
                            logger.d(logTag2, "state = GetGestureInfo: returned gesture info: " + describeGestures(entriesTmp));
                            LorvevelGestureMsg msg = new LorvevelGestureMsg(toGestureSettingsList(entriesTmp));
                            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                        } else {
                            logger.d(logTag2, "error = notifyGetGestureInfo: " + "It can't get corresponding gesture action id.");
                            sendFailResult(LorvevelSDK.runningFlow, "It can't get corresponding gesture action id.");
                        }
                    }
                    break;
                default:  // Single gesture
                    // Stops at the first entry with the requested id, so a duplicate id is never
                    // returned twice. If nothing matches, the flow ends with an error.
                    if (hasGesture) {
                        for (KeyMapEntry entry : PeerKeyRecord.entries) {
                            if (entry.getGestureId() == gesture) {
                                KeyMapEntry entryTmp = new KeyMapEntry();
                                entryTmp.setGestureId(entry.getGestureId());
                                entryTmp.setActionId(entry.getActionId());
                                entriesTmp.add(entryTmp);
                                logger.d(logTag2, "state = GetGestureInfo: total gesture info: " + describeGestures(PeerKeyRecord.entries));
                                logger.d(logTag2, "state = GetGestureInfo: returned gesture info: " + describeGestures(entriesTmp));
                                LorvevelGestureMsg msg = new LorvevelGestureMsg(toGestureSettingsList(entriesTmp));
                                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                                return;
                            }
                        }
                        logger.d(logTag2, "error = notifyGetGestureInfo: " + "It can't get corresponding gesture action id.");
                        sendFailResult(LorvevelSDK.runningFlow, "It can't get corresponding gesture action id.");
                    }
                    break;
            }
        }
    }

    public void doSetEnvironmentDetectionStatus(Flow flow) {
        logger.d(logTag2, "function = doSetEnvironmentDetectionStatus-begin");
        HashMap<String, Object> params = flow.getParams();
        // The cast to Integer throws a NullPointerException on unboxing if the key is missing.
        // Only 0 and 1 send a command.
        int status = (Integer) params.get(environmentDetectionStatusKey);
        if (status == 0) {
            ancControl.setEnvironmentDetection(false);
        } else if (status == 1) {
            ancControl.setEnvironmentDetection(true);
        }
        logger.d(logTag2, "function = doSetEnvironmentDetectionStatus-end");
    }

    public void doSetShareMode(Flow flow) {
        logger.d(logTag2, "function = doSetShareMode-begin");
        HashMap<String, Object> params = flow.getParams();
        // setShareMode stores a boxed Byte, so this cast unboxes it. Any other stored type would
        // throw ClassCastException.
        byte status = (byte) params.get("SHARE_MODE_ONOFF");
        mmi1568Control.setShareMode(status);
        logger.d(logTag2, "function = doSetShareMode-end");
    }

    /**
     * During an ear canal compensation GET flow, deviceType is the device's active filter code. It
     * is stored as a UI ordinal for onEarCanalCompensationStatus's on/off check, and nvId is not
     * used. At other times the base class handles the callback.
     */
    @Override
    public void onByteShort(byte deviceType, short nvId) {
        logger.d(logTag2, "notifyAncStatus");
        if (LorvevelSDK.runningFlow!=null&&LorvevelSDK.runningFlow.getFlowType()==LorvevelSDK.FLOW_ENUM.GET_EAR_CANAL_COMPENSATION_STATUS){
            earCanalCompensationInfo.setFilter(toFilterOrdinal(deviceType));

        }else {
            super.onByteShort(deviceType,nvId);
        }
    }

    public void doSetSidetoneStatus(Flow flow) {
        logger.d(logTag2, "function = doSetSidetoneStatus-begin");
        HashMap<String, Object> params = flow.getParams();
        LorvevelSidetoneInfo info = (LorvevelSidetoneInfo) params.get(sidetoneInfoKey);
        // State is sent before level, matching the order used when reading them back.
        mmi1568Control.setSidetoneState(info.isOn());
        mmi1568Control.setSidetoneLevel(info.getLevel());
        logger.d(logTag2, "function = doSetSidetoneStatus-end");
    }

    /**
     * Fails early when a needed partner is not paired, when either path is rejected, or when
     * checkFileStatus returns 1 or 2. The library version is only logged. Any other file status
     * lets the start command go out, and the result then comes through onAncUserTriggerSettings.
     */
    public void doStartAncUserTrigger(Flow flow) {
        logger.d(logTag2, "doStartAncUserTrigger-begin");
        HashMap<String, Object> params = flow.getParams();
        String inputPath = (String) params.get(ancUserTriggerInputPathKey);
        String outputPath = (String) params.get(ancUserTriggerOutputPathKey);
        if (getAncControl().needsPartner() && !LorvevelSDK.getInstance().paired) {
            String errorMsg = "ANC user trigger init fail, please check partner is connected.";
            logger.d(logTag2, "StartAncUserTrigger: " + errorMsg);
            sendFailResult(flow, errorMsg);
            return;
        }
        if (!AncUserTriggerLib.validatePaths(inputPath, outputPath)) {
            String errorMsg = "ANC user trigger init fail, " + AncUserTriggerLib.initErrorDetail;
            logger.d(logTag2, "StartAncUserTrigger: " + errorMsg);
            sendFailResult(flow, errorMsg);
            return;
        }
        int libVersion = AncUserTriggerLib.libVersion();
        logger.d(logTag2, "lib_version = " + libVersion);
        int status = AncUserTriggerLib.checkFileStatus();
        logger.d(logTag2, "check_file_status = " + status);
        if (status == 1) {
            sendFailResult(flow, "ANC user trigger init fail, parameters error in ut_para.txt file.");
            return;
        }
        if (status == 2) {
            sendFailResult(flow, "ANC user trigger init fail, version error in ut_para.txt file.");
            return;
        }
        ancControl.startAncUserTrigger(partnerExisting, agentIsRight);
        logger.d(logTag2, "doStartAncUserTrigger-end");
    }

    /**
     * Sends nothing to the device. stopAncUserTrigger issued the stop when the API was called, and
     * this only reports whether that call said the trigger was running.
     */
    public void doStopAncUserTrigger(Flow flow) {
        logger.d(logTag2, "doStopAncUserTrigger-begin");
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_STATUS);
        if (ancUserTriggerRunning) {
            msg.setMsgContent(Boolean.TRUE);
            updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        } else {
            sendFailResult(flow, "ANC user trigger isn't running.");
        }
        logger.d(logTag2, "doStopAncUserTrigger-end");
    }

    public void doUpdateAncUserTriggerCoef(Flow flow) {
        logger.d(logTag2, "doUpdateAncUserTriggerCoef-begin");
        HashMap<String, Object> params = flow.getParams();
        AncUserTriggerSettings settings = new AncUserTriggerSettings();
        // Unboxing the offsets throws a NullPointerException if updateAncUserTriggerCoef did not
        // put them in. The same four parameters are echoed back in onAncTurnOn's UPDATE branch.
        settings.setLeftAncOffset((int) params.get(leftUserUnawareThresholdKey));
        settings.setRightAncOffset((int) params.get(rightUserUnawareThresholdKey));
        settings.setLeftAncData((byte[]) params.get(leftUserTriggerCoefKey));
        settings.setRightAncData((byte[]) params.get(rightUserTriggerCoefKey));
        ancControl.updateAncUserTriggerCoef(partnerExisting, settings);
        logger.d(logTag2, "doUpdateAncUserTriggerCoef-end");
    }

    public AncController getAncControl() {
        return ancControl;
    }

    /**
     * Unsolicited environment-detection info is sent to every listener through updateGlobalResult,
     * with the same side ordering as onEnvironmentDetectionInfo. Other module ids are ignored.
     */
    @Override
    public void onModuleNotify(int id, Object param) {
        if (id == LorvevelNotifyModuleId.NOTIFY_ENVIRONMENT_DETECTION_INFO.getValue()) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
            EnvironmentDetectionData data = (EnvironmentDetectionData) param;
            msg.setMsgContent(agentIsRight ?
                    new LorvevelEnvironmentDetectionInfo(data.getDetectionStatus(), data.getAncGain(), data.getPassthruGain(), data.getPartnerValue(), data.getAgentValue())
                    : new LorvevelEnvironmentDetectionInfo(data.getDetectionStatus(), data.getAncGain(), data.getPassthruGain(), data.getAgentValue(), data.getPartnerValue()));
            updateGlobalResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
        }
    }

    public Mmi1568Controller getMmi1568Control() {
        return mmi1568Control;
    }

    @Override
    public void restoreAncUserTriggerCoef(@NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "restoreAncUserTriggerCoef-begin");
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.RESTORE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
        logger.d(logTag2, "restoreAncUserTriggerCoef-end");
    }

    @Override
    public void setAdvancedPassthroughStatus(int settings, @NonNull LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(advancedPassthroughStatusKey, settings);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_ADVANCED_PASSTHROUGH_STATUS, LorvevelMessageID.ADVANCED_PASSTHROUGH_STATUS, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setAutoPlayPauseStatus(boolean enableOrNot, @NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "function = setAutoPlayPauseStatus: enableOrNot: " + enableOrNot);
        HashMap<String, Object> params = new HashMap<>();
        params.put("AUTO_PAUSE_ONOFF", enableOrNot);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_AUTO_PLAY_PAUSE_STATUS, LorvevelMessageID.AUTO_PAUSE, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setAutoPowerOffStatus(int autoPowerOffInterval, @NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "function = setAutoPowerOffStatus: autoPowerOff: " + autoPowerOffInterval);
        HashMap<String, Object> params = new HashMap<>();
        params.put("AUTO_POWER_OFF_INTERVAL", autoPowerOffInterval);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_AUTO_POWER_OFF_STATUS, LorvevelMessageID.AUTO_POWER_OFF, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo settings, @NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "setEarCanalCompensationStatus-begin");
        HashMap<String, Object> params = new HashMap<>();
        params.put(earCanalCompensationStatusKey, settings);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_EAR_CANAL_COMPENSATION_STATUS, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
        logger.d(logTag2, "setEarCanalCompensationStatus-end");
    }

    @Override
    public void setEnvironmentDetectionStatus(int status, @NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "function = setEnvironmentDetectionStatus");
        HashMap<String, Object> params = new HashMap<>();
        params.put(environmentDetectionStatusKey, status);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_ENVIRONMENT_DETECTION_STATUS, LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setShareMode(byte status, @NonNull LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SHARE_MODE_ONOFF", status);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_SHARE_MODE, LorvevelMessageID.SHARE_MODE_STATE, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setSidetoneState(@NonNull LorvevelSidetoneInfo info, @NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "function = setSidetoneStatus: isOn: " + info.isOn() + "; level: " + info.getLevel());
        HashMap<String, Object> params = new HashMap<>();
        params.put(sidetoneInfoKey, info);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_SIDETONE_STATUS, LorvevelMessageID.SIDETONE_STATUS, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void setTouchStatus(int touchStatus, @NonNull LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(touchStatusKey, touchStatus);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.SET_TOUCH_STATUS, LorvevelMessageID.TOUCH_STATUS, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    @Override
    public void startAncUserTrigger(LorvevelAncUserTriggerSettings settings, @NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "startAncUserTrigger-begin");
        HashMap<String, Object> params = new HashMap<>();
        params.put(ancUserTriggerInputPathKey, settings.getInputPath());
        params.put(ancUserTriggerOutputPathKey, settings.getOutputPath());
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.START_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
        logger.d(logTag2, "startAncUserTrigger-end");
    }

    @Override
    public void stopAncUserTrigger(@NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "stopAncUserTrigger-begin");
        // The stop goes out right away, before the flow is queued. It goes through the SDK's
        // current device control, cast to this class, which throws ClassCastException if that
        // control is of another type. The returned flag is kept for doStopAncUserTrigger.
        AB1568DeviceControl deviceControl = (AB1568DeviceControl) LorvevelSDK.getInstance().getDeviceControl();
        ancUserTriggerRunning = deviceControl.getAncControl().stopAncUserTrigger();
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.STOP_ANC_USER_TRIGGER, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, listener);
        LorvevelSDK.getInstance().addFlow(flow);
        logger.d(logTag2, "stopAncUserTrigger-end");
    }

    @Override
    public void onTouchOnOff(byte status) {
        // Statuses 0x00 and 0x01 are the valid on/off answers and count as success; any other byte
        // fails, though the raw value is still sent.
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.TOUCH_STATUS);
        msg.setMsgContent((int)status);
        updateResult(status == 0x00 || status == 0x01 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
    }


    @Override
    public void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings settings, @NonNull LorvevelDeviceListener listener) {
        logger.d(logTag2, "updateAncUserTriggerCoef-begin");
        // Stores the offsets and coefficients under the keys that doUpdateAncUserTriggerCoef and
        // onAncTurnOn both read.
        HashMap<String, Object> params = new HashMap<>();
        params.put(leftUserUnawareThresholdKey, settings.getLeftAncOffset());
        params.put(rightUserUnawareThresholdKey, settings.getRightAncOffset());
        params.put(leftUserTriggerCoefKey, settings.getLeftAncData());
        params.put(rightUserTriggerCoefKey, settings.getRightAncData());
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.UPDATE_ANC_USER_TRIGGER_COEF, LorvevelMessageID.ANC_USER_TRIGGER_STATUS, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
        logger.d(logTag2, "updateAncUserTriggerCoef-end");
    }

    /**
     * Reply to a set request. With no running flow it is only logged. A non-zero status ends the
     * flow with an error that shows the status in hex, and 0x00 reports STATE_SET_SUCCESS.
     */
    @Override
    public void onShareModeStatus(byte status) {
        logger.d(logTag2, "function = notifySetShareModeStatus: " + ByteUtils.byteToHexString(status));
        if (LorvevelSDK.runningFlow == null) {
            logger.d(logTag2, "error = mRunningFlow is null");

        } else {
            if (status != 0x00) {
                sendFailResult(LorvevelSDK.runningFlow, "Failed to set share mode: status= " + ByteUtils.byteToHexString(status));
            } else {
                LorvevelShareModeInfo info = new LorvevelShareModeInfo(LorvevelShareModeInfo.ShareModeState.STATE_SET_SUCCESS);
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.SHARE_MODE_STATE);
                msg.setMsgContent(info);
                updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            }
        }
    }

    @Override
    public void onStringEvent(String content) {

    }

    @Override
    public void doGetTouchStatus(Flow flow) {
        logger.d(logTag2, "function = doGetTouchStatus-begin");
        mmi1568Control.getTouchStatus();
        logger.d(logTag2, "function = doGetTouchStatus-end");
    }
}
