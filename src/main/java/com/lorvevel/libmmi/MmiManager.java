/*
 * Runs device commands one at a time as a queue of stage objects over a linker host. Callers offer
 * stages to stageQueue and call pollStageQueue, which starts the head stage only when no stage is
 * current. Each incoming packet goes through the packet listener. That listener first routes
 * unsolicited notifications (audio path, device status, role handover, partner info) to the
 * listeners, then hands a matching response to currentStage and either advances to the next queued
 * stage or stops the queue on failure. A one-shot response timer, armed by startRspTimer, retries
 * or aborts the current stage when no response arrives in time. stageLock guards the queue and
 * current stage across host callbacks, the timer thread and caller threads, while timerLock guards
 * the timer fields.
 */
package com.lorvevel.libmmi;

import androidx.annotation.NonNull;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostListener;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import nvr.BinFileEntry;
import nvr.BinFileParser;
import com.lorvevel.libmmi.stage.AncOffStage;
import com.lorvevel.libmmi.stage.AncOnStage;
import com.lorvevel.libmmi.stage.AncPassThruGainStage;
import com.lorvevel.libmmi.stage.AudioPathStage;
import com.lorvevel.libmmi.stage.CheckAgentChannelStage;
import com.lorvevel.libmmi.stage.ClassicDeviceAddrRelayStage;
import com.lorvevel.libmmi.stage.ClassicDeviceAddrStage;
import com.lorvevel.libmmi.stage.CommonStage;
import com.lorvevel.libmmi.stage.DeviceInfoPartnerStage;
import com.lorvevel.libmmi.stage.DeviceInfoStage;
import com.lorvevel.libmmi.stage.DeviceNameRelayStage;
import com.lorvevel.libmmi.stage.DeviceNameStage;
import com.lorvevel.libmmi.stage.DeviceStateStage;
import com.lorvevel.libmmi.stage.FindMeQueryStage;
import com.lorvevel.libmmi.stage.FindMeStage;
import com.lorvevel.libmmi.stage.FwVersionStage;
import com.lorvevel.libmmi.stage.GameModeStage;
import com.lorvevel.libmmi.stage.GetA2dpInfoStage;
import com.lorvevel.libmmi.stage.GetA2dpSinkLatencyStage;
import com.lorvevel.libmmi.stage.GetAacEnabledStage;
import com.lorvevel.libmmi.stage.GetAacSettingsStage;
import com.lorvevel.libmmi.stage.GetAncStatusStage;
import com.lorvevel.libmmi.stage.GetAntennaInfoRelayStage;
import com.lorvevel.libmmi.stage.GetAntennaInfoStage;
import com.lorvevel.libmmi.stage.GetAudioPathStage;
import com.lorvevel.libmmi.stage.GetBatteryStatusStage;
import com.lorvevel.libmmi.stage.GetBtAddressStage;
import com.lorvevel.libmmi.stage.GetDefaultDeviceNameRelayStage;
import com.lorvevel.libmmi.stage.GetDefaultDeviceNameStage;
import com.lorvevel.libmmi.stage.GetIrOnOffStage;
import com.lorvevel.libmmi.stage.GetKeyMapStage;
import com.lorvevel.libmmi.stage.GetNvSbcSettingsStage;
import com.lorvevel.libmmi.stage.GetPassThruGainStage;
import com.lorvevel.libmmi.stage.GetSdkFullVersionStage;
import com.lorvevel.libmmi.stage.GetSdkVersionStage;
import com.lorvevel.libmmi.stage.GetVaIndexStage;
import com.lorvevel.libmmi.stage.GetVpIndexStage;
import com.lorvevel.libmmi.stage.MmiStage;
import com.lorvevel.libmmi.stage.MmiStageGetNV3MEnabled;
import com.lorvevel.libmmi.stage.MmiStageKeyMapPrefix;
import com.lorvevel.libmmi.stage.MmiStageSetKeyMap;
import com.lorvevel.libmmi.stage.MmiStageSetKeyMapRelay;
import com.lorvevel.libmmi.stage.NvKeyReclaimRelayStage;
import com.lorvevel.libmmi.stage.NvKeyReclaimStage;
import com.lorvevel.libmmi.stage.NvKeyWriteRelayStage;
import com.lorvevel.libmmi.stage.NvKeyWriteStage;
import com.lorvevel.libmmi.stage.PartnerListStage;
import com.lorvevel.libmmi.stage.QueryVpLanguageStage;
import com.lorvevel.libmmi.stage.RelayGetVaIndexStage;
import com.lorvevel.libmmi.stage.RelaySetVaIndexStage;
import com.lorvevel.libmmi.stage.ReloadNvRelayStage;
import com.lorvevel.libmmi.stage.ReloadNvStage;
import com.lorvevel.libmmi.stage.RoleSwitchStage;
import com.lorvevel.libmmi.stage.SendKeyEventRelayStage;
import com.lorvevel.libmmi.stage.SendKeyEventStage;
import com.lorvevel.libmmi.stage.SetGameModeStage;
import com.lorvevel.libmmi.stage.SetIrOnOffStage;
import com.lorvevel.libmmi.stage.SetPeerKeyMapRelayStage;
import com.lorvevel.libmmi.stage.SetPeerKeyMapStage;
import com.lorvevel.libmmi.stage.SetVaIndexStage;
import com.lorvevel.libmmi.stage.SetVpIndexStage;
import com.lorvevel.libmmi.stage.UserDeviceNameRelayStage;
import com.lorvevel.libmmi.stage.UserDeviceNameStage;

import util.ByteUtils;

import mmi.MmiHandle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registered with the linker host under TAG as both a state listener and a data listener, so
 * destroy can remove both by that one key.
 */
public class MmiManager implements MmiHandle {
    private static final String TAG = "LorvevelMmiMgr";
    /**
     * Both helpers come from getInstance; destroy clears every listener held by listenerMgr, not
     * only the one added by this instance.
     */
    LorvevelLogger logger = LorvevelLogger.getInstance();
    MmiListenerManager listenerMgr = MmiListenerManager.getInstance();

    /**
     * Pending stages in FIFO order. The concurrent queue lets the queue methods offer without
     * holding stageLock. A stage leaves the queue only through poll in pollStageQueue or in the
     * packet listener.
     */
    protected Queue<MmiStage> stageQueue;

    /**
     * The stage whose command is in flight. Null means idle, and idle is the only state in which
     * pollStageQueue starts a new stage.
     */
    private MmiStage         currentStage;

    private Timer responseTimer;
    private TimerTask responseTimerTask;
    /**
     * Public and static. It is written back into timeoutMs after a stop-on-fail and at every
     * timeout, so a value given to setTimeoutMs lasts only until one of those events.
     */
    public static int           DEFAULT_TIMEOUT_MS  = 2000;
    private int                 timeoutMs           = DEFAULT_TIMEOUT_MS;
    /**
     * On a failed response that cannot retry, true stops and clears the queue instead of moving on
     * to the next stage. On a timeout the queue is always cleared, and this flag only chooses a
     * stopped notification over a timeout notification.
     */
    private boolean             stopOnFail          = false;
    /**
     * Set by runStageList and replaced on each call. It receives onStopped and onRspTimeout only
     * for stages whose isCustomized returns true; all other stages report through listenerMgr.
     */
    LorvevelMmiListener customizedListener = null;

    /**
     * Each lock is first tried without waiting and then for up to these many milliseconds. If it
     * still cannot be taken, the guarded block is skipped.
     */
    private final int lockTimeoutMs = 5000;
    private final int timerLockTimeoutMs = 3000;
    ReentrantLock stageLock = new ReentrantLock();
    ReentrantLock timerLock = new ReentrantLock();

    /**
     * Kept as fields so the constructor can register them with the host.
     */
    private HostListener packetListener;
    private HostStateListener hostStateListener;

    /**
     * The first type-5 entry from the latest partner list packet, or null when that packet had
     * none.
     */
    private partner.PartnerEntry partnerInfo;


    String deviceName;
    AbstractHost linkerHost;
    private LinkParam deviceModel;

//-----------------------------------------------
//-----------------------------------------------
// Core Implementation
//-----------------------------------------------
//-----------------------------------------------
    public MmiManager(String deviceName, AbstractHost linkerHost, LorvevelMmiListener listener, LinkParam deviceModel){
        // Unlike the second constructor, this one also registers the given listener with
        // listenerMgr under TAG. Both constructors otherwise build identical host callbacks.
        stageQueue = new ConcurrentLinkedQueue<>();
        this.deviceName = deviceName;
        this.listenerMgr.addListener(TAG, listener);
        this.linkerHost = linkerHost;

        // On host initialization the transport is switched to H4, and any queued and current
        // stages are discarded so the new link starts idle.
        this.hostStateListener = new HostStateListener() {
            @Override
            public void onHostInitialized() {
                linkerHost.setTransport(AbstractTransport.Type.H4);
                try {
                    // Tries the lock at once, then waits up to lockTimeoutMs. If both attempts
                    // fail, the queue is left as it is.
                    if(stageLock.tryLock() || stageLock.tryLock(lockTimeoutMs, TimeUnit.MILLISECONDS)){
                        stageQueue.clear();
                        currentStage = null;
                    }
                } catch (Exception e) {
                    logger.e(e);
                } finally {
                    if (stageLock.isHeldByCurrentThread()) stageLock.unlock();
                }
            }

            @Override
            public void onHostConnected() {
            }

            // The response timer is stopped first, so no timeout fires for a command sent over the
            // closed link. The queue and current stage are kept. The link is reopened only when
            // the host reports that it is connectable.
            @Override
            public void onHostDisconnected() {
                logger.d(TAG, "onHostDisconnected reopen flag: " + linkerHost.isConnectable());
                stopRspTimer();
                if(linkerHost.isConnectable()){
                    linkerHost.reopen();
                }
            }

            @Override
            public void onHostWaitingConnectable() {
            }

            @Override
            public void onHostError(int i) {
            }
        };

        // Returns true for consumed notifications, matched responses, retries, stops, a lock wait
        // that times out and any exception. It returns false for a role handover notify, when
        // there is no current stage, when the stage is not waiting, and for a packet that does not
        // match.
        this.packetListener = new HostListener() {
            @Override
            public boolean onHostPacketReceived(byte[] packet) {
                try {
                    // If the lock cannot be taken within lockTimeoutMs, the packet is dropped and
                    // reported as handled.
                    if (!stageLock.tryLock() && !stageLock.tryLock(lockTimeoutMs, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                    //Parse the packet from device
                    int raceId = ByteUtils.toUnsignedShort(packet[5], packet[4]);
                    byte raceType = packet[1];
                    //Check the packet is device audio path or status notify packet
                    if (handleAudioPathNotify(raceId, packet, raceType) ||
                            handleDeviceStatusNotify(raceId, packet, raceType)) {
                        // Audio path and device status notifications end handling here, so they
                        // never reach the current stage.
                        return true;
                    } else if (handleRhoDone(raceId, packet, raceType)) {
                        logger.d(TAG, "RHO Done");
                        // A role handover notify returns without touching the current stage, so it
                        // never completes a pending command.
                        return false;
                    }
                    // Partner info is parsed only for its side effect and does not end handling,
                    // so a partner list response can still complete the current stage below.
                    handlePartnerInfo(raceId, packet, raceType);

                    //Handle the command response
                    if (currentStage == null) {
                        return false;
                    } else if (!currentStage.isWaitingResp()) {
                        // A stage that has been started but is not waiting for a reply ignores all
                        // packets.
                        logger.d(TAG, "mIsWaitingResp == false");
                        return false;
                    }
                    logger.d(TAG, "packet: " + ByteUtils.toHexString(packet));
                    if (currentStage.isExpectedResp(raceId, raceType, packet)) {
                        // Cancels the timeout as soon as a matching response arrives, before the
                        // stage parses it.
                        stopRspTimer();
                        currentStage.handleResp(raceId, packet, raceType);
                        //Check current stage is success or not.
                        if (currentStage.isRespStatusSuccess()) {
                            //If the stage is success, notify listener response success
                            listenerMgr.notifyRespSuccess(currentStage.getSimpleName());
                        } else {
                            // A stage that agrees to retry stays current, and the queue is not
                            // advanced.
                            if (currentStage.doRetry()) {
                                return true;
                            } else if (stopOnFail || currentStage.isStopWhenFail()) {
                                logger.d(TAG, "stop when fail");
                                setTimeoutMs(DEFAULT_TIMEOUT_MS);
                                String currentStageName = currentStage.getSimpleName();
                                clearStageQueue();
                                boolean isCustomized = currentStage.isCustomized();
                                currentStage = null;
                                linkerHost.cancelTask("LorvevelMMI");
                                if (isCustomized && customizedListener != null) {
                                    logger.d(TAG, "mLorvevelCustomizedApiListener.onStopped()");
                                    customizedListener.onStopped(currentStageName);
                                } else {
                                    logger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
                                    listenerMgr.notifyStopped(currentStageName);
                                }
                                return true;
                            }
                        }
                        // Reached on success, or on a failure with neither stop flag set. For
                        // example, with queue [A, B], if A fails, does not retry and stopOnFail is
                        // false, then B starts and no failure is reported for A.
                        currentStage = stageQueue.poll();
                        if (currentStage != null) {
                            logger.d(TAG, "mCurrentStage = " + currentStage.getSimpleName());
                            currentStage.start();
                        } else {
                            logger.d(TAG, "mCurrentStage == null");
                            // The queue is drained, so the host task for this batch is cancelled.
                            linkerHost.cancelTask("LorvevelMMI");
                        }
                        return true;
                    } else {
                        // A response that does not match falls through to the return of false
                        // below.
                        logger.d(TAG, "not the expected race ID or Type");
                    }
                } catch (Exception e) {
                    logger.e(e);
                    return true;
                } finally {
                    if (stageLock.isHeldByCurrentThread()) stageLock.unlock();
                }
                return false;
            }

            @Override
            public void onHostScheduleTimeout(HostScheduler.ScheduleTask scheduleTask) {
            }
        };

        // Listeners are keyed by TAG, so a second instance on the same host would use the same
        // key.
        this.linkerHost.addStateListener(TAG, this.hostStateListener);
        this.linkerHost.addDataListener(TAG, this.packetListener);
        this.deviceModel = deviceModel;
    }

    public MmiManager(String deviceName, AbstractHost linkerHost, LinkParam deviceModel){
        // Same as the constructor above, except that no listener is registered. Callers add
        // listeners through registerListener.
        stageQueue = new ConcurrentLinkedQueue<>();
        this.deviceName = deviceName;

        this.linkerHost = linkerHost;

        // Same behaviour as the first constructor's state listener: switch to H4 and drop stages
        // on init, and stop the timer and maybe reopen on disconnect.
        this.hostStateListener = new HostStateListener() {
            @Override
            public void onHostInitialized() {
                linkerHost.setTransport(AbstractTransport.Type.H4);
                try {
                    if(stageLock.tryLock() || stageLock.tryLock(lockTimeoutMs, TimeUnit.MILLISECONDS)){
                        stageQueue.clear();
                        currentStage = null;
                    }
                } catch (Exception e) {
                    logger.e(e);
                } finally {
                    if (stageLock.isHeldByCurrentThread()) stageLock.unlock();
                }
            }

            @Override
            public void onHostConnected() {
            }

            @Override
            public void onHostDisconnected() {
                logger.d(TAG, "onHostDisconnected reopen flag: " + linkerHost.isConnectable());
                stopRspTimer();
                if(linkerHost.isConnectable()){
                    linkerHost.reopen();
                }
            }

            @Override
            public void onHostWaitingConnectable() {
            }

            @Override
            public void onHostError(int i) {
            }
        };

        // Same packet flow as the first constructor: notifications first, then partner info, then
        // matching against currentStage and advancing or stopping the queue.
        this.packetListener = new HostListener() {
            @Override
            public boolean onHostPacketReceived(byte[] packet) {
                try {
                    if (!stageLock.tryLock() && !stageLock.tryLock(lockTimeoutMs, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                    //Parse the packet from device
                    int raceId = ByteUtils.toUnsignedShort(packet[5], packet[4]);
                    byte raceType = packet[1];
                    //Check the packet is device audio path or status notify packet
                    if (handleAudioPathNotify(raceId, packet, raceType) ||
                            handleDeviceStatusNotify(raceId, packet, raceType)) {
                        return true;
                    } else if (handleRhoDone(raceId, packet, raceType)) {
                        logger.d(TAG, "RHO Done");
                        return false;
                    }
                    handlePartnerInfo(raceId, packet, raceType);

                    //Handle the command response
                    if (currentStage == null) {
                        return false;
                    } else if (!currentStage.isWaitingResp()) {
                        logger.d(TAG, "mIsWaitingResp == false");
                        return false;
                    }
                    logger.d(TAG, "packet: " + ByteUtils.toHexString(packet));
                    if (currentStage.isExpectedResp(raceId, raceType, packet)) {
                        stopRspTimer();
                        currentStage.handleResp(raceId, packet, raceType);
                        //Check current stage is success or not.
                        if (currentStage.isRespStatusSuccess()) {
                            //If the stage is success, notify listener response success
                            listenerMgr.notifyRespSuccess(currentStage.getSimpleName());
                        } else {
                            if (currentStage.doRetry()) {
                                return true;
                            } else if (stopOnFail || currentStage.isStopWhenFail()) {
                                logger.d(TAG, "stop when fail");
                                setTimeoutMs(DEFAULT_TIMEOUT_MS);
                                String currentStageName = currentStage.getSimpleName();
                                clearStageQueue();
                                boolean isCustomized = currentStage.isCustomized();
                                currentStage = null;
                                linkerHost.cancelTask("LorvevelMMI");
                                if (isCustomized && customizedListener != null) {
                                    logger.d(TAG, "mLorvevelCustomizedApiListener.onStopped()");
                                    customizedListener.onStopped(currentStageName);
                                } else {
                                    logger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
                                    listenerMgr.notifyStopped(currentStageName);
                                }
                                return true;
                            }
                        }
                        currentStage = stageQueue.poll();
                        if (currentStage != null) {
                            logger.d(TAG, "mCurrentStage = " + currentStage.getSimpleName());
                            currentStage.start();
                        } else {
                            logger.d(TAG, "mCurrentStage == null");
                            linkerHost.cancelTask("LorvevelMMI");
                        }
                        return true;
                    } else {
                        logger.d(TAG, "not the expected race ID or Type");
                    }
                } catch (Exception e) {
                    logger.e(e);
                    return true;
                } finally {
                    if (stageLock.isHeldByCurrentThread()) stageLock.unlock();
                }
                return false;
            }

            @Override
            public void onHostScheduleTimeout(HostScheduler.ScheduleTask scheduleTask) {
            }
        };

        this.linkerHost.addStateListener(TAG, this.hostStateListener);
        this.linkerHost.addDataListener(TAG, this.packetListener);
        this.deviceModel = deviceModel;
    }

    // Device audio path notify: type 0x5A, race ID 0x0900, module 10
    private boolean handleAudioPathNotify(int raceId, byte[] packet, int raceType) {
        if (raceType != 0x5A) {
            return false;
        }
        if (raceId != 0x0900) {
            return false;
        }
        // Nine bytes are needed so that packet[8] holds the audio path value.
        if (packet.length < 9) {
            return false;
        }
        // The module comes from bytes 6 and 7. Any other module, including the role handover
        // module that shares this type and ID, falls through to handleRhoDone.
        if (ByteUtils.bytesToU16(packet[7], packet[6]) != 10) {
            return false;
        }
        logger.d(TAG, "isDeviceAudioPathNotify");
        byte audioPath = packet[8];
        listenerMgr.notifyEvent(audioPath);
        return true;
    }

    // Role handover done notify: type 0x5A, race ID 0x0900, module 20
    private boolean handleRhoDone(int raceId, byte[] packet, int raceType) {
        // Bytes 6 to 9 are read without a length check. A packet that is too short throws, and the
        // packet listener catches that and reports the packet as handled.
        if (raceType == 0x5A && raceId == 0x0900) {
            logger.d(TAG, "isDeviceRhoDone()");
            if (ByteUtils.bytesToU16(packet[7], packet[6]) != 20) {
                logger.d(TAG, "module != 20");
                return false;
            }
            byte result = packet[8];
            byte agentChannel = packet[9];
            logger.d(TAG, "result = " + ByteUtils.toHexByte(result) + ", agentChannel = " + ByteUtils.toHexByte(agentChannel));
            // A result of 0 means success. For example, result 0 with channel 1 calls
            // notifyRhoDone(true, 1) and then notifyFlagReport(true). Any nonzero result calls
            // only notifyRhoDone(false, channel).
            boolean isSuccess = result == 0;
            listenerMgr.notifyRhoDone(isSuccess, agentChannel);
            if (isSuccess) {
                notifyAgentChannel(agentChannel == 1);
            }
            return true;
        }
        return false;
    }

    private boolean handleLeakageDetectionNotify(int raceId, byte[] packet, int raceType) {
        // Accepts only type 0x5D, ID 0x0E13, exactly 21 bytes and byte 7 equal to zero. It reports
        // a three-byte result: 1 followed by bytes 19 and 20.
        if (raceId != 0x0E13) {
            return false;
        }
        if (raceType != 0x5D) {
            return false;
        }
        if (packet.length != 21) {
            return false;
        }
        if (packet[7] != 0) {
            return false;
        }
        byte[] result = {1, packet[19], packet[20]};
        logger.d(TAG, "Get leakage detection notify.");
        listenerMgr.notifyPacketReceived(packet[7], (byte) 0, result, null);
        return true;
    }

    private boolean handleDeviceStatusNotify(int raceId, byte[] packet, int raceType) {
        // Matches only 10-byte packets of type 0x5C or 0x5D, with ID 0x0901 and byte 8 equal to
        // zero. Byte 9 is passed on as the status code.
        if (packet.length == 10) {
            byte type = packet[1];
            if ((type == 0x5C || type == 0x5D) && raceId == 0x0901 && packet[8] == 0) {
                logger.d(TAG, "Get notify for status update from device.");
                logger.d(TAG, "notify packet = " + ByteUtils.toHexString(packet));
                // Byte 7 is the high part and byte 6 the low part. For example, byte 6 = 0x05 and
                // byte 7 = 0x01 give module 261.
                int moduleId = ((packet[7] & 0xFF) << 8) + (packet[6] & 0xFF);
                logger.d(TAG, "notifyUpdateDeviceStatus: module id = " + moduleId + ", status code = " + (int) packet[9]);
                listenerMgr.notifyPairEvent(moduleId, packet[9]);
                return true;
            }
        }
        return false;
    }

    private boolean handlePartnerInfo(int raceId, byte[] packet, int raceType) {
        // && binds tighter than ||, so only type 0x5B or 0x5D together with ID 0x0D00 gets past
        // this check.
        if (raceType != 0x5B && raceType != 0x5D || raceId != 0x0D00) {
            return false;
        }
        // Payload is a list of (type, value) byte pairs
        List<partner.PartnerEntry> entries = new ArrayList<>();
        // Pairs start at byte 6. The loop stops when fewer than two bytes remain, so for an
        // 11-byte packet it reads pairs at 6–7 and 8–9 and ignores byte 10.
        for (int i = 6; i < packet.length - 1; i += 2) {
            partner.PartnerEntry entry = new partner.PartnerEntry();
            entry.type = packet[i];
            entry.value = packet[i + 1];
            entries.add(entry);
        }
        // The first entry of type 5 wins. When no such entry exists, partnerInfo becomes null.
        partner.PartnerEntry found = null;
        for (partner.PartnerEntry entry : entries) {
            if (entry.type == 5) {
                found = entry;
                break;
            }
        }
        logger.d(TAG, found == null ? "partner not existing" : "partner found");
        // Called for every matching packet, so a power-changed notification fires even when the
        // partner state has not changed.
        setPartnerInfo(found);
        return true;
    }

    @Override
    public void destroy() {
        logger.d(TAG, "destroy()");
        try {
            stopRspTimer();
            if(linkerHost != null) {
                linkerHost.cancelTask("LorvevelMMI");
                linkerHost.removeStateListener(TAG);
                linkerHost.removeDataListener(TAG);
            }
            listenerMgr.clearListener();
        } catch (Exception e){
            logger.e(e);
        }
    }

    public AbstractHost getHost() {
        return linkerHost;
    }

    public LinkParam getDeviceModel(){
        return deviceModel;
    }

    /**
     * Every queue method follows this pattern: offer, then poll. If a stage is already current,
     * the new stage waits until the packet listener reaches it.
     */
    public void queueDefaultStage() {
        stageQueue.offer(new PartnerListStage(this));
        pollStageQueue();
    }

    /**
     * AGENT queues only the local pair and PARTNER only the relay pair. Any other role queues
     * both, local first, and each pair reads the default name before setting the user name.
     */
    public void queueDeviceSetup(AgentPartnerEnum role) {
        if (role != AgentPartnerEnum.PARTNER) {
            // Get default device name, then set device name
            stageQueue.offer(new GetDefaultDeviceNameStage(this));
            stageQueue.offer(new UserDeviceNameStage(this));
        }
        if (role != AgentPartnerEnum.AGENT) {
            stageQueue.offer(new GetDefaultDeviceNameRelayStage(this));
            stageQueue.offer(new UserDeviceNameRelayStage(this));
        }
        pollStageQueue();
    }

    /**
     * With isAll true the order is: relay set, local set, relay reload, local reload. With isAll
     * false only the two local stages are queued.
     */
    public void queueByteStages(byte data, boolean isAll) {
        if (isAll)
            stageQueue.offer(new RelaySetVaIndexStage(this, data));
        stageQueue.offer(new SetVaIndexStage(this, data));

        if (isAll)
            stageQueue.offer(new ReloadNvRelayStage(this, (short) 0xF2EA)); // 0xF2EA
        stageQueue.offer(new ReloadNvStage(this, (short) 0xF2EA)); // 0xF2EA
        pollStageQueue();
    }

    public void queueShortStage(short data) {
        stageQueue.offer(new AncPassThruGainStage(this, data));
        pollStageQueue();
    }

    public void queueByteStage(byte param) {
        stageQueue.offer(new AudioPathStage(this, param));
        pollStageQueue();
    }

    /**
     * Each flag adds its own stage, key map first. With both flags false nothing new is queued.
     */
    public void queueFlagStages(boolean NV1Enabled, boolean NV2Enabled) {
        if (NV1Enabled) stageQueue.offer(new GetKeyMapStage(this));
        if (NV2Enabled) stageQueue.offer(new MmiStageKeyMapPrefix(this));

        pollStageQueue();
    }

    public void queueGetPassThruGain() {
        stageQueue.offer(new GetPassThruGainStage(this));
        pollStageQueue();
    }

    public void queueStageJ() {
        stageQueue.offer(new GetSdkFullVersionStage(this));
        pollStageQueue();
    }

    public void queueGetSdkVersion() {
        stageQueue.offer(new GetSdkVersionStage(this, 3));
        pollStageQueue();
    }

    public void queueStageAgain() {
        stageQueue.offer(new CheckAgentChannelStage(this));
        pollStageQueue();
    }

    /**
     * Each flag adds its own query, local before relay, so both can be queued in one call.
     */
    public void queueGetVaIndex(boolean isAgent, boolean isPartner) {
        if (isAgent)
            stageQueue.offer(new GetVaIndexStage(this));
        if (isPartner)
            stageQueue.offer(new RelayGetVaIndexStage(this));
        pollStageQueue();
    }

    public void queueStageM() {
        stageQueue.offer(new GetVpIndexStage(this));
        pollStageQueue();
    }

    /**
     * Five reads queued in a fixed order and run one after another as each response completes.
     */
    public void queueInitStages() {
        stageQueue.offer(new GetAacEnabledStage(this));
        stageQueue.offer(new GetAacSettingsStage(this));
        stageQueue.offer(new GetNvSbcSettingsStage(this));

        stageQueue.offer(new MmiStageGetNV3MEnabled(this));

        stageQueue.offer(new GetA2dpSinkLatencyStage(this));

        pollStageQueue();
    }

    public void queueAncOff() {
        stageQueue.offer(new AncOffStage(this));
        pollStageQueue();
    }

    public void queueReset() {
        stageQueue.offer(new GameModeStage(this));
        pollStageQueue();
    }

    /**
     * Same role rule as queueDeviceSetup: AGENT gives local only, PARTNER gives relay only, any
     * other role gives both, local first.
     */
    public void queueRoleStages(AgentPartnerEnum role) {
        if (role != AgentPartnerEnum.PARTNER)
            stageQueue.offer(new DeviceInfoStage(this));
        if (role != AgentPartnerEnum.AGENT)
            stageQueue.offer(new DeviceInfoPartnerStage(this));
        pollStageQueue();
    }

    /**
     * Same role rule as queueDeviceInfoStages, applied to the classic address queries.
     */
    public void queuePartnerStages(AgentPartnerEnum role) {
        if (role != AgentPartnerEnum.PARTNER)
            stageQueue.offer(new ClassicDeviceAddrStage(this));
        if (role != AgentPartnerEnum.AGENT)
            stageQueue.offer(new ClassicDeviceAddrRelayStage(this));
        pollStageQueue();
    }

    // Only queues the stages; the caller starts polling
    public void queueSendData(byte[] data, boolean isRelay, int nvId) {
        // With isRelay true the partner list query and the relay reclaim and write run before the
        // local pair. The length is cast to short, so a 70000-byte array gives a reclaim size of
        // 4464.
        if (isRelay) {
            stageQueue.offer(new PartnerListStage(this));
            stageQueue.offer(new NvKeyReclaimRelayStage(this, (short) data.length));
            stageQueue.offer(new NvKeyWriteRelayStage(this, nvId, data, 3));
        }
        stageQueue.offer(new NvKeyReclaimStage(this, (short) data.length));
        stageQueue.offer(new NvKeyWriteStage(this, nvId, data, 3));
    }

    public void queueAgentPartnerId(AgentPartnerEnum role) {
        // The role is passed as its numeric ID.
        stageQueue.offer(new FwVersionStage(this, role.getId()));
        pollStageQueue();
    }

    public void queueBoolStage(boolean enabled) {
        stageQueue.offer(new SetIrOnOffStage(this, enabled));
        pollStageQueue();
    }

    /**
     * The first flag queues the local key map, the peer key map and the local reload. The second
     * flag queues their relay counterparts after them.
     */
    public void queueDualStages(boolean NV1Enabled, boolean NV2Enabled) {
        if (NV1Enabled) {
            stageQueue.offer(new MmiStageSetKeyMap(this));
            stageQueue.offer(new SetPeerKeyMapStage(this));
            stageQueue.offer(new ReloadNvStage(this, (short) 0xF2E7)); // 0xF2E7
        }
        if (NV2Enabled) {
            stageQueue.offer(new MmiStageSetKeyMapRelay(this));
            stageQueue.offer(new SetPeerKeyMapRelayStage(this));
            stageQueue.offer(new ReloadNvRelayStage(this, (short) 0xF2E7));
        }
        pollStageQueue();
    }

    public void queueFlagStage(boolean enabled) {
        stageQueue.offer(new SetGameModeStage(this, enabled));
        pollStageQueue();
    }

    public void queueFlagStage2(boolean enabled) {
        stageQueue.offer(new DeviceStateStage(this, enabled));
        pollStageQueue();
    }

    public void queueStagePQ() {
        stageQueue.offer(new QueryVpLanguageStage(this));
        pollStageQueue();
    }

    public void queueStageO(byte data) {
        stageQueue.offer(new AncOnStage(this, data));
        pollStageQueue();
    }

    public void queueDultiStage() {
        stageQueue.offer(new RoleSwitchStage(this));
        pollStageQueue();
    }

    /**
     * Uses the two-argument AncOnStage constructor, where queueStageO uses the one-argument form.
     */
    public void queueStagePair(byte indicator, byte data) {
        stageQueue.offer(new AncOnStage(this, indicator, data));
        pollStageQueue();
    }

    /**
     * All three bytes are passed to FindMeStage unchanged.
     */
    public void queueStageTriple(byte indicator, byte data1, byte data2) {
        stageQueue.offer(new FindMeStage(this, indicator, data1, data2));
        pollStageQueue();
    }

    /**
     * Cancels any pending timeout before scheduling a new one, so at most one timeout is pending.
     * The nested stopRspTimer takes timerLock again, which succeeds because ReentrantLock lets
     * the same thread re-enter. The delay is the timeoutMs value current at the moment of this
     * call.
     */
    public void startRspTimer() {
        logger.d(TAG, "startRspTimer()");
        try {
            if (timerLock.tryLock() || timerLock.tryLock(timerLockTimeoutMs, TimeUnit.MILLISECONDS)) {
                stopRspTimer();
                responseTimer = new Timer();
                responseTimerTask = new RspTimeoutTask();
                responseTimer.schedule(responseTimerTask, this.timeoutMs);
                logger.d(TAG, "Rsp Timer started with timeout(ms): " + this.timeoutMs);
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (timerLock.isHeldByCurrentThread()) timerLock.unlock();
        }
    }

    /**
     * Cancels both the Timer and its task, then clears the fields. When nothing is scheduled both
     * fields are null, and the method only logs.
     */
    public void stopRspTimer() {
        logger.d(TAG, "stopRspTimer()");
        try {
            if (timerLock.tryLock() || timerLock.tryLock(timerLockTimeoutMs, TimeUnit.MILLISECONDS)) {
                if (responseTimer != null) {
                    responseTimer.cancel();
                    responseTimer = null;
                }
                if (responseTimerTask != null) {
                    responseTimerTask.cancel();
                    responseTimerTask = null;
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (timerLock.isHeldByCurrentThread()) timerLock.unlock();
        }
    }

    public partner.PartnerEntry getPartnerInfo() {
        return partnerInfo;
    }

    /**
     * Every assignment, including null, notifies listeners with whether a partner is present.
     */
    public void setPartnerInfo(partner.PartnerEntry partnerInfo) {
        this.partnerInfo = partnerInfo;
        listenerMgr.notifyPowerChanged(partnerInfo != null);
    }

    /**
     * Runs on the Timer thread. The timeout is reset to the default before the lock is tried, so
     * the reset happens even when the lock cannot be taken.
     */
    class RspTimeoutTask extends TimerTask {
        @Override
        public void run() {
            logger.d(TAG, "RspTimeoutTask()");
            setTimeoutMs(DEFAULT_TIMEOUT_MS);
            try {
                if(!stageLock.tryLock() && !stageLock.tryLock(lockTimeoutMs, TimeUnit.MILLISECONDS)) return;
                if (responseTimerTask != this) return;

                // Only the Timer field is cancelled and cleared here. The task field stays set until the next
                // stopRspTimer.
                if (responseTimer != null) responseTimer.cancel();
                responseTimer = null;
                // A timeout with no current stage only cancels the host task.
                if (currentStage == null) {
                    currentStage = null;
                    linkerHost.cancelTask("LorvevelMMI");
                    return;
                }
                String currentStageName = currentStage.getSimpleName();
                logger.d(TAG, currentStageName + ": RspTimeoutTask");
                // A stage that agrees to retry stays current, and the queue is left untouched.
                if (!currentStage.doRetry()) {
                    clearStageQueue();
                    boolean stopWhenFail = currentStage.isStopWhenFail();
                    boolean isCustomized = currentStage.isCustomized();
                    currentStage = null;
                    linkerHost.cancelTask("LorvevelMMI");
                    // The queue has already been cleared at this point. With neither stop flag
                    // set, listeners get a timeout notification; with either flag set, they get
                    // onStopped with the stage name.
                    if (!stopWhenFail && !stopOnFail) {
                        if (isCustomized && customizedListener != null) {
                            logger.d(TAG, "mLorvevelCustomizedApiListener.onRspTimeout()");
                            customizedListener.onResponseTimeout();
                        } else {
                            logger.d(TAG, "gLorvevelMmiListenerMgr.onResponseTimeout()");
                            listenerMgr.notifyResponseTimeout();
                        }
                    } else {
                        logger.d(TAG, "doRetry() return false, stop");
                        if (isCustomized && customizedListener != null) {
                            logger.d(TAG, "mLorvevelCustomizedApiListener.onStopped()");
                            customizedListener.onStopped(currentStageName);
                        } else {
                            logger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
                            listenerMgr.notifyStopped(currentStageName);
                        }
                    }
                }
            } catch (Exception e) {
                logger.e(e);
            } finally {
                if (stageLock.isHeldByCurrentThread()) stageLock.unlock();
            }
        }
    };

    /**
     * Synchronized and also guarded by stageLock. runStageList releases stageLock before calling
     * this. When a stage is current nothing starts; the
     * packet listener picks up queued stages as each one completes.
     */
    public synchronized void pollStageQueue() {
        logger.d(TAG, "startPollStageQueue");
        try {
            if(stageLock.tryLock() || stageLock.tryLock(lockTimeoutMs, TimeUnit.MILLISECONDS)){
                if (currentStage == null) {
                    currentStage = stageQueue.poll();
                    if (currentStage != null) currentStage.start();
                } else {
                    logger.d(TAG, "mCurrentStage is " + currentStage.getSimpleName());
                }
            }
        } catch (Exception e){
            logger.e(e);
        } finally {
            if (stageLock.isHeldByCurrentThread()) stageLock.unlock();
        }
    }

    /**
     * Leaves currentStage as it is, so an in-flight stage still completes or times out.
     */
    public synchronized void clearStageQueue() {
        if(stageQueue != null){
            stageQueue.clear();
        }
    }

    /**
     * An empty list returns before customizedListener changes. Otherwise the listener replaces any
     * earlier one and applies to all later customized stages. The stages are appended behind
     * whatever is already queued.
     */
    public void runStageList(@NonNull LinkedList<MmiStage> stageList, @NonNull LorvevelMmiListener listener) {
        if (stageList.isEmpty()) {
            logger.d(TAG, "stageList.isEmpty()");
            return;
        }
        try{
            if(stageLock.tryLock() || stageLock.tryLock(lockTimeoutMs, TimeUnit.MILLISECONDS)){
                customizedListener = listener;
                for (MmiStage stg2 : stageList) {
                    stageQueue.offer(stg2);
                }
            }
        } catch (Exception e){
            logger.e(e);
        } finally {
            if (stageLock.isHeldByCurrentThread()) stageLock.unlock();
        }
        pollStageQueue();
    }

    public void queueStageP() {
        stageQueue.offer(new FindMeQueryStage(this));
        pollStageQueue();
    }

    public void queueStageR() {
        stageQueue.offer(new GetA2dpInfoStage(this));
        pollStageQueue();
    }

    public void queueReadAncNv() {
        stageQueue.offer(new GetBtAddressStage(this));
        pollStageQueue();
    }

    public void queueGetAncStatus() {
        stageQueue.offer(new GetAncStatusStage(this));
        pollStageQueue();
    }

    public void queueStageU(boolean isAgent, boolean isPartner) {
        if (isAgent)
            stageQueue.offer(new GetAntennaInfoStage(this));
        if (isPartner)
            stageQueue.offer(new GetAntennaInfoRelayStage(this));
        pollStageQueue();
    }

    public void queueStageV() {
        stageQueue.offer(new GetAudioPathStage(this));
        pollStageQueue();
    }

    public void queueGetAutoPlayPause() {
        stageQueue.offer(new GetIrOnOffStage(this));
        pollStageQueue();
    }

    public void queueGetBattery(byte type) {
        stageQueue.offer(new GetBatteryStatusStage(this, type));
        pollStageQueue();
    }

    public void queueStageByte(byte param) {
        stageQueue.offer(new SetVpIndexStage(this, param));
        pollStageQueue();
    }

    /**
     * Returns the number of file entries, not stages, and returns 0 for a missing path or a failed
     * parse. For example, 4 partner entries and 5 agent entries return 9 and queue 21 stages: one
     * partner list query, 8 relay stages, 10 local stages and 2 key events. If the agent file
     * fails to parse, 0 is returned without polling, and the stages already offered are cleared.
     */
    public int startDualNvrUpdate(String agentFilePath, String partnerFilePath) {
        if (agentFilePath == null || agentFilePath.isEmpty()
                || partnerFilePath == null || partnerFilePath.isEmpty()) {
            return 0;
        }
        int processCnt = 0;
        logger.d(TAG, "startUpdateDualNvr Ver:3.4.2.2022101918");
        logger.d(TAG, "agentFilePath = " + agentFilePath);
        logger.d(TAG, "partnerFilePath = " + partnerFilePath);
        // Only pending stages are dropped; a current stage still runs first.
        clearStageQueue();
        stageQueue.offer(new PartnerListStage(this, 3));
        BinFileParser parser = new BinFileParser(partnerFilePath);
        if (parser.parse() == false) {
            return 0;
        }
        List<BinFileEntry> partnerEntries = parser.getEntries();
        if (partnerEntries != null) {
            for (BinFileEntry entry : partnerEntries) {
                processCnt++;
                stageQueue.offer(new NvKeyReclaimRelayStage(this, (short) entry.getData().length, 3));
                stageQueue.offer(new NvKeyWriteRelayStage(this, entry.getId(), entry.getData(), 3));
            }
        }
        parser = new BinFileParser(agentFilePath);
        if (parser.parse() == false) {
            clearStageQueue();
            return 0;
        }
        List<BinFileEntry> agentEntries = parser.getEntries();
        if (agentEntries != null) {
            for (BinFileEntry entry : agentEntries) {
                processCnt++;
                stageQueue.offer(new NvKeyReclaimStage(this, (short) entry.getData().length, 3));
                stageQueue.offer(new NvKeyWriteStage(this, entry.getId(), entry.getData(), 3));
            }
        }

        // The same key event is sent to each side whose parser returned a list, partner first.
        byte[] keyData = new byte[]{0x00, 0x19};
        if (partnerEntries != null) {
            stageQueue.offer(new SendKeyEventRelayStage(this, keyData, 3));
        }
        if (agentEntries != null) {
            stageQueue.offer(new SendKeyEventStage(this, keyData, 3));
        }

        pollStageQueue();
        return processCnt;
    }

    public void setStopOnFail(boolean stopOnFail) {
        this.stopOnFail = stopOnFail;
    }

    /**
     * Used by the next startRspTimer call, and reset to the default by a timeout or a
     * stop-on-fail.
     */
    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void registerListener(String listenerName, LorvevelMmiListener listener) {
        listenerMgr.addListener(listenerName, listener);
    }

    public void removeListener(String listenerName) {
        listenerMgr.removeListener(listenerName);
    }

    /**
     * isRsp is passed unchanged to CommonStage, which uses it as the response type to expect.
     */
    public void sendCustomCommand(@NonNull byte[] data, @NonNull byte isRsp) {
        logger.d(TAG, "function = sendCustomCommand, variable = data: " + ByteUtils.toHexString(data)
                    + "; rspType: " + ByteUtils.toHexByte(isRsp));
        stageQueue.offer(new CommonStage(this, data, isRsp));
        pollStageQueue();
    }

    /**
     * Only the local name is set unless isAll is true, in which case the relay stage follows it.
     * If queueing throws, listeners get onStopped with a fixed stage name on a new thread.
     */
    public void setClassicDeviceName(String deviceName, boolean isAll) {
        try {
            stageQueue.offer(new DeviceNameStage(this, deviceName));
            if (isAll) { stageQueue.offer(new DeviceNameRelayStage(this, deviceName)); }
            pollStageQueue();
        } catch (Exception e) {
            // Error occurred, notify stopped to listener
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listenerMgr.notifyStopped("MmiStageSetClassicDeviceName");
                }
            }).start();
        }
    }

    /**
     * AGENT writes local pairs and PARTNER writes relay pairs. Any other role still counts the
     * entries but queues no writes. A role switch stage is added when isDualRole is true.
     * Otherwise a key event is added when isUseSwitchRole is true, and either one is added only
     * when the parser returned a list.
     */
    public int startSingleNvrUpdate(String nvrFilePath, AgentPartnerEnum role,
                                    boolean isDualRole, boolean isUseSwitchRole) {
        int processCnt = 0;
        if (nvrFilePath == null || nvrFilePath.isEmpty()) {
            return processCnt;
        }
        logger.d(TAG, "startUpdateSingleNvr Ver:3.4.2.2022101918");
        logger.d(TAG, "nvrFilePath = " + nvrFilePath);
        clearStageQueue();
        BinFileParser parser = new BinFileParser(nvrFilePath);
        if (parser.parse() == false) {
            return 0;
        }
        List<BinFileEntry> entryList = parser.getEntries();
        if (entryList != null) {
            for (BinFileEntry entry : entryList) {
                processCnt++;
                if (role == AgentPartnerEnum.AGENT) {
                    stageQueue.offer(new NvKeyReclaimStage(this, (short) entry.getData().length, 3));
                    stageQueue.offer(new NvKeyWriteStage(this, entry.getId(), entry.getData(), 3));
                }
                if (role == AgentPartnerEnum.PARTNER) {
                    stageQueue.offer(new NvKeyReclaimRelayStage(this, (short) entry.getData().length, 3));
                    stageQueue.offer(new NvKeyWriteRelayStage(this, entry.getId(), entry.getData(), 3));
                }
            }
            byte[] keyData = new byte[]{0x00, 0x19};
            if (isDualRole) {
                stageQueue.offer(new RoleSwitchStage(this));
            } else if (isUseSwitchRole) {
                stageQueue.offer(new SendKeyEventStage(this, keyData, 3));
            }
        }
        pollStageQueue();
        return processCnt;
    }

    /**
     * true when the agent channel value is 1. It is called only after a successful role handover.
     */
    public void notifyAgentChannel(boolean isAgent) {
        listenerMgr.notifyFlagReport(isAgent);
    }
}
