/*
 * Drives an earbud or earbud pair through queued flows: ANC filter selection, gesture key-map
 * read, write and reset, device info, and a sealing-status check that plays a music file while it
 * runs. LorvevelSDK hands each running flow to handleCommand, which picks a do* method; that method
 * queues command stages on mmi158xController or mmiManager. Device replies come back through the
 * Mmi158xListener callbacks, which check the flow type in LorvevelSDK.runningFlow and finish it
 * through updateResult or reportFlowError. Gesture flows share the static lists
 * PeerKeyRecord.entries and pendingGestures, and partnerExisting decides whether the
 * agent's or the partner's reply completes a flow.
 */
package com.lorvevel.sdk;

import android.media.MediaPlayer;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.annotation.Nullable;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi158x.Mmi158xListener;
import com.lorvevel.libmmi158x.MmiManager;
import com.lorvevel.libmmi158x.model.GestureModelInfo;
import com.lorvevel.libmmi.model.PeerKeyRecord;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureMsg;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.DeviceRole;
import com.lorvevel.sdk.api.utils.DeviceType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import util.ByteUtils;

/**
 * Extends the shared controller with the AB158x command manager and receives that manager's
 * replies as its listener.
 */
public class Ab158xDeviceControl extends AB1568DeviceControl implements Mmi158xListener {
    /**
     * Key under which getSealingStatusWithMusic stores the music path in the flow parameters and
     * doGetSealingStatus reads it back; both sides must use this same key.
     */
    private final String sealingMusicPathKey = "SEALING_MUSIC_PATH";
    /**
     * Shared by the play and stop worker threads; null means no player is held.
     */
    MediaPlayer sealingMusicPlayer = null;
    /**
     * Guards sealingMusicPlayer and sealingMusicSession across the play and stop worker threads.
     */
    private final Object sealingMusicLock = new Object();
    /**
     * Raised by every play and stop request; a play thread starts only if no later request came.
     */
    private int sealingMusicSession = 0;
    /**
     * Command manager for gesture and device-info stages, built on the inherited agent, writer and
     * transport objects.
     */
    MmiManager mmi158xController;

    public Ab158xDeviceControl(Connector connector) {
        super(connector);
        // logTag2 has to be set before addListener, because it is the key this listener is registered
        // under.
        logTag2 = "AB158xDeviceControl";
        mmi158xController = new MmiManager(targetAddr, linkHost, linkParam);
        mmi158xController.addListener(logTag2, this);
        // With stop-on-fail enabled, a failing stage halts the queued stages instead of running
        // the rest.
        mmi158xController.setStopOnFail(true);
    }


    /**
     * Filter indices as the device numbers them; 8 has no constant, so currentAncFilterIndex
     * treats a stored 8 like any other unknown index.
     */
    private class AncFilterIndex {
        public final static int OFF = 0;
        public final static int ANC1 = 1;
        public final static int ANC2 = 2;
        public final static int ANC3 = 3;
        public final static int ANC4 = 4;
        public final static int HYBRID_PASS_THROUGH1 = 5;
        public final static int HYBRID_PASS_THROUGH2 = 6;
        public final static int HYBRID_PASS_THROUGH3 = 7;
        public final static int PASS_THROUGH1 = 9;
        public final static int PASS_THROUGH2 = 10;
        public final static int PASS_THROUGH3 = 11;
    }

    // play music for sealing status
    private void playSealingMusic(final String path) {
        final int session;
        synchronized (sealingMusicLock) {
            session = ++sealingMusicSession;
        }
        // Runs on a worker thread because MediaPlayer.prepare() blocks until the file is ready.
        new Thread(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void run() {
                synchronized (sealingMusicLock) {
                    try {
                        // A player that is still playing is stopped and released before a new one
                        // replaces it, so two sealing tunes don't overlap.
                        if (sealingMusicPlayer != null && sealingMusicPlayer.isPlaying()) {
                            sealingMusicPlayer.pause();
                            sealingMusicPlayer.stop();
                            sealingMusicPlayer.release();
                            sealingMusicPlayer = null;
                        }
                        if (session != sealingMusicSession) {
                            return;
                        }
                        sealingMusicPlayer = new MediaPlayer();
                        sealingMusicPlayer.setDataSource(path);
                        sealingMusicPlayer.prepare();
                        sealingMusicPlayer.start();
                    } catch (Exception e) {
                        logger2.e(e);
                        if (sealingMusicPlayer != null) {
                            sealingMusicPlayer.release();
                            sealingMusicPlayer = null;
                        }
                    }
                }
            }
        }).start();
    }

    // stop playing music once receiving sealing status
    private void stopSealingMusic() {
        synchronized (sealingMusicLock) {
            sealingMusicSession++;
        }
        // Stops on its own thread, so updateResult does not wait on MediaPlayer calls.
        new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void run() {
                synchronized (sealingMusicLock) {
                    try {
                        // Does nothing when no player is held, so calling it twice or with no music
                        // running is harmless.
                        if (sealingMusicPlayer != null) {
                            logger2.d(logTag2, "state = Music for sealing status is playing: " + sealingMusicPlayer.isPlaying());

                            sealingMusicPlayer.pause();
                            sealingMusicPlayer.stop();
                            sealingMusicPlayer.release();
                            sealingMusicPlayer = null;

                            logger2.d(logTag2, "state = stop music for sealing status");
                        }
                    } catch (Exception e) {
                        logger2.e(e);
                    }
                }

            }
        }).start();
    }

    /**
     * Turns a UI filter position into a device filter index and records the new state in
     * ancSettings. Only the gain of the chosen family changes: for HybridPassThrough2 with
     * gainRatio 0.5, passthruGain becomes 0.5, ancGain keeps its stored value, and 6 is returned
     * and stored. A modeIndex outside the enum range throws ArrayIndexOutOfBoundsException on the
     * values() lookup.
     */
    @Override
    protected int applyAncFilter(int modeIndex, double gainRatio) {
        LorvevelAncSettings.UI_ANC_FILTER type = LorvevelAncSettings.UI_ANC_FILTER.values()[modeIndex];
        double ancGain = ancSettings.getAncGain();
        double passthruGain = ancSettings.getPassthruGain();
        int filterIndex = 0;
        switch (type) {
            // OFF keeps both stored gains and leaves filterIndex at 0.
            case OFF:
                break;
            case ANC1:
                ancGain = gainRatio;
                filterIndex = AncFilterIndex.ANC1;
                break;
            case ANC2:
                ancGain = gainRatio;
                filterIndex = AncFilterIndex.ANC2;
                break;
            case ANC3:
                ancGain = gainRatio;
                filterIndex = AncFilterIndex.ANC3;
                break;
            case ANC4:
                ancGain = gainRatio;
                filterIndex = AncFilterIndex.ANC4;
                break;
            case HybridPassThrough1:
                passthruGain = gainRatio;
                filterIndex = AncFilterIndex.HYBRID_PASS_THROUGH1;
                break;
            case HybridPassThrough2:
                passthruGain = gainRatio;
                filterIndex = AncFilterIndex.HYBRID_PASS_THROUGH2;
                break;
            case HybridPassThrough3:
                passthruGain = gainRatio;
                filterIndex = AncFilterIndex.HYBRID_PASS_THROUGH3;
                break;
            case PassThrough1:
                passthruGain = gainRatio;
                filterIndex = AncFilterIndex.PASS_THROUGH1;
                break;
            case PassThrough2:
                passthruGain = gainRatio;
                filterIndex = AncFilterIndex.PASS_THROUGH2;
                break;
            case PassThrough3:
                passthruGain = gainRatio;
                filterIndex = AncFilterIndex.PASS_THROUGH3;
                break;
        }
        ancSettings.setAncGain(ancGain);
        ancSettings.setPassthruGain(passthruGain);
        ancSettings.setAncPassthruFilter(filterIndex);

        // The raw gain and UI position are stored as given, whichever family was chosen.
        ancSettings.setGain(gainRatio);
        ancSettings.setFilter(modeIndex);

        return filterIndex;
    }

    /**
     * Reverse of applyAncFilter: reads the stored device index and returns the matching UI enum
     * ordinal, so a stored 6 gives the ordinal of HybridPassThrough2.
     */
    @Override
    protected int currentAncFilterIndex() {
        int filterIdx = ancSettings.getAncPassthruFilter();
        LorvevelAncSettings.UI_ANC_FILTER ancFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF;
        switch (filterIdx) {
            case AncFilterIndex.OFF:
                ancFilter = LorvevelAncSettings.UI_ANC_FILTER.OFF;
                break;
            case AncFilterIndex.ANC1:
                ancFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC1;
                break;
            case AncFilterIndex.ANC2:
                ancFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC2;
                break;
            case AncFilterIndex.ANC3:
                ancFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC3;
                break;
            case AncFilterIndex.ANC4:
                ancFilter = LorvevelAncSettings.UI_ANC_FILTER.ANC4;
                break;
            case AncFilterIndex.HYBRID_PASS_THROUGH1:
                ancFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough1;
                break;
            case AncFilterIndex.HYBRID_PASS_THROUGH2:
                ancFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough2;
                break;
            case AncFilterIndex.HYBRID_PASS_THROUGH3:
                ancFilter = LorvevelAncSettings.UI_ANC_FILTER.HybridPassThrough3;
                break;
            case AncFilterIndex.PASS_THROUGH1:
                ancFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough1;
                break;
            case AncFilterIndex.PASS_THROUGH2:
                ancFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough2;
                break;
            case AncFilterIndex.PASS_THROUGH3:
                ancFilter = LorvevelAncSettings.UI_ANC_FILTER.PassThrough3;
                break;
            // Unlisted indices, such as 8 or any negative value, return 0 without going through
            // the enum.
            default:
                return 0;
        }
        return ancFilter.ordinal();
    }

    /**
     * updateResult is the main handler of all status update from device.
     * It is also the start point to next tasks.
     *
     * @param statusCode LorvevelStatusCode status code.
     * @param msg        Msg from device.
     */
    @Override
    public void updateResult(LorvevelStatusCode statusCode, LorvevelBaseMsg msg) {
        logger2.d(logTag2, "function = updateResult");
        try {
            // Tries the lock at once, and if another thread holds it, waits up to 3000 ms before
            // giving up on dispatch.
            if (LorvevelSDK.flowLock.tryLock() || LorvevelSDK.flowLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                if (LorvevelSDK.runningFlow != null) {
                    dispatchResultAsync(LorvevelSDK.runningFlow, statusCode, msg);
                    // The result of a sealing-with-music flow ends the tune, whether it is a
                    // success or a failure.
                    if (LorvevelSDK.runningFlow.getFlowType() != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC) {
                        stopSealingMusic();
                    }
                }
            }
        } catch (Exception e) {
            logger2.e(e);
        } finally {
            if (LorvevelSDK.flowLock.isHeldByCurrentThread()) LorvevelSDK.flowLock.unlock();
        }
        // Runs after the lock section, so the next queued flow starts even when dispatch was
        // skipped or threw.
        LorvevelSDK.getInstance().runNextFlow();
    }

    /**
     * notifySetKeyMap
     *
     * @param role   agent or partner id.
     * @param status set key map status.
     */
    @Override
    public void onFlagChanged(byte role, boolean status) {
        logger2.d(logTag2, "function = notifySetKeyMap");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
    }

    /**
     * Returns whether the flow type was handled; types not listed here go to the base controller,
     * and its result is passed through.
     */
    @Override
    protected boolean handleCommand(Flow flowObj) {
        logger2.d(logTag2, "function = execFlow");
        boolean isHandled = true;
        switch (flowObj.getFlowType()) {
            case GET_DEVICE_INFO:
                doGetDeviceInfo(flowObj);
                break;
            case GET_GESTURE_STATUS:
                doGetGestureStatus(flowObj);
                break;
            case SET_GESTURE_STATUS:
                doSetGestureStatus(flowObj);
                break;
            case RESET_GESTURE_STATUS:
                doResetGestureStatus(flowObj);
                break;
            case GET_SEALING_STATUS_WITH_MUSIC:
                doGetSealingStatus(flowObj);
                break;
            default:
                isHandled = super.handleCommand(flowObj);
                break;
        }
        return isHandled;
    }

    /**
     * notifyGetKeyMap
     *
     * @param role    agent or partner id.
     * @param isValid isKeyMapRespValid
     * @param mapList KeyMap content list.
     */
    @Override
    public void onListData(byte role, boolean isValid, List<keymap.KeyMapEntry> mapList) {
        logger2.d(logTag2, "function = notifyGetKeyMap");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.GET_GESTURE_STATUS) {
            boolean needCheck = false;
            if (role == AgentPartnerEnum.AGENT.getId()) {
                needCheck = !partnerExisting;
            } else if (role == AgentPartnerEnum.PARTNER.getId()) {
                needCheck = true;
            }

            // An invalid reply fails the flow only when it is the reply that counts.
            if (needCheck && !isValid) {
                String errorInfo = "GetGestureInfo has wrong status: " + isValid;
                logger2.d(logTag2, "error = notifyGetGestureInfo: " + errorInfo);
                sendFailResult(LorvevelSDK.runningFlow, errorInfo);
                return;
            }

            int gestureValue = (Integer) LorvevelSDK.runningFlow.getParams().get("GESTURE");
            List<keymap.KeyMapEntry> targetList = new ArrayList<>();
            // With 255 the whole cached list is returned, even when it is empty.
            if (gestureValue == 255) {
                if (needCheck) {
                    logger2.d(logTag2, "state = GetGestureInfo: return all gesture info: " + describeGestures(PeerKeyRecord.entries));
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(toGestureSettingsList(PeerKeyRecord.entries));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                }
            } else if (gestureValue == 254 || gestureValue == 253) {
                if (!needCheck) {
                    return;
                }

                // 253 picks odd gesture ids and 254 picks even ones: with ids 1, 2, 3 and 4, 253
                // returns 1 and 3, and 254 returns 2 and 4.
                boolean agent = gestureValue != 254;
                for (keymap.KeyMapEntry keyMapEntry : PeerKeyRecord.entries) {
                    if(keyMapEntry.getGestureId() % 2 == (agent ? 1 : 0)) {
                        // Copies the id and action into a new entry, so the message is not built
                        // from the cached list objects.
                        keymap.KeyMapEntry entry = new keymap.KeyMapEntry();
                        entry.setGestureId(keyMapEntry.getGestureId());
                        entry.setActionId(keyMapEntry.getActionId());
                        targetList.add(entry);
                    }
                }

                // An empty parity selection is reported as an error, not returned as an empty
                // success.
                if (targetList.size() > 0) {
                    logger2.d(logTag2, "state = GetGestureInfo: total gesture info: " + describeGestures(PeerKeyRecord.entries));
                    logger2.d(logTag2, "state = GetGestureInfo: returned gesture info: " + describeGestures(targetList));
                    LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(toGestureSettingsList(targetList));
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                } else {
                    logger2.d(logTag2, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                    sendFailResult(LorvevelSDK.runningFlow, "It can't get corresponding gesture action id.");
                }

            } else {
                if (!needCheck) {
                    return;
                }

                // Only the first entry with the requested id is returned; if none matches, the
                // flow fails after the loop.
                for (keymap.KeyMapEntry keyMapEntry : PeerKeyRecord.entries) {
                    if (keyMapEntry.getGestureId() == gestureValue) {
                        keymap.KeyMapEntry entry = new keymap.KeyMapEntry();
                        entry.setGestureId(keyMapEntry.getGestureId());
                        entry.setActionId(keyMapEntry.getActionId());
                        targetList.add(entry);
                        logger2.d(logTag2, "state = GetGestureInfo: total gesture info: " + describeGestures(PeerKeyRecord.entries));
                        logger2.d(logTag2, "state = GetGestureInfo: returned gesture info: " + describeGestures(targetList));

                        LorvevelGestureMsg gestureMsg = new LorvevelGestureMsg(toGestureSettingsList(targetList));
                        updateResult(LorvevelStatusCode.STATUS_SUCCESS, gestureMsg);
                        return;
                    }
                }

                logger2.d(logTag2, "error = notifyGetGestureInfo: It can't get corresponding gesture action id.");
                sendFailResult(LorvevelSDK.runningFlow, "It can't get corresponding gesture action id.");
            }
        }
    }

    /**
     * notifyReloadNv
     *
     * @param role   agent or partner id.
     * @param status reload status.
     */
    @Override
    public void onEnabled(byte role, boolean status) {
        logger2.d(logTag2, "function = notifyReloadNv");
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
        boolean needCheck = false;
        LorvevelBaseMsg msg = null;
        if (LorvevelSDK.runningFlow != null && (LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.SET_GESTURE_STATUS ||
                LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.RESET_GESTURE_STATUS)) {
            logger2.d(logTag2, "function = notifyReloadNv: SetGestureInfo status: " + status + "; role: " + ByteUtils.byteToString(role));
            if (role == AgentPartnerEnum.AGENT.getId()) {
                needCheck = !partnerExisting;
            } else if (role == AgentPartnerEnum.PARTNER.getId()) {
                needCheck = true;
            }
            if (!needCheck) {
                return;
            }

            if (status) {//true is Success, false is fail
                // On success the written list becomes the cached one; after this both fields refer
                // to the same list object.
                PeerKeyRecord.entries = PeerKeyRecord.peerKeyMap;
                msg = new LorvevelGestureMsg(toGestureSettingsList(PeerKeyRecord.peerKeyMap));
            } else {
                String errorInfo = "SetGestureInfo has wrong status:" + status;
                logger2.d(logTag2, "error = notifySetGestureInfo: " + errorInfo);
                sendFailResult(LorvevelSDK.runningFlow, errorInfo);
                return;
            }
        } else if (LorvevelSDK.runningFlow != null && LorvevelSDK.runningFlow.getFlowType() == LorvevelSDK.FLOW_ENUM.SET_MULTI_AI_STATUS) {
            // The partner's success only sets a flag, and the agent's later reply finishes the
            // flow.
            if (role == AgentPartnerEnum.PARTNER.getId() && status) {
                multiAiPending = true;
                return;
            } else if (role == AgentPartnerEnum.AGENT.getId() && status) {
                // Without a partner, the agent's success alone is enough; with a partner, it
                // counts only after the partner flag is set.
                if (!partnerExisting || multiAiPending) {
                    LorvevelMessageID messageID = LorvevelMessageID.MULTI_AI_STATUS;
                    msg = new LorvevelBaseMsg();
                    msg.setMessageId(messageID);
                    msg.setMsgContent(multiAiIndex);
                    updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
                    return;
                }
            }
            logger2.d(logTag2, "error = notifyReloadNv: Set AI setting then reload Nv failed.");
            sendFailResult(LorvevelSDK.runningFlow, "Set AI setting then reload Nv failed.");
            return;
        } else {
            return;
        }
        // Reached only by the gesture set or reset success path, with msg holding the new gesture
        // list.
        updateResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public void onPartnerDetail(byte role, String version, String detail) {
        logger2.d(logTag2, "function = notifyFwInfo: role: " + role);
        super.onPartnerDetail(role, version, detail);
    }

    /**
     * notifyFwVersion
     *
     * @param role    agent or partner id.
     * @param version Version string of the earbud
     */
    @Override
    public void onPartnerName(byte role, String version) {

        logger2.d(logTag2, "function = notifyFwVersion: role: " + role + "; version: " + version);
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }
        if (role == AgentPartnerEnum.AGENT.getId()) {
            agentDevice.setFirmwareVer(version);
            if (!partnerExisting) {
                mmi158xController.queuePartnerStages(AgentPartnerEnum.AGENT);
            }
        } else {
            partnerDevice.setFirmwareVer(version);
            if (partnerExisting) {
                mmi158xController.queuePartnerStages(AgentPartnerEnum.AGENT);
                mmi158xController.queuePartnerStages(AgentPartnerEnum.PARTNER);
            }
        }
    }

    @Override
    public void notifyGestureModelInfo(byte role, GestureModelInfo model) {

    }

    /**
     * notifyAgentIsRight
     *
     * @param isRight whether the agent is the right earbud.
     */
    @Override
    public void onFlagReport(boolean isRight) {
        logger2.d(logTag2, "function = notifyAgentIsRight: " + isRight);
        agentIsRight = isRight;
        mmi158xController.setDebugEnabled(agentIsRight);
        LorvevelSDK.getInstance().isAgentRight = isRight;
        if (LorvevelSDK.runningFlow == null) {
            logger2.d(logTag2, "state = mRunningFlow is null");
            return;
        }

        // Channels are assigned only while a flow runs; the partner always gets the opposite side
        // to the agent.
        if (isRight) {
            agentDevice.setChannel(AudioChannel.STEREO_RIGHT);
            partnerDevice.setChannel(AudioChannel.STEREO_LEFT);
        } else {
            agentDevice.setChannel(AudioChannel.STEREO_LEFT);
            partnerDevice.setChannel(AudioChannel.STEREO_RIGHT);
        }
    }

    /**
     * Queues the device info stages for the agent and, if present, the partner.
     *
     * @param flowObj current flow object.
     */
    @Override
    public void doGetDeviceInfo(Flow flowObj) {
        logger2.d(logTag2, "function = doGetDeviceInfo-begin");
        // Queues the device-info stages: setup and id for the agent, and also for the partner when
        // one exists.
        mmiManager.queueStageAgain();
        mmiManager.queueDeviceSetup(AgentPartnerEnum.AGENT);
        agentDevice.setDeviceMAC(agentDevice.getTargetAddr());
        mmiManager.queueAgentPartnerId(AgentPartnerEnum.AGENT);

        // In a pair the agent is TWS master and connectable and the partner is TWS slave and not
        // connectable; a lone agent is plain master.
        if (partnerExisting) {
            mmiManager.queueDeviceSetup(AgentPartnerEnum.PARTNER);
            mmiManager.queueAgentPartnerId(AgentPartnerEnum.PARTNER);
            agentDevice.setRole(DeviceRole.TWS_MASTER);
            agentDevice.setConnectable(true);

            partnerDevice.setDeviceMAC(agentDevice.getTargetAddr());
            partnerDevice.setRole(DeviceRole.TWS_SLAVE);
            partnerDevice.setConnectable(false);
        } else {
            agentDevice.setRole(DeviceRole.MASTER);
            agentDevice.setConnectable(true);
        }
        logger2.d(logTag2, "function = doGetDeviceInfo-end");
    }

    /**
     * Clears the cached gesture info and queues the stages that read it again.
     *
     * @param flowObj current flow object.
     */
    @Override
    public void doGetGestureStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doGetGestureStatus-begin");
        // Clears the cache first, so the reply handling in onListData sees only the gestures read
        // by this flow.
        PeerKeyRecord.entries.clear();
        logger2.d(logTag2, "variable = partnerExisting: " + partnerExisting);
        // Queues the read stages; the reply arrives in onListData.
        mmi158xController.queueTestStages(true, partnerExisting);
        logger2.d(logTag2, "function = doGetGestureStatus-end");
    }

    /**
     * Combines the requested gestures with the current ones and queues the setup stages.
     *
     * @param flowObj current flow object.
     */
    @Override
    public void doSetGestureStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doSetGestureStatus-begin");
        // GESTURELIST must hold the requested settings; the gestures to write are built from it in
        // pendingGestures.
        List<LorvevelGestureSettings> uiList = (List<LorvevelGestureSettings>) flowObj.getParams().get("GESTURELIST");
        logger2.d(logTag2, "variable = From API: gesture info: " + describeGestures(toGestureInfoList(uiList)));
        logger2.d(logTag2, "variable = Got Before: gesture info: " + describeGestures(PeerKeyRecord.entries));
        PeerKeyRecord.peerKeyMap = toGestureInfoList(uiList);

        // Without a partner, isGestureSetValid must accept the requested set; if not, the flow
        // fails before anything is sent.
        if (!partnerExisting) {
            if (!isGestureSetValid(PeerKeyRecord.peerKeyMap)) {
                logger2.d(logTag2, "error = SetGestureStatus: SetGestureInfo to partner; but partner does not exist.");
                sendCancelResult(flowObj, "SetGestureInfo to partner; but partner does not exist.");
                return;
            }
        }

        // Adds every cached gesture whose id was not requested, so the write covers the full key
        // map. With current {1:a, 2:b} and request {2:c}, pending ends up as {2:c, 1:a}.
        for (int i = 0; i < PeerKeyRecord.entries.size(); i++) {
            boolean isVisible = true;
            for (int j = 0; j < uiList.size(); j++) {
                if (uiList.get(j).getGestureId() == PeerKeyRecord.entries.get(i).getGestureId()) {
                    isVisible = false;
                    break;
                }
            }
            if (isVisible) {
                PeerKeyRecord.peerKeyMap.add(PeerKeyRecord.entries.get(i));
            }
        }
        logger2.d(logTag2, "variable = To set after Combined: gesture info: " + describeGestures(PeerKeyRecord.peerKeyMap));
        logger2.d(logTag2, "variable = partnerExisting: " + partnerExisting);
        // Queues the write stages; onEnabled moves pending into current on success.
        mmi158xController.queueSetupStages(true, partnerExisting);
        logger2.d(logTag2, "function = doSetGestureStatus-end");
    }

    /**
     * Builds the gesture list left after the reset and queues the setup stages.
     *
     * @param flowObj current flow object.
     */
    @Override
    public void doResetGestureStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doResetGestureStatus-begin");
        // RESET_GESTURE must be present: 255 clears everything, and 253 or 254 removes one parity
        // group from the current gestures.
        int gestureValue = (int) flowObj.getParams().get("RESET_GESTURE");
        if (gestureValue == 255) {
            PeerKeyRecord.peerKeyMap.clear();
        } else {
            logger2.d(logTag2, "variable = agentIsRight: " + agentIsRight);
            // Without a partner, 253 with a right agent or 254 with a left agent is treated as a
            // request for the missing partner and fails before sending.
            if ((!partnerExisting && agentIsRight && gestureValue == 253) || (!partnerExisting && !agentIsRight && gestureValue == 254)) {
                logger2.d(logTag2, "error = flowObj: ResetGestureInfo to partner; but partner does not exist.");
                sendCancelResult(flowObj, "ResetGestureInfo to partner; but partner does not exist.");
                return;
            }

            boolean agent = gestureValue != 254;
            logger2.d(logTag2, "variable = Reset gesture ID: " + gestureValue);
            logger2.d(logTag2, "variable = Got Before: gesture info: " + describeGestures(PeerKeyRecord.entries));

            List<keymap.KeyMapEntry> targetList = new ArrayList<>();
            for (int i = 0; i < PeerKeyRecord.entries.size(); i++) {
                // Keeps the gestures of the other parity: with ids 1 to 4, 253 keeps 2 and 4, and
                // 254 keeps 1 and 3.
                if (PeerKeyRecord.entries.get(i).getGestureId()%2 != (agent ? 1 : 0)) {
                    targetList.add(PeerKeyRecord.entries.get(i));
                }
            }

            PeerKeyRecord.peerKeyMap = targetList;
        }
        logger2.d(logTag2, "variable = To set after Combined: gesture info: " + describeGestures(PeerKeyRecord.peerKeyMap));
        logger2.d(logTag2, "variable = partnerExisting: " + partnerExisting);
        mmi158xController.queueSetupStages(true, partnerExisting);
        logger2.d(logTag2, "function = doResetGestureStatus-end");
    }

    @Override
    public void getSealingStatusWithMusic(String musicFilePath, @Nullable LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(sealingMusicPathKey, musicFilePath);
        Flow flow = new Flow(LorvevelSDK.FLOW_ENUM.GET_SEALING_STATUS_WITH_MUSIC,
                LorvevelMessageID.SEALING_STATUS, params, listener);
        LorvevelSDK.getInstance().addFlow(flow);
    }

    /**
     * Starts a sealing check: it needs a pair, a non-headset device type and an existing music
     * file, and otherwise fails the flow before anything is sent. Playback starts on another
     * thread, then the stage is queued; updateResult stops the music when this flow's result
     * arrives.
     */
    public void doGetSealingStatus(Flow flowObj) {
        logger2.d(logTag2, "function = doGetSealingStatus-begin");
        if (!partnerExisting) {
            logger2.d(logTag2,  "error = doGetSealingStatusWithMusic: " +
                    "Please check both of earbuds exist.");
            sendCancelResult(flowObj, "Please check both of earbuds exist.");
            return;
        }
        if (LorvevelSDK.getInstance().getDeviceType() == DeviceType.HEADSET) {
            logger2.d(logTag2, "error = doGetSealingStatusWithMusic: " +
                    "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            sendCancelResult(flowObj, "Headset doesn't support getSealingStatusWithMusic. Please use Earbuds instead.");
            return;
        }
        String musicFilePath = (String) flowObj.getParams().get(sealingMusicPathKey);
        // A missing path parameter makes the File constructor throw NullPointerException instead
        // of reporting a flow error.
        File musicFile = new File(musicFilePath);
        if (!musicFile.exists()) {
            String errorMsg = "Music file is not found: " + musicFilePath;
            logger2.d(logTag2,  "error = doGetSealingStatusWithMusic: " + errorMsg);
            sendCancelResult(flowObj, errorMsg);
            return;
        }

        playSealingMusic((String) flowObj.getParams().get(sealingMusicPathKey));
        logger2.d(logTag2, "state = start music for sealing status: " + musicFilePath);

        // Queued on mmiManager, while the gesture stages use mmi158xController.
        mmiManager.queueFlagStage2(true);
        logger2.d(logTag2, "function = doGetSealingStatus-end");
    }

    /**
     * Gives callers the same manager instance that this controller is registered with as a
     * listener.
     */
    public MmiManager getMmi158xController() {
        return mmi158xController;
    }

}
