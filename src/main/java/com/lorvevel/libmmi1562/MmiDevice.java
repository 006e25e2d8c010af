/*
 * Runs a one-at-a-time command pipeline to a device over an AbstractHost. The queue methods append
 * Stage objects to mStageQueue and start the head stage when none is in flight.
 * mHostPacketListener first routes unsolicited notifications (share mode, module status or data,
 * partner list) to DeviceModeState. It then hands a matching response to the current stage and
 * moves on to the next stage. A response timer armed by startRspTimer lets RspTimeoutTask retry,
 * abort or drop a stage, and the mStageQueue monitor guards mCurrentStage across caller, host and
 * timer threads.
 */
package com.lorvevel.libmmi1562;

import androidx.annotation.NonNull;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostListener;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1562.stage.BaseStage;
import com.lorvevel.libmmi1562.stage.ByteParamStage;
import com.lorvevel.libmmi1562.stage.ChannelInfoRelayStage;
import com.lorvevel.libmmi1562.stage.ChannelInfoStage;
import com.lorvevel.libmmi1562.stage.FindMeStage;
import com.lorvevel.libmmi1562.stage.GetA2dpInfoStage;
import com.lorvevel.libmmi1562.stage.GetAncStatusStage;
import com.lorvevel.libmmi1562.stage.GetAntennaInfoRelayStage;
import com.lorvevel.libmmi1562.stage.GetAntennaInfoStage;
import com.lorvevel.libmmi1562.stage.GetAudioChannelStage;
import com.lorvevel.libmmi1562.stage.GetBatteryRelayStage;
import com.lorvevel.libmmi1562.stage.GetBatteryStage;
import com.lorvevel.libmmi1562.stage.GetDefaultDeviceNameRelayStage;
import com.lorvevel.libmmi1562.stage.GetDefaultDeviceNameStage;
import com.lorvevel.libmmi1562.stage.GetDeviceNameRelayStage;
import com.lorvevel.libmmi1562.stage.GetDeviceNameStage;
import com.lorvevel.libmmi1562.stage.GetDeviceTypeStage;
import com.lorvevel.libmmi1562.stage.GetFwInfoRelayStage;
import com.lorvevel.libmmi1562.stage.GetFwInfoStage;
import com.lorvevel.libmmi1562.stage.GetFwVersionStage;
import com.lorvevel.libmmi1562.stage.GetGameModeStage;
import com.lorvevel.libmmi1562.stage.GetIrOnOffStage;
import com.lorvevel.libmmi1562.stage.GetKeyActionRelayStage;
import com.lorvevel.libmmi1562.stage.GetKeyActionStage;
import com.lorvevel.libmmi1562.stage.GetLinkHistoryStage;
import com.lorvevel.libmmi1562.stage.GetNvA2dpParamStage;
import com.lorvevel.libmmi1562.stage.GetNvA2dpSinkLatencyStage;
import com.lorvevel.libmmi1562.stage.GetNvA2dpSinkStage;
import com.lorvevel.libmmi1562.stage.GetOptionStage;
import com.lorvevel.libmmi1562.stage.GetPassThruGainStage;
import com.lorvevel.libmmi1562.stage.GetPairingModeStateStage;
import com.lorvevel.libmmi1562.stage.GetShareModeStage;
import com.lorvevel.libmmi1562.stage.PartnerListStage;
import com.lorvevel.libmmi1562.stage.RawPacketStage;
import com.lorvevel.libmmi1562.stage.ReadBlockStage;
import com.lorvevel.libmmi1562.stage.ReloadNvRelayStage;
import com.lorvevel.libmmi1562.stage.ReloadNvStage;
import com.lorvevel.libmmi1562.stage.ResetRelayStage;
import com.lorvevel.libmmi1562.stage.ResetStage;
import com.lorvevel.libmmi1562.stage.SetAncPassThruGainStage;
import com.lorvevel.libmmi1562.stage.SetBooleanStage;
import com.lorvevel.libmmi1562.stage.SetDeviceLinkStage;
import com.lorvevel.libmmi1562.stage.WriteNvStage;
import com.lorvevel.libmmi1562.stage.SetDeviceNameLengthStage;
import com.lorvevel.libmmi1562.stage.SetDeviceNameRelayBytesStage;
import com.lorvevel.libmmi1562.stage.SetDeviceNameRelayLengthStage;
import com.lorvevel.libmmi1562.stage.SetDeviceNameRelayStage;
import com.lorvevel.libmmi1562.stage.SetDeviceNameStage;
import com.lorvevel.libmmi1562.stage.SetGameModeStage;
import com.lorvevel.libmmi1562.stage.SetKeyActionToRamRelayStage;
import com.lorvevel.libmmi1562.stage.SetKeyActionToRamStage;
import com.lorvevel.libmmi1562.stage.SetOptionStage;
import com.lorvevel.libmmi1562.stage.SetPairingModeStateStage;
import com.lorvevel.libmmi1562.stage.SetShareModeStage;
import com.lorvevel.libmmi1562.stage.SetVaIndexRelayStage;
import com.lorvevel.libmmi1562.stage.SetVaIndexStage;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import mmi.MmiHandle;
import partner.PartnerEntry;
import util.ByteUtils;

public class MmiDevice implements MmiHandle {
    /**
     * Default response timeout of 2000 ms. setRspTimeoutMs can override it, but every stop or
     * timeout puts this value back, so an override lasts only until one of those happens.
     */
    public static int RSP_TIMEOUT_MS = 2000;
    private static final String TAG = "LorvevelMmiMgr";
    protected DeviceModeState mApi = DeviceModeState.getInstance();
    public String mName;
    public LorvevelLogger mLogger;
    public AbstractHost mHost;
    public LinkParam mDeviceModel;
    /**
     * Guards mRspTimer and mRspTimerTask, so that starting and cancelling from different threads
     * cannot leave two timers pending.
     */
    Object mTimerLock = new Object();
    /**
     * Set by queueStageList and told about stops and timeouts; it is kept after that list
     * finishes.
     */
    LorvevelMmiListener2 mListener = null;
    private int mRspTimeoutMs = RSP_TIMEOUT_MS;
    /**
     * When true, a failed stage with no retry left aborts the whole queue, even if the stage
     * itself does not ask to stop on failure.
     */
    private boolean mStopOnFail = false;
    /**
     * The stage awaiting a response; null means idle, which lets the next queue call start a
     * stage. Polling, packet handling and timeout handling read and change it under the
     * mStageQueue monitor; the queue calls first read it without, so a stage in flight never
     * keeps them waiting for a dispatch that is answering the flow which queues them.
     */
    private volatile BaseStage mCurrentStage;
    private Timer mRspTimer;
    private TimerTask mRspTimerTask;
    private PartnerEntry mPartner;
    /**
     * Besides holding pending stages, this object is the monitor that serializes access to
     * mCurrentStage.
     */
    protected Queue<BaseStage> mStageQueue = new ConcurrentLinkedQueue<>();
    /** What setCustomCallback added to the shared mApi, by id, for destroy to take out again. */
    private final Map<String, MmiCallback> mCustomCallbacks = new ConcurrentHashMap<>();


    /**
     * Both host listeners are registered under TAG, the same key destroy uses to remove them.
     */
    public MmiDevice(String name, AbstractHost host, LinkParam deviceModel) {
        mLogger = LorvevelLogger.getInstance();
        mName = name;
        mHost = host;
        mHost.addStateListener(TAG, mHostStateListener);
        mHost.addDataListener(TAG, mHostPacketListener);
        mDeviceModel = deviceModel;
    }

    /**
     * Consumes share-mode notifications: type 0x5D, race ID 0x1401, at least 9 bytes. A nonzero
     * byte 7 swallows the packet with no notification; otherwise byte 8 goes to DeviceModeState.
     * Returning true keeps the packet away from the current stage.
     */
    private boolean handleDeviceShareNotify(int raceId, byte[] packet, int type) {
        if (type != (byte) 0x5D) {
            return false;
        }
        if (raceId != (short) 0x1401) {
            return false;
        }
        if (packet.length < 9) {
            return false;
        }
        // share mode status
        mLogger.d(TAG, "isDeviceShareModeNotify");
        if (packet[7] != 0) { //fail
            return true;
        }
        byte status = packet[8];
        mApi.notifyShareModeStatus(status);
        return true;
    }

    /**
     * Matches two unsolicited forms. The first is exactly 10 bytes, type 0x5C or 0x5D, race ID
     * 0x0901, with byte 8 zero, and it reports status byte 9 for a module. The second is type
     * 0x5D, at least 9 bytes, race ID 0x2C86, and it reports module data. The module id is bytes 6
     * and 7, low byte first: byte 6 = 0x03 and byte 7 = 0x01 give 0x0103 = 259.
     */
    private boolean handleStatusNotify(int raceId, byte[] packet, int type) {
        if (packet.length == 10) {
            byte type2 = packet[1];
            if ((type2 == (byte) 0x5C || type2 == (byte) 0x5D) && raceId == (short) 0x0901 && packet[8] == 0) {
                mLogger.d(TAG, "Get notify for status update from device.");
                mLogger.d(TAG, "notify packet = " + ByteUtils.byteArrayToHexString(packet));
                final int id = ((packet[7] & 0xFF) << 8) + (packet[6] & 0xFF);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLogger.d(TAG, "notifyUpdateDeviceStatus: module id = " + id + ", status code = " + packet[9]);
                        mApi.notifyUpdateDeviceStatus(id, packet[9]);
                    }
                });
                thread.run();
                return true;
            }
        }
        // A packet that fails the 10-byte test falls through here and can still match the data
        // form.
        if (packet.length < 9) {
            return false;
        }
        if (packet[1] != (byte) 0x5D) {
            return false;
        }
        if (raceId != (short) 0x2C86) {
            return false;
        }
        mLogger.d(TAG, "Get notify for status update from device.");
        mLogger.d(TAG, "notify packet = " + ByteUtils.byteArrayToHexString(packet));

        final int id = ((packet[7] & 0xFF) << 8) + (packet[6] & 0xFF);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The data is everything after the 8-byte header, so a 9-byte packet yields one
                // data byte.
                byte[] data = Arrays.copyOfRange(packet, 8, packet.length);
                mLogger.d(TAG, "notifyUpdateDeviceData: module id = " + id);
                mLogger.d(TAG, "notifyUpdateDeviceData: data = " + ByteUtils.byteArrayToHexString(data));
                mApi.notifyUpdateDeviceData(id, data);
            }
        });
        thread.run();
        return true;
    }

    /**
     * Only reached when no stage is active. It reads (type, value) byte pairs from offset 6, and
     * the loop bound drops a trailing odd byte: a 10-byte packet gives pairs at 6 and 8, and an
     * 11-byte packet gives the same two. The first pair with type 5 becomes the partner; with
     * none, the partner is cleared and marked absent.
     */
    private void handlePartnerInfo(int raceId, byte[] packet, int type) {
        if (raceId != 0x0D00) {
            return;
        }
        List<PartnerEntry> list = new ArrayList<>();
        for (int i = 6; i < packet.length - 1; i = i + 2) {
            PartnerEntry entry = new PartnerEntry();
            entry.type = packet[i];
            entry.value = packet[i + 1];
            list.add(entry);
        }
        PartnerEntry free = null;
        for (PartnerEntry entry : list) {
            if (entry.type == 5) {
                free = entry;
                break;
            }
        }
        if (free == null) {
            mLogger.d(TAG, "partner not existing");
        }
        setPartner(free);
    }

    /**
     * Like the other queue methods, this appends the stage and starts it only when nothing is in
     * flight. Otherwise it runs after the earlier stages finish.
     */
    public void queueGetGameMode() {
        mStageQueue.offer(new GetGameModeStage(this));
        pollStageIfIdle();
    }

    public AbstractHost getHost() {
        return mHost;
    }

    /**
     * The agent stage is queued before the relay stage, so they run in that order.
     */
    public void queueGetKeyAction(boolean v, boolean ralayW) {
        if (v) {
            mStageQueue.offer(new GetKeyActionStage(this));
        }
        if (ralayW) {
            mStageQueue.offer(new GetKeyActionRelayStage(this));
        }
        startPollStageQueue();
    }

    public void queueGetLinkHistory() {
        mStageQueue.offer(new GetLinkHistoryStage(this));
        startPollStageQueue();
    }

    public LinkParam getDeviceModel() {
        return mDeviceModel;
    }

    public void queueGetShareMode() {
        mStageQueue.offer(new GetShareModeStage(this));
        startPollStageQueue();
    }

    public void queueGetPairingModeState() {
        mStageQueue.offer(new GetPairingModeStateStage(this));
        pollStageIfIdle();
    }

    public void queueGetVaIndex() {
        mStageQueue.offer(new ChannelInfoStage(this));
        startPollStageQueue();
    }

    public void queueGetChannelInfo(boolean RSP, boolean RELAY_RSP) {
        if (RSP) {
            mStageQueue.offer(new ChannelInfoStage(this));
        }
        if (RELAY_RSP) {
            mStageQueue.offer(new ChannelInfoRelayStage(this));
        }
        startPollStageQueue();
    }

    /**
     * Removes a callback that setCustomCallback added under the same id.
     */
    public void clearCustomStage(String id) {
        mApi.removeListener(id);
    }

    /**
     * Only empties the pending stages. The stage in flight keeps running and mCurrentStage is left
     * as it is.
     */
    public void clearStageQueue() {
        if (mStageQueue != null) {
            mStageQueue.clear();
        }
    }

    /**
     * Unlike most paired queue methods, this one queues the relay reset ahead of the local reset.
     */
    public void queueReset(boolean RSP, boolean RELAY_RSP) {
        if (RELAY_RSP) {
            mStageQueue.offer(new ResetRelayStage(this));
        }
        if (RSP) {
            mStageQueue.offer(new ResetStage(this));
        }
        pollStageIfIdle();
    }

    /**
     * Only enqueues; nothing runs until startPollStageQueue or pollStageIfIdle is called. With
     * a2dp, the partner list is fetched before the relay name length and bytes stages run.
     */
    public void queueStageNames(byte[] nameBytes, boolean a2dp) {
        mStageQueue.offer(new SetDeviceNameLengthStage(this, (short) nameBytes.length));
        mStageQueue.offer(new WriteNvStage(this, 0xe1E0, nameBytes, 3));
        if (a2dp) {
            mStageQueue.offer(new PartnerListStage(this));
            mStageQueue.offer(new SetDeviceNameRelayLengthStage(this, (short) nameBytes.length));
            mStageQueue.offer(new SetDeviceNameRelayBytesStage(this, 0xe1E0, nameBytes, 3));
        }
    }

    /**
     * Writes straight to the host and skips both the stage queue and the response timer.
     */
    public void sendRawPacket(byte[] packet) {
        mHost.sendData(packet);
    }

    public void queueRawStage(byte[] payload, byte type) {
        mStageQueue.offer(new RawPacketStage(this, payload, type));
        startPollStageQueue();
    }

    public void setDebugFlag(boolean debug) {
        mApi.setDebugFlag(debug);
    }

    public void queueStageAncGain(short gain) {
        mStageQueue.offer(new SetAncPassThruGainStage(this, gain));
        pollStageIfIdle();
    }

    public void queueStageBoolean(boolean value) {
        mStageQueue.offer(new SetBooleanStage(this, value));
        startPollStageQueue();
    }

    /**
     * Keeps the partner-present flag in DeviceModeState in step with the stored entry.
     */
    public void setPartner(PartnerEntry partner) {
        mPartner = partner;
        if (partner != null) {
            mApi.setPartnerExisting(true);
        } else {
            mApi.setPartnerExisting(false);
        }
    }

    /**
     * If building a stage throws, the stop is reported on a new thread under a fixed stage name. A
     * SetDeviceNameStage that was already offered stays in the queue.
     */
    public void queueSetDeviceName(String name, boolean partner) {
        try {
            mStageQueue.offer(new SetDeviceNameStage(this, name));
            if (partner) {
                mStageQueue.offer(new SetDeviceNameRelayStage(this, name));
            }
            startPollStageQueue();
        } catch (Exception e) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mApi.notifyStopped("MmiStageSetClassicDeviceName");
                }
            }).start();
        }
    }

    public void queueStageIntBytes(int id, byte[] payload) {
        mStageQueue.offer(new SetDeviceLinkStage(this, id, payload));
        startPollStageQueue();
    }

    public void queueSetGameMode(boolean on) {
        mStageQueue.offer(new SetGameModeStage(this, on));
        pollStageIfIdle();
    }

    public void queueSetKeyActionToRam(boolean RS, boolean RELAY_RS) {
        if (RS) {
            mStageQueue.offer(new SetKeyActionToRamStage(this));
        }
        if (RELAY_RS) {
            mStageQueue.offer(new SetKeyActionToRamRelayStage(this));
        }
        startPollStageQueue();
    }

    public void setStopOnFail(boolean stopOnFail) {
        mStopOnFail = stopOnFail;
    }

    public void queueSetPairingModeState(boolean pairingMode) {
        mStageQueue.offer(new SetPairingModeStateStage(this, pairingMode));
        startPollStageQueue();
    }

    public void setRspTimeoutMs(int ms) {
        mRspTimeoutMs = ms;
    }

    public void queueSetShareMode(boolean on) {
        mStageQueue.offer(new SetShareModeStage(this, on));
        startPollStageQueue();
    }

    /**
     * Queue order is relay VA index, local VA index, relay NV reload, then local NV reload. Both
     * reloads use the same id.
     */
    public void queueStageBytePair(byte value, boolean partner) {
        if (partner) {
            mStageQueue.offer(new SetVaIndexRelayStage(this, value));
        }
        mStageQueue.offer(new SetVaIndexStage(this, value));
        if (partner) {
            mStageQueue.offer(new ReloadNvRelayStage(this, (short) 0xF2EA));
        }
        mStageQueue.offer(new ReloadNvStage(this, (short) 0xF2EA));
        startPollStageQueue();
    }

    /**
     * An empty list returns early and leaves mListener unchanged. Offering the stages and starting
     * the first one happen under the queue monitor, so packet or timeout handling cannot advance
     * the queue partway through.
     */
    public void queueStageList(@NonNull LinkedList<BaseStage> stages, @NonNull LorvevelMmiListener2 l) {
        if (stages.isEmpty()) {
            mLogger.d(TAG, "stageList.isEmpty()");
            return;
        }
        synchronized (mStageQueue) {
            mListener = l;
            for (BaseStage st : stages) {
                mStageQueue.offer(st);
            }
            startPollStageQueue();
        }
    }

    /**
     * Cancels host work tagged LorvevelMMI and the response timer, detaches the listeners added in
     * the constructor and takes the callbacks added through setCustomCallback out of the shared
     * DeviceModeState: a stage still waiting for its answer then neither retries nor reports its
     * timeout to this device's control, which would end the flow of a later connection.
     */
    @Override
    public void destroy() {
        mLogger.d(TAG, "destroy()");
        cancelRspTimer();
        if (mHost != null) {
            mHost.cancelTask("LorvevelMMI");
            mHost.removeStateListener(TAG);
            mHost.removeDataListener(TAG);
        }
        mApi.removeListener(TAG);
        mCustomCallbacks.forEach(mApi::removeListener);
    }

    /**
     * Starts the head of the queue only when no stage is in flight. Otherwise the new stage waits
     * until the packet listener advances the queue. Apart from logging, it does the same as
     * pollStageIfIdle.
     */
    public synchronized void startPollStageQueue() {
        mLogger.d(TAG, "startPollStageQueue");
        if (mCurrentStage != null) {
            mLogger.d(TAG, "mCurrentStage != null");
            return;
        }
        synchronized (mStageQueue) {
            if (mCurrentStage == null) {
                mCurrentStage = mStageQueue.poll();
                // The packet listener may already have taken the queued stage and finished it.
                if (mCurrentStage != null) mCurrentStage.start();
            } else {
                mLogger.d(TAG, "mCurrentStage != null");
            }
        }
    }

    public synchronized void pollStageIfIdle() {
        if (mCurrentStage != null) {
            return;
        }
        synchronized (mStageQueue) {
            if (mCurrentStage == null) {
                mCurrentStage = mStageQueue.poll();
                if (mCurrentStage != null) mCurrentStage.start();
            }
        }
    }

    /**
     * Cancels any earlier timer first, so only the latest arming can fire. A new Timer is made
     * each time because a cancelled java.util.Timer cannot schedule again.
     */
    public void startRspTimer() {
        mLogger.d(TAG, "startRspTimer()");
        synchronized (mTimerLock) {
            cancelRspTimer();
            mRspTimer = new Timer();
            mRspTimerTask = new RspTimeoutTask();
            mRspTimer.schedule(mRspTimerTask, mRspTimeoutMs);
            mLogger.d(TAG, "Rsp Timer started with timeout(ms): " + mRspTimeoutMs);
        }
    }

    public void setCustomCallback(String id, MmiCallback cb) {
        mCustomCallbacks.put(id, cb);
        mApi.addListener(id, cb);
    }

    /**
     * Works when nothing is pending, and nulls both references so the next start begins fresh.
     */
    public void cancelRspTimer() {
        synchronized (mTimerLock) {
            if (mRspTimer != null) {
                mRspTimer.cancel();
                mRspTimer = null;
            }
            if (mRspTimerTask != null) {
                mRspTimerTask.cancel();
                mRspTimerTask = null;
            }
        }
    }

    public void queueGetAudioChannel() {
        mStageQueue.offer(new GetAudioChannelStage(this));
        startPollStageQueue();
    }

    public void queueGetOption() {
        mStageQueue.offer(new GetOptionStage(this));
        pollStageIfIdle();
    }

    public void queueByteParam(byte para) {
        mStageQueue.offer(new ByteParamStage(this, para));
        pollStageIfIdle();
    }

    public void queueGetPartnerList() {
        mStageQueue.offer(new PartnerListStage(this));
        pollStageIfIdle();
    }

    public void queueByteParam(byte role, byte v) {
        mStageQueue.offer(new ByteParamStage(this, role, v));
        pollStageIfIdle();
    }

    public void queueSetOption(boolean orgVp) {
        mStageQueue.offer(new SetOptionStage(this, orgVp));
        startPollStageQueue();
    }

    public void queueFindMe(byte flag, byte findMeOn, byte findMeRole) {
        mStageQueue.offer(new FindMeStage(this, flag, findMeOn, findMeRole));
        startPollStageQueue();
    }

    public void queueGetA2dpInfo() {
        mStageQueue.offer(new GetA2dpInfoStage(this));
        startPollStageQueue();
    }

    public void queueReadBlock() {
        mStageQueue.offer(new ReadBlockStage(this));
        startPollStageQueue();
    }

    public void queueGetAncStatus() {
        mStageQueue.offer(new GetAncStatusStage(this));
        pollStageIfIdle();
    }

    public void queueGetPassThruGain() {
        mStageQueue.offer(new GetPassThruGainStage(this));
        pollStageIfIdle();
    }

    public void queueGetAntennaInfo(boolean RSP, boolean RELAY_RSP) {
        if (RSP) {
            mStageQueue.offer(new GetAntennaInfoStage(this));
        }
        if (RELAY_RSP) {
            mStageQueue.offer(new GetAntennaInfoRelayStage(this));
        }
        pollStageIfIdle();
    }

    public void queueGetIrOnOff() {
        mStageQueue.offer(new GetIrOnOffStage(this));
        startPollStageQueue();
    }

    public PartnerEntry getPartner() {
        return mPartner;
    }

    /**
     * Any role byte other than the agent id queues the relay battery query.
     */
    public void queueGetBattery(byte role) {
        if (role == AgentPartnerEnum.AGENT.getId()) {
            mStageQueue.offer(new GetBatteryStage(this));
        } else {
            mStageQueue.offer(new GetBatteryRelayStage(this));
        }
        startPollStageQueue();
    }

    /**
     * A role other than PARTNER queries the agent, and a role other than AGENT queries the relay.
     * On each side the default name is read before the current name.
     */
    public void queueStageByRole(AgentPartnerEnum role) {
        if (role != AgentPartnerEnum.PARTNER) {
            mStageQueue.offer(new GetDefaultDeviceNameStage(this));
            mStageQueue.offer(new GetDeviceNameStage(this));
        }
        if (role != AgentPartnerEnum.AGENT) {
            mStageQueue.offer(new GetDefaultDeviceNameRelayStage(this));
            mStageQueue.offer(new GetDeviceNameRelayStage(this));

        }
        startPollStageQueue();
    }

    public void queueGetDeviceType() {
        mStageQueue.offer(new GetDeviceTypeStage(this));
        pollStageIfIdle();
    }

    /**
     * Three NV reads are queued to run back to back in this order.
     */
    public void queueGetNvA2dpParams() {
        mStageQueue.offer(new GetNvA2dpParamStage(this));
        mStageQueue.offer(new GetNvA2dpSinkStage(this));
        mStageQueue.offer(new GetNvA2dpSinkLatencyStage(this));
        startPollStageQueue();
    }

    public void queueGetFwInfo(AgentPartnerEnum roleFlag) {
        if (roleFlag != AgentPartnerEnum.PARTNER) {
            mStageQueue.offer(new GetFwInfoStage(this, roleFlag));
        }
        if (roleFlag != AgentPartnerEnum.AGENT) {
            mStageQueue.offer(new GetFwInfoRelayStage(this, roleFlag));
        }
        startPollStageQueue();
    }

    public void queueGetFwVersion(AgentPartnerEnum roleFlag) {
        mStageQueue.offer(new GetFwVersionStage(this, roleFlag));
        startPollStageQueue();
    }

    private HostListener mHostPacketListener = new HostListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            // A packet shorter than 6 bytes cannot hold the type (byte 1) and the race ID (bytes 4
            // and 5), so it is left to other listeners.
            if (packet == null || packet.length < 6) {
                return false;
            }
            // The queue monitor is held for the whole dispatch, so the timeout task and the queue
            // methods see a consistent mCurrentStage.
            synchronized (mStageQueue) {
                int raceId = ByteUtils.bytesToU16(packet[5], packet[4]);
                byte type = packet[1];
                // Notifications are checked first, so they are consumed even while a stage is
                // waiting for a response.
                if (handleDeviceShareNotify(raceId, packet, type)) {
                    return true;
                }
                if (handleStatusNotify(raceId, packet, type)) {
                    return true;
                }
                if (mCurrentStage == null) {
                    handlePartnerInfo(raceId, packet, type);
                    return false;
                }
                // A stage that is not waiting ignores traffic; returning false leaves the packet
                // to other data listeners.
                if (!mCurrentStage.isWaitingResp()) {
                    mLogger.d(TAG, "mIsWaitingResp == false");
                    return false;
                }
                if (mCurrentStage != null) {
                    if (mCurrentStage.isExpectedResp(raceId, type, packet)) {
                        // The timer is cancelled before handleResp, so a timeout cannot fire for a
                        // stage that already has its answer.
                        cancelRspTimer();
                        mCurrentStage.handleResp(raceId, packet, type);
                        if (mCurrentStage.isRespStatusSuccess()) {
                            mApi.notifyStageSuccess(mCurrentStage.getSimpleName());
                        } else if (mCurrentStage.doRetry()) {
                            return true;
                        } else if (mStopOnFail || mCurrentStage.isStopWhenFail()) {
                            mLogger.d(TAG, "stop when fail");
                            setRspTimeoutMs(RSP_TIMEOUT_MS);
                            String simpleName = mCurrentStage.getSimpleName();
                            mCurrentStage = null;
                            clearStageQueue();
                            mApi.notifyStopped(simpleName);
                            LorvevelMmiListener2 listener = mListener;
                            if (listener != null) {
                                listener.onStopped(simpleName);
                            }
                            mHost.cancelTask("LorvevelMMI");
                            return true;
                        }
                        // Reached after a success, or after a failure that neither retries nor
                        // stops, so a failed stage is simply passed over. When the queue is empty,
                        // host work is cancelled and the device becomes idle.
                        mCurrentStage = mStageQueue.poll();
                        if (mCurrentStage != null) {
                            mLogger.d(TAG, "mCurrentStage = " + mCurrentStage.getSimpleName());
                            mCurrentStage.start();
                        } else {
                            mLogger.d(TAG, "mCurrentStage == null");
                            mHost.cancelTask("LorvevelMMI");
                        }
                    } else {
                        // A packet that does not match returns false, so other data listeners can
                        // still handle it.
                        mLogger.d(TAG, "not the expected race ID or Type");
                        return false;
                    }
                }
                return true;
            }
        }

        @Override
        public void onHostScheduleTimeout(HostScheduler.ScheduleTask task) {
        }
    };

    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
            mLogger.d(TAG, "onHostConnected");
            // Each connection selects the H4 transport before calling init.
            mHost.setTransport(AbstractTransport.Type.H4);
            mHost.init();
        }


        @Override
        public void onHostDisconnected() {
            mLogger.d(TAG, "onHostDisconnected reopen flag: " + mHost.isConnectable());
            try {
                // Pending work is dropped on disconnect, so no stage keeps waiting on a lost link.
                // The host is reopened only when it reports itself connectable.
                cancelRspTimer();
                synchronized (mStageQueue) {
                    mStageQueue.clear();
                    mCurrentStage = null;
                }
            } catch (Exception e) {
                mLogger.e(e);
            }
            if (mHost.isConnectable()) {
                mHost.reopen();
            }
        }

        @Override
        public void onHostInitialized() {
            try {
                // Initialization also discards the queue, so stages queued before the host
                // finished initializing never run.
                mHost.setTransport(AbstractTransport.Type.H4);
                mStageQueue.clear();
                mCurrentStage = null;
            } catch (Exception e) {
                mLogger.e(e);
            }
        }

        @Override
        public void onHostWaitingConnectable() {
        }

        @Override
        public void onHostError(int i) {

        }
    };

    /**
     * Runs on the Timer thread once mRspTimeoutMs passes with no matching response.
     */
    class RspTimeoutTask extends TimerTask {
        @Override
        public void run() {
            mLogger.d(TAG, "RspTimeoutTask()");
            setRspTimeoutMs(RSP_TIMEOUT_MS);
            // Takes the same monitor as the packet listener, so a late response and the timeout
            // cannot both advance the stage.
            synchronized (mStageQueue) {
                // A task that was replaced or stopped while waiting for the monitor does nothing.
                if (mRspTimerTask != this) {
                    return;
                }
                mApi.notifyResponseTimeout();
                mHost.cancelTask("LorvevelMMI");
                cancelRspTimer();
                if (mCurrentStage != null) {
                    String stageName = mCurrentStage.getSimpleName();
                    mLogger.d(TAG, stageName + ": RspTimeoutTask");
                    // A retry keeps this stage current and leaves the queue as it is.
                    if (mCurrentStage.doRetry()) {
                        mLogger.d(TAG, "doRetry() return true");
                        return;
                    } else if (mCurrentStage.isStopWhenFail() || mStopOnFail) { //if stop when fail, stop tx all stage in queue
                        mLogger.d(TAG, "doRetry() return false, stop");
                        clearStageQueue();
                        mCurrentStage = null;
                        mApi.notifyStopped(stageName);
                        LorvevelMmiListener2 listener = mListener;
                        if (listener != null) {
                            listener.onStopped(stageName);
                        }
                        return;
                    }
                    //handle response timeout
                    mCurrentStage = null;
                    if (mListener != null) {
                        mLogger.d(TAG, "mLorvevelCustomizedApiListener.onRspTimeout");
                        mListener.onRspTimeout(stageName);
                    }
                    if (mCurrentStage == null) {
                        mCurrentStage = mStageQueue.poll();
                        if (mCurrentStage != null) {
                            mCurrentStage.start();
                        }
                    }
                }
            }
        }
    }
}
