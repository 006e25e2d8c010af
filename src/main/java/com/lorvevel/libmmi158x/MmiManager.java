/*
 * Drives a sequence of request/response stages over a host link: callers enqueue stages,
 * startStagePolling starts the head, and the registered data listener matches each incoming packet
 * to the running stage, then moves on to the next one. Incoming packets are first checked for
 * share-mode and status notifications and for partner data, which go around the stage machinery. A
 * one-shot response timer, started and stopped through startRspTimer and stopRspTimer, ends a
 * stage that gets no answer, either retrying it or giving up. currentStage and stageQueue are
 * shared between the packet thread, the timer thread and callers, and are guarded by stageLock;
 * the timer fields are guarded by timerLock.
 */
package com.lorvevel.libmmi158x;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostListener;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi158x.stage.GetAgentInfoStage;
import com.lorvevel.libmmi158x.stage.GetKeyMapRelayStage;
import com.lorvevel.libmmi158x.stage.GetKeyMapStage;
import com.lorvevel.libmmi158x.stage.GetNv3MEnabledStage;
import com.lorvevel.libmmi158x.stage.GetNvA2dpSinkLatencyStage;
import com.lorvevel.libmmi158x.stage.GetNvAacEnabledStage;
import com.lorvevel.libmmi158x.stage.GetNvAacSettingsStage;
import com.lorvevel.libmmi158x.stage.GetNvSbcSettingsStage;
import com.lorvevel.libmmi158x.stage.GetPartnerInfoStage;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.MmiListenerManager;
import com.lorvevel.libmmi158x.stage.MmiStage;
import com.lorvevel.libmmi158x.stage.ReloadNvRelayStage;
import com.lorvevel.libmmi158x.stage.ReloadNvStage;
import com.lorvevel.libmmi158x.stage.SetKeyMapRelayStage;
import com.lorvevel.libmmi158x.stage.SetKeyMapStage;
import com.lorvevel.libmmi158x.stage.SetPeerKeyMapRelayStage;
import com.lorvevel.libmmi158x.stage.SetPeerKeyMapStage;

import util.ByteUtils;

import mmi.MmiHandle;

import partner.PartnerEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class MmiManager implements MmiHandle {
    private static final String TAG = "AirohaMmiMgr158x";
    /**
     * In milliseconds, as passed to Timer.schedule; rspTimeout is reset to it after a stop on
     * failure and on every timeout, so a value set through setRspTimeout lasts only until then.
     */
    public static int DEFAULT_RSP_TIMEOUT = 2000;
    LorvevelLogger   logger       = LorvevelLogger.getInstance();
    /**
     * Receives every callback this manager sends; destroy clears all of its listeners, not only
     * the one added here. Its own, apart from libmmi's shared one, so a device control that
     * listens to both managers gets each callback once.
     */
    public final MmiListenerManager listenerMgr = new MmiListenerManager();
    /* MMI Stage Queue */
    protected Queue<MmiStage> stageQueue = new ConcurrentLinkedQueue<>();
    /* Running stage && Timer */
    private MmiStage currentStage;
    /**
     * Built fresh by each startRspTimer and nulled by stopRspTimer, so null means no timeout is
     * pending.
     */
    private Timer rspTimer;
    private TimerTask rspTimerTask;

    /* Get params. control flags */
    private int rspTimeout = DEFAULT_RSP_TIMEOUT;
    /**
     * When true, any failed stage that does not retry ends the whole queue, even if the stage
     * itself would not stop on failure.
     */
    private boolean stopOnFail = false;
    private boolean debugEnabled =false;
    
    /* Partner Information */
    private PartnerEntry partner;

	/**
	 * Milliseconds to wait for stageLock after an immediate tryLock fails; timerLockTimeout is the
	 * same for timerLock.
	 */
	private final int lockTimeout = 5000;
	private final int timerLockTimeout = 3000;	
	ReentrantLock stageLock = new ReentrantLock();
	ReentrantLock timerLock = new ReentrantLock();

    private HostListener packetListener = new HostListener() {

        @Override
        public void onHostScheduleTimeout(HostScheduler.ScheduleTask task) {

        }

        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            try {
                // tryLock() is tried first so a free lock is taken without waiting; otherwise the
                // thread waits up to lockTimeout, and if that also fails the packet is dropped and
                // true is returned.
                if ( stageLock.tryLock() || stageLock.tryLock(lockTimeout, TimeUnit.MILLISECONDS)) {
					// The ID comes from bytes 4 and 5 and the type from byte 1; a packet too short
					// for these throws, and the catch below returns true.
					int raceId = ByteUtils.bytesToU16(packet[5], packet[4]);
					byte raceType = packet[1];
					/*
					 * if notification check notification if interest, return true;
					 * otherwise continue
					 */
					if (handleShareModeNotify(raceId, packet, raceType)|| handleStatusNotify(raceId, packet, raceType))
						return true;

					// Partner data is recorded but never consumes the packet, so a partner-info
					// response can still complete a waiting stage below.
					handlePartnerInfo(raceId, packet, raceType);

					// A packet that arrives with no running stage, with a stage that is not
					// waiting, or with an unexpected ID falls through to return false.
					if (currentStage == null){
						// no stage is running
					}else if (!currentStage.isWaitingResp()) {// ignore the stage that is not waiting for response
						logger.d(TAG, "mIsWaitingResp == false");
					} else {
						logger.d(TAG, "packet: " + ByteUtils.byteArrayToHexString(packet));
		
						// ignore the response that is not the current req. expects
						if (currentStage.isExpectedResp(raceId, raceType, packet) == false) {
							logger.d(TAG, "not the expected race ID or Type");
						} else {
							// The timer is stopped before handling, so a timeout cannot fire while
							// the response is being processed.
							stopRspTimer();
		
							currentStage.handleResp(raceId, packet, raceType);
		
							if (currentStage.isRespStatusSuccess()) {
								listenerMgr.notifyRespSuccess(currentStage.getSimpleName());
							} else {
		
								// When doRetry returns true, the same stage stays current and the
								// queue does not advance.
								if (currentStage.doRetry()){
									return true;
								}else if (stopOnFail || currentStage.isStopWhenFail()) {
									logger.d(TAG, "stop when fail");
									String stoppedStagename = null;
		
									setRspTimeout(DEFAULT_RSP_TIMEOUT);
									stoppedStagename = currentStage.getSimpleName();
		
									// The queue is emptied before the stage is stopped, so nothing
									// else starts; cancelTask with the shared task name ends the
									// host work for this manager.
									clearStages();
									currentStage.stop();
									currentStage = null;
									host.cancelTask("AirohaMMI158x");
		
									logger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
									listenerMgr.notifyStopped(stoppedStagename);
									return true;
								}
							}
		
							// Reached after a success and also after a failure that neither
							// retries nor stops: the failed stage is dropped and the next queued
							// one starts.
							currentStage = stageQueue.poll();
							if (currentStage != null) {
								logger.d(TAG, "mCurrentStage = " + currentStage.getSimpleName());
								currentStage.start();
								return true;
							} else {
								logger.d(TAG, "mCurrentStage == null");
								// Queue exhausted: currentStage is now null, so the next
								// startStagePolling call starts afresh.
								host.cancelTask("AirohaMMI158x");
		
								return true;
							}
						}
					}
				} else {
					return true;
				}

            } catch (Exception e) {
            	logger.e(e);
            	return true;
            }finally{
            	if (stageLock.isHeldByCurrentThread()) stageLock.unlock();
            }
    		return false;
        }
    };

    private HostStateListener hostListener =new HostStateListener() {
        @Override
        public void onHostConnected() {

        }

        @Override
        public void onHostDisconnected() {
            logger.d(TAG, "onHostDisconnected reopen flag: " + host.isConnectable());

            // The pending timer is stopped so no timeout fires for a request lost with the link;
            // stages stay as they are until onHostInitialized clears them.
            stopRspTimer();
            // re-connect
            if (host.isConnectable()) {
                 host.reopen();
            }

        }

        @Override
        public void onHostInitialized() {

            // After initialization the transport is set to H4 and any queued or running stage is
            // discarded, so work from before a reconnect never resumes.
            host.setTransport(AbstractTransport.Type.H4);

            try {
                if ( stageLock.tryLock() || stageLock.tryLock(lockTimeout, TimeUnit.MILLISECONDS)) {
					stageQueue.clear();
					currentStage= null;
				}

            } catch (Exception e) {
            	logger.e(e);
            }finally {
            	if (stageLock.isHeldByCurrentThread()) stageLock.unlock();
            }
        }

        @Override
        public void onHostWaitingConnectable() {

        }

        @Override
        public void onHostError(int error) {

        }
    };

    com.lorvevel.liblinker.host.AbstractHost host;
    private LinkParam deviceModel;
    String mgrName;
    /**
     * Listeners are registered under the fixed key "LorvevelMmiMgr158x", not under mgrName, which is
     * only stored; destroy removes them with the same key.
     */
    public MmiManager(String mgrName, AbstractHost host,LorvevelMmiListener listener, LinkParam deviceModel){
        this.mgrName = mgrName;

        this.listenerMgr.addListener("AirohaMmiMgr158x",listener);
        this.host = host;
        this.host.addStateListener("AirohaMmiMgr158x", hostListener);
        this.host.addDataListener("AirohaMmiMgr158x",packetListener);
        this.deviceModel = deviceModel;
    }

    /**
     * Same as the constructor above but adds no device listener; one can be added later through
     * addListener.
     */
    public MmiManager(String mgrName, AbstractHost host, LinkParam deviceModel){
        this.mgrName = mgrName;
        this.host = host;
        this.host.addStateListener("AirohaMmiMgr158x", hostListener);
        this.host.addDataListener("AirohaMmiMgr158x",packetListener);
        this.deviceModel = deviceModel;
    }

    /**
     * Consumes only packets of at least nine bytes with type 0x5C and ID 0x2C82; bytes 6 and 7
     * form the module id low byte first, so 0x03 and 0x00 give module 3, which is reported as 203
     * after the +200 offset, with byte 8 as the status.
     */
    private boolean handleStatusNotify(int raceId, byte[] packet, int raceType) {
        // check device status notification
        if (packet.length >= 9 && packet[1] == (byte) 0x5C && (raceId == 0x2C82)) {
			logger.d(TAG, "Get app common notify for status update from device.");
			logger.d(TAG, "notify packet = " + ByteUtils.byteArrayToHexString(packet));
			int moduleId = ((packet[7] & 0xFF) << 8) + (packet[6] & 0xFF);
			int statusCode = packet[8];

            logger.d(TAG, "notifyUpdateDeviceStatus: module id = " + moduleId + ", status code = " + statusCode);
            listenerMgr.notifyPairEvent(moduleId + 200, (byte) statusCode);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Accepts type 0x5B or 0x5D with ID 0x0D00 and reads the payload from byte 6 as type/value
     * byte pairs; the first pair with type 5 becomes the partner, or null when there is none,
     * replacing any earlier partner.
     */
    private boolean handlePartnerInfo(int raceId, byte[] packet, int raceType) {

        boolean isInterested = ((raceType ==(byte) 0x5B
                                || (raceType == (byte) 0x5D))
                                && raceId == 0x0D00);

        if (!isInterested){
            return false;
        }

        if (raceId == 0x0D00 ){

            /* TWS Partner Information */
            List<PartnerEntry> entries = new ArrayList<>();

            // The bound length - 1 keeps i+1 in range: for an 11-byte packet, pairs start at 6 and
            // 8, and byte 10, which has no byte after it, is ignored.
            for (int i = 6; i < packet.length - 1; i=i+2) {
                PartnerEntry entry = new PartnerEntry();
                entry.type  = packet[i];
                entry.value = packet[i+1];
                entries.add(entry);
            }

            PartnerEntry found = null;
            for (PartnerEntry e : entries) {

                if (e.type ==  5) {
                    found = e;
                    break;
                }
            }

            String toLog = (found == null) ? "partner not existing" : "partner found";
            logger.d(TAG, toLog);

            setPartner(found);

            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns true for every packet with type 0x5A, ID 0x0901 and module 0x000C, but notifies
     * listeners only when byte 8 is zero, passing byte 9.
     */
    private boolean handleShareModeNotify(int raceId, byte[] packet, int raceType) {

        /* Share mode notification, module id 0x000C */
        if (raceType !=  0x5A)
            return false;

        /* check RaceID */
        if (raceId !=  0x0901)
            return false;

        if (packet.length < 9)
            return false;

        int moduleId = ByteUtils.bytesToInt16(packet[7], packet[6]);

        if ( moduleId != 0x000C)
            return false;

        logger.d(TAG, "isDeviceShareModeNotify");

        if (packet[8] == 0x00) {
            byte partnerPersonalized = packet[9];
            listenerMgr.notifyStatusChanged(partnerPersonalized);
        }

        return true;
    }

    /**
     * With no timer pending, both checks fail and only the log line is written; the fields are
     * nulled because a cancelled java.util.Timer cannot be reused, so startRspTimer always builds
     * new ones.
     */
    public void stopRspTimer() {

        logger.d(TAG, "stopRspTimer()");
		try {
			if (timerLock.tryLock()
					|| timerLock.tryLock(timerLockTimeout, TimeUnit.MILLISECONDS)) {
				if ( this.rspTimer != null) {
					this.rspTimer.cancel();
					this.rspTimer = null;
				}

				if ( this.rspTimerTask != null) {
					this.rspTimerTask.cancel();
					this.rspTimerTask = null;
				}
			}

		} catch (Exception e) {
			logger.e(e);
		}finally{
			if (timerLock.isHeldByCurrentThread()) timerLock.unlock();			
		}
    }

    @Override
    public void destroy() {
        logger.d(TAG, "destroy()");
        try {
            stopRspTimer();
            if(this.host != null ){
                this.host.cancelTask("AirohaMMI158x");
                this.host.removeStateListener("AirohaMmiMgr158x");
                this.host.removeDataListener("AirohaMmiMgr158x");
            }
            this.listenerMgr.clearListener();
        } catch (Exception e) {
            logger.e(e);
        }
    }

    public void addListener(String mgrName, LorvevelMmiListener listener){
        this.listenerMgr.addListener(mgrName,listener);
    }

    public PartnerEntry getPartner() {
        return partner;
    }

    /**
     * Appends five NV read stages in this order and starts polling; if a stage is already running,
     * they wait in the queue behind it.
     */
    public void queueInitStages() {
            stageQueue.offer(new GetNvAacEnabledStage(this));
            stageQueue.offer(new GetNvAacSettingsStage(this));
            stageQueue.offer(new GetNvSbcSettingsStage(this));
            stageQueue.offer(new GetNv3MEnabledStage(this));
            stageQueue.offer(new GetNvA2dpSinkLatencyStage(this));
            startStagePolling();
    }

    /**
     * AGENT queues only GetPartnerInfoStage, PARTNER queues only GetAgentInfoStage, and any other
     * value queues both, partner first.
     */
    public void queuePartnerStages(AgentPartnerEnum param) {
        if (param != AgentPartnerEnum.PARTNER) {
            // add stage to get partner info
            stageQueue.offer(new GetPartnerInfoStage(this));
        }
        if (param != AgentPartnerEnum.AGENT) {
            // add stage to get agent info
            stageQueue.offer(new GetAgentInfoStage(this));
        }

        startStagePolling();
    }

    public AbstractHost getHost() {
        return host;
    }

    public void queueTestStages(boolean local, boolean relay) {
        if (local) {
            // The local key-map read is queued before the relayed one.
            stageQueue.offer(new GetKeyMapStage(this));
        }

        if (relay) {
            stageQueue.offer(new GetKeyMapRelayStage(this));
        }

        startStagePolling();
    }

    public LinkParam getDeviceModel() {
        return deviceModel;
    }

    public void removeListener(String mgrName) {
        listenerMgr.removeListener(mgrName);
    }

    /**
     * Only the queue is emptied; a stage already running keeps going.
     */
    public synchronized void clearStages() {
        if (stageQueue != null) {
            stageQueue.clear();
        }
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        // MmiStage.debugEnabled is static, so this switches debug for the stages of every manager.
        MmiStage.debugEnabled = debugEnabled;
    }

    public void setPartner(PartnerEntry partner) {
        this.partner = partner;
    }

    /**
     * For each side, the key map and peer key map writes come before a reload stage given -3370,
     * so the reload follows the writes; local stages precede relay ones.
     */
    public void queueSetupStages(boolean local, boolean relay) {

        if (local) {
            stageQueue.offer(new SetKeyMapStage(this));
            stageQueue.offer(new SetPeerKeyMapStage(this));

            stageQueue.offer(new ReloadNvStage(this, (short) -3370));
        }

        if (relay) {
            stageQueue.offer(new SetKeyMapRelayStage(this));
            stageQueue.offer(new SetPeerKeyMapRelayStage(this));

            stageQueue.offer(new ReloadNvRelayStage(this, (short) -3370));
        }
        startStagePolling();
    }

    public void setStopOnFail(boolean stopOnFail) {
        this.stopOnFail = stopOnFail;
    }

    /**
     * Runs once on the Timer thread when no expected response has arrived within rspTimeout.
     */
    class RspTimeoutTask extends TimerTask {

        @Override
        public void run() {
            logger.d(TAG,"RspTimeoutTask()");

            // The timeout is reset before the lock is taken, so any custom timeout ends at its
            // first expiry.
            setRspTimeout(DEFAULT_RSP_TIMEOUT);
            try {
                /* check current stage */
                if ( stageLock.tryLock() || stageLock.tryLock(lockTimeout, TimeUnit.MILLISECONDS)) {
					// A task that was replaced or stopped while waiting for the lock does nothing.
					if (rspTimerTask != this) {
						return;
					}
					stopRspTimer();

					if (currentStage == null) {

						currentStage = null;
						host.cancelTask("AirohaMMI158x");

					} else{
						String stopTaskName = currentStage.getSimpleName();

						logger.d(TAG , stopTaskName + ": RspTimeoutTask");

						/* do retry */
						if (currentStage.doRetry()){
							return;
						}

						clearStages();

						boolean stopWhenFail = currentStage.isStopWhenFail();
						currentStage = null;
						host.cancelTask("AirohaMMI158x");

						/* Will Stop ? */
						if (stopWhenFail || stopOnFail) {

							/* callback */
							logger.d(TAG, "doRetry() return false, stop");
							logger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
							listenerMgr.notifyStopped(stopTaskName);

						} else {
							logger.d(TAG, "gLorvevelMmiListenerMgr.onResponseTimeout()");
							listenerMgr.notifyResponseTimeout();
						}
					}


				}
            } catch (Exception e) {
            	logger.e(e);
            }finally{
            	if (stageLock.isHeldByCurrentThread()) stageLock.unlock();            	
            }
        }
    }

    /**
     * Takes effect at the next startRspTimer; a timer already running keeps its delay.
     */
    public void setRspTimeout(int rspTimeout) {
        this.rspTimeout = rspTimeout;
    }

    /**
     * Starts the head of the queue only when idle; otherwise queued stages are picked up by the
     * packet listener after the running stage ends.
     */
    public synchronized void startStagePolling(){
        logger.d(TAG,"startPollStageQueue");
        try {
            if ( stageLock.tryLock() || stageLock.tryLock(lockTimeout, TimeUnit.MILLISECONDS)) {
				if (currentStage == null) {
					currentStage = stageQueue.poll();
					if (currentStage != null) currentStage.start();
				} else {
					logger.d(TAG, "mCurrentStage is "+ currentStage.getSimpleName());
				}
			}
        } catch (Exception e) {
        	logger.e(e);
        }finally{
        	if (stageLock.isHeldByCurrentThread()) stageLock.unlock();	
        }
    }

    /**
     * Replaces any pending timer with a new one-shot timer of rspTimeout ms; stopRspTimer is
     * called while timerLock is held, which works because a ReentrantLock can be taken again by
     * the thread that holds it.
     */
    public void startRspTimer() {
        logger.d(TAG, "startRspTimer()");

        try {
            if(timerLock.tryLock() || timerLock.tryLock(timerLockTimeout, TimeUnit.MILLISECONDS)) {
				stopRspTimer();

				this.rspTimer = new Timer();
				this.rspTimerTask = new RspTimeoutTask();
				this.rspTimer.schedule(rspTimerTask, rspTimeout);

				logger.d(TAG, "Rsp Timer started with timeout(ms): " + rspTimeout);
			}
        } catch (Exception e) {
        	logger.e(e);
        }finally{
        	if (timerLock.isHeldByCurrentThread()) timerLock.unlock();
        }
    }
}
