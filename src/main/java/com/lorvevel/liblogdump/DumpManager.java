/*
 * Runs device dump jobs as a queue of request/response stages over a host link, with at most one
 * stage in flight. The public start and queue methods build DumpStage objects, offer them to
 * stageQueue and call startNextStage, which starts a stage only when none is current. Replies
 * arrive through the host data listener. Some indication IDs go straight to the LogDumpManager
 * session or are decoded into two-mic sample lines. All other packets are checked against the
 * current stage, whose success, retry or failure decides whether the next stage starts or the
 * queue is dropped. Each request that needs a reply arms a one-shot Timer, and packetLock keeps
 * the receive path and ResponseTimeoutTask from running at once.
 */
package com.lorvevel.liblogdump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogdump.ancdump.AirDumpOnOffStage;
import com.lorvevel.liblogdump.cpufilter.CpuFilterInfoStage;
import com.lorvevel.liblogdump.cpufilter.CpuFilterSaveStage;
import com.lorvevel.liblogdump.cpufilter.CpuFilterSetStage;
import com.lorvevel.liblogdump.minidump.BootReasonStage;
import com.lorvevel.liblogdump.minidump.DumpAddressStage;
import com.lorvevel.liblogdump.minidump.QueryMinidumpStatus1562Stage;
import com.lorvevel.liblogdump.minidump.QueryMinidumpStatusStage;
import com.lorvevel.liblogdump.minidump.SetMinidumpStatus;
import com.lorvevel.liblogdump.minidump.SetMinidumpStatusAlt;
import com.lorvevel.liblogdump.offlinedump.DumpTypeEnum;
import com.lorvevel.liblogdump.offlinedump.GetDumpRegionInfo;
import com.lorvevel.liblogdump.offlinedump.GetExceptionLogAddress;
import com.lorvevel.liblogdump.offlinedump.QueryDumpLogAddress;
import com.lorvevel.liblogdump.offlinedump.QueryOfflinelogStatus1573Stage;
import com.lorvevel.liblogdump.offlinedump.ResetStage;
import com.lorvevel.liblogdump.offlinedump.ResetStageWithPayload;
import com.lorvevel.liblogdump.offlinedump.SetOfflinelogStatus;
import com.lorvevel.liblogdump.offlinedump.TriggerLogDump;
import com.lorvevel.liblogdump.onlinedump.ContinueQueryModuleInfoCommand;
import com.lorvevel.liblogdump.onlinedump.OnlineReadStage;
import com.lorvevel.liblogdump.onlinedump.OverBtStartCommand;
import com.lorvevel.liblogdump.onlinedump.QueryModuleInfoCommand;
import com.lorvevel.liblogdump.onlinedump.SetModuleInfoCommand;
import com.lorvevel.liblogdump.stage.AssertStage;
import com.lorvevel.liblogdump.stage.DumpStage;
import com.lorvevel.liblogdump.stage.ReadPageStage;
import com.lorvevel.liblogdump.twomicdump.AirDumpStage;
import com.lorvevel.liblogdump.twomicdump.TwoMicLogWriter;
import com.lorvevel.liblogger.LorvevelLogger;

import util.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DumpManager {
    /**
     * Holds the same text as the tag passed to host.cancelTask whenever the queue runs dry, fails
     * or times out.
     */
    public static final String DUMP_TAG = "LorvevelDump";
    private static final String LOG_TAG = "LorvevelDumpMgr";
    public Context context;
    public LogDumpManager session;
    LorvevelLogger logger;
    DumpListenerManager listenerManager;
    /**
     * A concurrent queue, so stages can be offered from any thread; its monitor also guards timer
     * replacement and stage start.
     */
    protected Queue<DumpStage> stageQueue;
    /**
     * Held while a packet is handled and while a response timeout is handled, so the two paths
     * never change currentStage at the same time.
     */
    ReentrantLock packetLock;
    ReentrantLock stateLock;
    com.lorvevel.liblinker.host.AbstractHost host;
    String name;
    /**
     * Stored only for stages to read back through getParams.
     */
    private byte[] params;
    private byte[] payload;
    /**
     * Delay used by scheduleRespTimeout, 3000 ms by default. After a stop-on-error the receive
     * path also copies it into stopTimeoutMs.
     */
    private int respTimeoutMs;
    private final int rspTimeoutMs;
    private int stopTimeoutMs;
    /**
     * Set by startOnlineRecording and cleared by stopOnlineDump as soon as each stage is queued,
     * without waiting for the device's reply.
     */
    private boolean onlineRecording;
    /**
     * When true, any failed stage that doesn't retry stops the whole queue, even if the stage's
     * own isStopWhenFail is false.
     */
    private boolean stopOnError;
    private final int lockWaitMs;
    /**
     * At most one pending response timer exists. It is replaced by scheduleRespTimeout and
     * discarded by cancelTimer.
     */
    private Timer timer;
    private com.lorvevel.liblinker.model.LinkParam deviceModel;
    /**
     * Null means idle. startNextStage polls the queue only in that state, and every stop path sets
     * it back to null.
     */
    private DumpStage currentStage;
    /**
     * Created by startTwoMicDump; handleLogData writes every finished sample line into it.
     */
    private com.lorvevel.liblogdump.twomicdump.TwoMicLogWriter twoMicWriter;
    private com.lorvevel.liblinker.host.HostStateListener stateListener;
    private com.lorvevel.liblinker.host.HostListener packetListener;
    private StringBuilder sampleBuilder;
    /**
     * Number of 16-bit samples per output line; 0 means it has not yet been worked out from a
     * packet length.
     */
    private int samplesPerLine;

    /**
     * Registers the given DumpListener with the shared listener manager under the manager's key,
     * then attaches the state and data listeners to the host. From then on, every host packet and
     * connection event flows through this object.
     */
    public DumpManager(String name, com.lorvevel.liblinker.host.AbstractHost host, DumpListener listener, com.lorvevel.liblinker.model.LinkParam deviceModel, Context context) {
        this.logger = LorvevelLogger.getInstance();
        this.listenerManager = DumpListenerManager.getInstance();
        this.stageQueue = new ConcurrentLinkedQueue();
        this.respTimeoutMs = 3000;
        this.rspTimeoutMs = 5000;
        this.stopTimeoutMs = 3000;
        this.lockWaitMs = 3000;
        this.onlineRecording = false;
        this.stopOnError = false;
        this.packetLock = new ReentrantLock();
        this.stateLock = new ReentrantLock();
        // Returning false tells the host that this listener did not consume the packet, either
        // because no stage is current or because the packet is not the current stage's reply.
        this.packetListener = new com.lorvevel.liblinker.host.HostListener() {
            public boolean onHostPacketReceived(byte[] packet) {
                DumpManager.this.logger.d("LorvevelDumpMgr", "onHostPacketReceived: " + ByteUtils.toHexString(packet));

                try {
                    // Takes the lock at once if it is free, otherwise waits up to 5 seconds for
                    // the timeout task or an earlier packet to finish.
                    if (DumpManager.this.packetLock.tryLock() || DumpManager.this.packetLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        // The race ID is a little-endian u16 at offsets 4–5; for example,
                        // packet[4]=0x34 and packet[5]=0x12 give 0x1234. The type byte sits at
                        // offset 1.
                        int raceId = ByteUtils.bytesToU16(packet[5], packet[4]);
                        byte raceType = packet[1];
                        // Indications of type 93 carrying dump data bypass the stage queue
                        if (raceType == (byte) 93) {
                            boolean handled;
                            // ID 3594 and the listed group go to the session's parser, and 3595 is
                            // decoded here as sample data. Any other type-93 ID falls through and
                            // is matched against the current stage.
                            if (raceId != 3594) {
                                if (raceId != 3595) {
                                    if (raceId != 3856 && raceId != 3857 && raceId != 3904 && raceId != 3905 && raceId != 7689) {
                                        handled = false;
                                    } else {
                                        DumpManager.this.session.enqueue(packet);
                                        handled = true;
                                    }
                                } else {
                                    DumpManager.this.handleLogData(packet);
                                    handled = true;
                                }
                            } else {
                                DumpManager.this.session.enqueue(packet);
                                handled = true;
                            }

                            if (handled) {
                                return true;
                            }
                        }

                        // Packets that were not routed above can only be a stage reply, so with no
                        // current stage they are left unconsumed.
                        if (DumpManager.this.currentStage != null) {
                            if (DumpManager.this.currentStage == null) {
                                return true;
                            } else if (!DumpManager.this.currentStage.isExpectedResp(raceId, raceType, packet)) {
                                DumpManager.this.logger.d("LorvevelDumpMgr", "not the expected race ID or Type");
                                return false;
                            } else {
                                // The timer is cancelled before the stage handles the reply, so a
                                // late timeout cannot retry a stage whose answer is already being
                                // processed.
                                DumpManager.this.cancelTimer();
                                DumpManager.this.currentStage.handleResp(raceId, packet, raceType);
                                if (DumpManager.this.currentStage.isRespStatusSuccess()) {
                                    DumpManager.this.logger.d("LorvevelDumpMgr", "is received.");
                                    // A successful reply with ID 1027 is also copied to the
                                    // session's parser, as well as being handled by the stage.
                                    if (raceId == 1027) {
                                        DumpManager.this.session.enqueue(packet);
                                    }

                                    DumpManager.this.listenerManager.notifyStageSuccess(DumpManager.this.currentStage.getSimpleName());
                                } else {
                                    // When the stage chooses to retry, it stays current and no
                                    // further stage is polled; the retry's own reply or timeout
                                    // drives it from here.
                                    if (DumpManager.this.currentStage.doRetry()) {
                                        return true;
                                    }

                                    // Stopping drops every queued stage and the current one, then
                                    // reports the failed stage's name. Without either flag, a
                                    // failure falls through and the next stage runs just as after
                                    // a success.
                                    if (DumpManager.this.stopOnError || DumpManager.this.currentStage.isStopWhenFail()) {
                                        DumpManager.this.logger.d("LorvevelDumpMgr", "stop when fail");
                                        String stageName = DumpManager.this.currentStage.getSimpleName();
                                        DumpManager.this.clearStages();
                                        DumpManager.this.currentStage = null;
                                        DumpManager.this.host.cancelTask("LorvevelDump");
                                        DumpManager.this.logger.d("LorvevelDumpMgr", "gLorvevelDumpListenerMgr.onStopped()");
                                        DumpManager.this.listenerManager.notifyStopped(stageName);
                                        DumpManager.this.setStopTimeoutMs(DumpManager.this.respTimeoutMs);
                                        return true;
                                    }
                                }

                                // The next stage is started on the main looper, after this call
                                // has returned and released packetLock. The runnable reads
                                // currentStage only when it runs.
                                DumpManager.this.currentStage = DumpManager.this.stageQueue.poll();
                                if (DumpManager.this.currentStage != null) {
                                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                        public void run() {
                                            DumpManager.this.currentStage.start();
                                        }
                                    });
                                } else {
                                    DumpManager.this.logger.d("LorvevelDumpMgr", "mCurrentStage == null");
                                    // An empty queue leaves currentStage null, so the next
                                    // startNextStage call can poll again.
                                    DumpManager.this.host.cancelTask("LorvevelDump");
                                }

                                return true;
                            }
                        }

                        return false;
                    }

                    return true;
                } catch (Exception e) {
                    DumpManager.this.logger.e(e);
                } finally {
                    DumpManager.this.packetLock.unlock();
                }

                return true;
            }

            public void onHostScheduleTimeout(HostScheduler.ScheduleTask task) {
            }
        };
        this.stateListener = new com.lorvevel.liblinker.host.HostStateListener() {
            // Selects the H4 transport as soon as the host reports that it is initialised.
            public void onHostInitialized() {
                DumpManager.this.host.setTransport(AbstractTransport.Type.H4);
            }

            // On every (re)connect the current stage is started again from the beginning, which
            // resends its request; queued stages keep their order.
            public void onHostConnected() {
                synchronized (DumpManager.this.stageQueue) {
                    if (DumpManager.this.currentStage != null) {
                        DumpManager.this.currentStage.start();
                    }
                }
            }

            // Listeners hear of a disconnect only when a stage was current; with no stage in
            // flight this returns silently.
            public void onHostDisconnected() {
                DumpManager.this.logger.d("LorvevelDumpMgr", "onHostDisconnected reopen flag: " + DumpManager.this.host.isConnectable());
                if (DumpManager.this.currentStage == null) {
                    return;
                }

                // Only a stage whose reply type is 92 is aborted, along with the whole queue,
                // before reopening when the host allows it. Any other stage stays current and is
                // restarted by onHostConnected.
                if (DumpManager.this.currentStage.getRespType() == 92) {
                    DumpManager.this.abortCurrentStage();
                    if (DumpManager.this.host.isConnectable()) {
                        DumpManager.this.host.reopen();
                    }
                }
                DumpManager.this.listenerManager.notifyDisconnected();
            }

            public void onHostWaitingConnectable() {

            }

            public void onHostError(int error) {
            }
        };
        this.deviceModel = deviceModel;
        this.sampleBuilder = new StringBuilder();
        this.samplesPerLine = 0;
        this.name = name;
        this.listenerManager.addListener("LorvevelDumpMgr", listener);
        this.host = host;
        host.addStateListener("LorvevelDumpMgr", this.stateListener);
        this.host.addDataListener("LorvevelDumpMgr", this.packetListener);
        this.context = context;
    }

    /**
     * Builds the same listeners as the other constructor but registers no DumpListener;
     * addListener attaches one later.
     */
    public DumpManager(String name, com.lorvevel.liblinker.host.AbstractHost host, LinkParam deviceModel, Context context) {
        this.logger = LorvevelLogger.getInstance();
        this.listenerManager = DumpListenerManager.getInstance();
        this.stageQueue = new ConcurrentLinkedQueue();
        this.respTimeoutMs = 3000;
        this.rspTimeoutMs = 5000;
        this.stopTimeoutMs = 3000;
        this.lockWaitMs = 3000;
        this.onlineRecording = false;
        this.stopOnError = false;
        this.packetLock = new ReentrantLock();
        this.stateLock = new ReentrantLock();
        this.packetListener = new com.lorvevel.liblinker.host.HostListener() {
            // Routes packets exactly as the first constructor's listener does: type-93 indications
            // bypass the queue, and everything else is matched against currentStage.
            public boolean onHostPacketReceived(byte[] packet) {
                DumpManager.this.logger.d("LorvevelDumpMgr", "onHostPacketReceived: " + ByteUtils.toHexString(packet));

                try {
                    if (DumpManager.this.packetLock.tryLock() || DumpManager.this.packetLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        int raceId = ByteUtils.bytesToU16(packet[5], packet[4]);
                        byte raceType = packet[1];
                        // Indications of type 93 carrying dump data bypass the stage queue
                        if (raceType == (byte) 93) {
                            boolean handled;
                            if (raceId != 3594) {
                                if (raceId != 3595) {
                                    if (raceId != 3856 && raceId != 3857 && raceId != 3904 && raceId != 3905 && raceId != 7689) {
                                        handled = false;
                                    } else {
                                        DumpManager.this.session.enqueue(packet);
                                        handled = true;
                                    }
                                } else {
                                    DumpManager.this.handleLogData(packet);
                                    handled = true;
                                }
                            } else {
                                DumpManager.this.session.enqueue(packet);
                                handled = true;
                            }

                            if (handled) {
                                return true;
                            }
                        }

                        if (DumpManager.this.currentStage != null) {
                            if (DumpManager.this.currentStage == null) {
                                return true;
                            } else if (!DumpManager.this.currentStage.isExpectedResp(raceId, raceType, packet)) {
                                DumpManager.this.logger.d("LorvevelDumpMgr", "not the expected race ID or Type");
                                return false;
                            } else {
                                DumpManager.this.cancelTimer();
                                DumpManager.this.currentStage.handleResp(raceId, packet, raceType);
                                if (DumpManager.this.currentStage.isRespStatusSuccess()) {
                                    DumpManager.this.logger.d("LorvevelDumpMgr", "is received.");
                                    if (raceId == 1027) {
                                        DumpManager.this.session.enqueue(packet);
                                    }

                                    DumpManager.this.listenerManager.notifyStageSuccess(DumpManager.this.currentStage.getSimpleName());
                                } else {
                                    if (DumpManager.this.currentStage.doRetry()) {
                                        return true;
                                    }

                                    // Same stop rule as above: either the global flag or the
                                    // stage's own flag ends the whole job.
                                    if (DumpManager.this.stopOnError || DumpManager.this.currentStage.isStopWhenFail()) {
                                        DumpManager.this.logger.d("LorvevelDumpMgr", "stop when fail");
                                        String stageName = DumpManager.this.currentStage.getSimpleName();
                                        DumpManager.this.clearStages();
                                        DumpManager.this.currentStage = null;
                                        DumpManager.this.host.cancelTask("LorvevelDump");
                                        DumpManager.this.logger.d("LorvevelDumpMgr", "gLorvevelDumpListenerMgr.onStopped()");
                                        DumpManager.this.listenerManager.notifyStopped(stageName);
                                        DumpManager.this.setStopTimeoutMs(DumpManager.this.respTimeoutMs);
                                        return true;
                                    }
                                }

                                // The next stage is again started on the main looper, outside
                                // packetLock.
                                DumpManager.this.currentStage = DumpManager.this.stageQueue.poll();
                                if (DumpManager.this.currentStage != null) {
                                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                        public void run() {
                                            DumpManager.this.currentStage.start();
                                        }
                                    });
                                } else {
                                    DumpManager.this.logger.d("LorvevelDumpMgr", "mCurrentStage == null");
                                    DumpManager.this.host.cancelTask("LorvevelDump");
                                }

                                return true;
                            }
                        }

                        return false;
                    }

                    return true;
                } catch (Exception e) {
                    DumpManager.this.logger.e(e);
                } finally {
                    DumpManager.this.packetLock.unlock();
                }

                return true;
            }

            public void onHostScheduleTimeout(HostScheduler.ScheduleTask task) {
            }
        };
        // Connection events are handled as in the first constructor: a stage is restarted on
        // connect, and a type-92 stage is aborted on disconnect.
        this.stateListener = new com.lorvevel.liblinker.host.HostStateListener() {
            public void onHostInitialized() {
                DumpManager.this.host.setTransport(AbstractTransport.Type.H4);
            }

            public void onHostConnected() {
                synchronized (DumpManager.this.stageQueue) {
                    if (DumpManager.this.currentStage != null) {
                        DumpManager.this.currentStage.start();
                    }
                }
            }

            public void onHostDisconnected() {
                DumpManager.this.logger.d("LorvevelDumpMgr", "onHostDisconnected reopen flag: " + DumpManager.this.host.isConnectable());
                if (DumpManager.this.currentStage == null) {
                    return;
                }

                if (DumpManager.this.currentStage.getRespType() == 92) {
                    DumpManager.this.abortCurrentStage();
                    if (DumpManager.this.host.isConnectable()) {
                        DumpManager.this.host.reopen();
                    }
                }
                DumpManager.this.listenerManager.notifyDisconnected();
            }

            public void onHostWaitingConnectable() {

            }

            public void onHostError(int error) {
            }
        };
        this.sampleBuilder = new StringBuilder();
        this.samplesPerLine = 0;
        this.name = name;
        this.host = host;
        host.addStateListener("LorvevelDumpMgr", this.stateListener);
        this.host.addDataListener("LorvevelDumpMgr", this.packetListener);
        this.context = context;
        this.deviceModel = deviceModel;
    }

    /**
     * Runs under the stageQueue monitor so it cannot overlap scheduleRespTimeout replacing the
     * timer. Timer.cancel drops a task that has not yet run.
     */
    private void cancelTimer() {
        synchronized (this.stageQueue) {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }

        }
    }

    /**
     * Turns one raw log-data packet into text lines of signed 16-bit samples. For example, a
     * length field of 36 (bytes 2–3, little-endian) minus the two ID bytes leaves 34 data bytes
     * from offset 6, which is 17 samples.
     */
    private void handleLogData(byte[] packet) {
        int dataLength = ByteUtils.bytesToShort(packet[3], packet[2]) - 2;
        // Rejects negative or over-long lengths before arraycopy, so a short or malformed packet
        // is logged and dropped instead of read past its end.
        if (dataLength < 0 || dataLength > packet.length - 6) {
            this.logger.d("LorvevelDumpMgr", "handleLogData: invalid length " + dataLength);
            return;
        }

        // The number of samples per line is guessed once from the payload length
        if (this.samplesPerLine == 0) {
            // The checks run in the order 17, 18, 24, 27, and each match overwrites the one
            // before, so the last divisor that fits wins. For 54 bytes, 18 matches and then 27
            // replaces it. If none divides, the value stays 0 and is tried again on the next
            // packet.
            if (dataLength % 17 == 0) {
                this.samplesPerLine = 17;
            }

            if (dataLength % 18 == 0) {
                this.samplesPerLine = 18;
            }

            if (dataLength % 24 == 0) {
                this.samplesPerLine = 24;
            }

            if (dataLength % 27 == 0) {
                this.samplesPerLine = 27;
            }
        }

        byte[] data = new byte[dataLength];
        System.arraycopy(packet, 6, data, 0, dataLength);
        int sampleCount = 0;

        // Reads little-endian pairs; a trailing odd byte is ignored. While samplesPerLine is 0, no
        // line is ever emitted and the samples just build up in sampleBuilder.
        for (int offset = 0; offset + 1 < dataLength; offset += 2) {
            short sample = ByteUtils.bytesToShort(data[offset + 1], data[offset]);
            ++sampleCount;
            this.sampleBuilder.append(sample);
            this.sampleBuilder.append(' ');
            // sampleCount is local, so a packet whose sample count is not a multiple of
            // samplesPerLine leaves its tail text in sampleBuilder for the next line.
            if (sampleCount == this.samplesPerLine) {
                // Each finished line is trimmed of its trailing space and given a newline, then
                // sent to the listeners and to twoMicWriter. The writer must already have been
                // created by startTwoMicDump.
                LogLine logLine = new LogLine();
                logLine.type = 2;
                String line = this.sampleBuilder.toString().trim() + "\n";
                logLine.text = line;
                this.listenerManager.notifyLogLine(line);
                this.twoMicWriter.write(logLine);
                this.sampleBuilder.setLength(0);
                sampleCount = 0;
            }
        }

    }

    /**
     * Appends without clearing, so the status query runs after any stages that are already
     * pending.
     */
    public void startMiniDump() {
        QueryMinidumpStatus1562Stage stage = new QueryMinidumpStatus1562Stage(this);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * Clearing removes only pending stages. A stage that is still current keeps running, and the
     * new query starts once that stage's reply is handled.
     */
    public void startOnlineDump() {
        this.clearStages();
        QueryModuleInfoCommand stage = new QueryModuleInfoCommand(this);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * Only enqueues; the stage starts when the receive path polls it after the current stage
     * finishes.
     */
    public void queueOnlineDump() {
        ContinueQueryModuleInfoCommand stage = new ContinueQueryModuleInfoCommand(this);
        this.stageQueue.offer(stage);
    }

    public void startOfflineDump() {
        QueryOfflinelogStatus1573Stage stage = new QueryOfflinelogStatus1573Stage(this);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * Queues one ReadPageStage per 256-byte page, each with bytes 0–1 fixed and bytes 2–5 holding
     * the page address in intToBytes order. For example, address 0x1000 with 3 pages reads 0x1000,
     * 0x1100 and 0x1200.
     */
    public void queueMemoryRead(int address, int pageCount) {
        this.clearStages();

        for (int page = 0; page < pageCount; ++page) {
            ReadPageStage stage = new ReadPageStage(this);
            byte[] request = stage.readRequest;
            request[0] = 0;
            request[1] = 1;
            byte[] addressBytes = ByteUtils.intToBytes(address);
            stage.readRequest[2] = addressBytes[0];
            stage.readRequest[3] = addressBytes[1];
            stage.readRequest[4] = addressBytes[2];
            stage.readRequest[5] = addressBytes[3];
            this.stageQueue.offer(stage);
            address += 256;
        }

        this.startNextStage();
    }

    public void setOutputPath(String path) {
        this.listenerManager.setOutputPath(path);
    }

    public void setSessionInfo(String first, String second) {
        // Requires a session; it is passed straight to the current LogDumpManager.
        this.session.renameOutput(first, second);
    }

    /**
     * Empties only pending stages; currentStage and any armed timer are left untouched.
     */
    public synchronized void clearStages() {
        Queue queue = this.stageQueue;
        if (queue != null) {
            queue.clear();
        }

    }

    public void startCpuFilter() {
        CpuFilterSaveStage stage = new CpuFilterSaveStage(this);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * The timer is armed before sending, so a reply that comes back at once finds a timer to
     * cancel. If sendData returns false, the timer stays armed and the timeout path takes over.
     */
    public boolean sendRaceCommand(RacePacket packet) {
        if (packet.isNeedResp()) {
            this.scheduleRespTimeout();
        }

        return this.host.sendData(packet.getRaw());
    }

    /**
     * The three bytes are passed to the stage as given; the stage is appended behind any pending
     * work.
     */
    public void queueCpuFilter(byte first, byte second, byte third) {
        CpuFilterSetStage stage = new CpuFilterSetStage(this, first, second, third);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public void setStopOnError(boolean stopOnError) {
        this.stopOnError = stopOnError;
    }

    /**
     * The status stage is queued before the reset stage, so the reset only runs after the status
     * write has been handled.
     */
    public void queueMiniDumpOffline(byte status) {
        SetMinidumpStatus statusStage = new SetMinidumpStatus(this, status);
        this.stageQueue.offer(statusStage);
        ResetStageWithPayload resetStage = new ResetStageWithPayload(this);
        this.stageQueue.offer(resetStage);
        this.startNextStage();
    }

    /**
     * Uses the alternate status stage followed by a plain ResetStage, again in that order.
     */
    public void queueMiniDumpOfflineStop(byte status) {
        SetMinidumpStatusAlt statusStage = new SetMinidumpStatusAlt(this, status);
        this.stageQueue.offer(statusStage);
        ResetStage resetStage = new ResetStage(this);
        this.stageQueue.offer(resetStage);
        this.startNextStage();
    }

    /**
     * The int argument is narrowed to a byte, keeping its low 8 bits; for example, 300 becomes 44.
     */
    public void queueOnlineDumpWithArgs(byte first, int second, byte third, byte fourth) {
        SetModuleInfoCommand stage = new SetModuleInfoCommand(this, first, (byte) second, third, fourth);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * Queues an offline-log status write followed by a reset, in that order.
     */
    public void queueDumpStart(byte status) {
        SetOfflinelogStatus statusStage = new SetOfflinelogStatus(this, status);
        this.stageQueue.offer(statusStage);
        ResetStage resetStage = new ResetStage(this);
        this.stageQueue.offer(resetStage);
        this.startNextStage();
    }

    public void setStopTimeoutMs(int stopTimeoutMs) {
        this.stopTimeoutMs = stopTimeoutMs;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Opens a new writer whose file is named 2MicDump_ plus a yyyyMMdd_HHmmss local timestamp.
     * This happens before the on command is sent, so log-data packets always have a writer to go
     * to. onOffParam[0] is 1 here and 0 in stopTwoMicDump.
     */
    public void startTwoMicDump() {
        this.twoMicWriter = new TwoMicLogWriter();
        String timestamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(Calendar.getInstance().getTime());
        this.twoMicWriter.open("2MicDump", "2MicDump_" + timestamp + ".log");
        this.clearStages();
        AirDumpStage stage = new AirDumpStage(this);
        stage.onOffParam[0] = 1;
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * Each call replaces the session with a fresh AncDump parser session before the on command
     * (payload[1]=1) is queued. stopAncDump sends the same bytes with payload[1]=0.
     */
    public void startAncDump(byte mode) {
        this.session = new LogDumpManager("AncDump", "anc_dump");
        this.session.switchParser(this.context, AbstractLogParser.Type.AncDump);
        this.session.start();
        this.clearStages();
        AirDumpOnOffStage stage = new AirDumpOnOffStage(this);
        stage.payload[0] = 10;
        stage.payload[1] = 1;
        stage.payload[2] = mode;
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * The page count truncates: length 1000 gives 3 pages, or 768 bytes, and the last 232 bytes
     * are not read. A length under 256 returns before any session is created.
     */
    public void startMimiDump(int address, int length, String fileName, String folderName) {
        int pageCount = length / 256;
        if (pageCount == 0) {
            return;
        }

        this.session = new LogDumpManager(folderName, fileName);
        this.session.switchParser(this.context, AbstractLogParser.Type.Mimidump);
        this.session.start();
        this.queueMemoryRead(address, pageCount);
    }

    /**
     * The flag is set as soon as the start command is queued, whatever the device later answers.
     */
    public void startOnlineRecording() {
        OverBtStartCommand stage = new OverBtStartCommand(this);
        stage.payload[0] = 1;
        this.stageQueue.offer(stage);
        this.startNextStage();
        this.onlineRecording = true;
    }

    /**
     * Only creates and starts the parser session; it queues no stage. A session must exist before
     * indications are routed to session.enqueue.
     */
    public void startOnlineSession(String first, String second) {
        this.session = new LogDumpManager(first, second);
        this.session.switchParser(this.context, AbstractLogParser.Type.Onlinedump);
        this.session.start();
    }

    /**
     * Polls only when idle, so calling it while a stage is in flight just leaves the new stage
     * queued. When idle, callers offer a stage first, because poll on an empty queue returns null.
     */
    public synchronized void startNextStage() {
        synchronized (this.stageQueue) {
            if (this.currentStage == null) {
                this.currentStage = this.stageQueue.poll();
                this.currentStage.start();
            }

        }
    }

    /**
     * Replaces any pending timer with a new one-shot Timer that fires ResponseTimeoutTask after
     * respTimeoutMs.
     */
    public void scheduleRespTimeout() {
        synchronized (this.stageQueue) {
            this.cancelTimer();
            this.timer = new Timer();
            this.timer.schedule(new ResponseTimeoutTask(), this.respTimeoutMs);
        }
    }

    /**
     * The writer is closed right after the off command is queued, without waiting for the device's
     * reply.
     */
    public void stopTwoMicDump() {
        this.clearStages();
        AirDumpStage stage = new AirDumpStage(this);
        stage.onOffParam[0] = 0;
        this.cancelTimer();
        this.stageQueue.offer(stage);
        this.startNextStage();
        this.twoMicWriter.close();
    }

    /**
     * The session is stopped right after the off command is queued, not when its reply arrives.
     */
    public void stopAncDump(byte mode) {
        this.clearStages();
        AirDumpOnOffStage stage = new AirDumpOnOffStage(this);
        stage.payload[0] = 10;
        stage.payload[1] = 0;
        stage.payload[2] = mode;
        this.stageQueue.offer(stage);
        this.startNextStage();
        this.session.stop();
    }

    /**
     * Safe to call before any session exists.
     */
    public void stopDumpSession() {
        LogDumpManager session = this.session;
        if (session != null) {
            session.stop();
        }

    }

    public void stopOnlineDump() {
        this.clearStages();
        OverBtStartCommand stage = new OverBtStartCommand(this);
        stage.payload[0] = 0;
        this.stageQueue.offer(stage);
        this.startNextStage();
        this.onlineRecording = false;
    }

    /**
     * Stops the session, then resets it; with no session it does nothing.
     */
    public void stopAndCloseSession() {
        LogDumpManager session = this.session;
        if (session != null) {
            session.stop();
            this.session.reset();
        }

    }

    /**
     * Drops pending stages, then queues the trigger that starts reading the offline log.
     */
    public void queueOfflineRead() {
        this.clearStages();
        TriggerLogDump stage = new TriggerLogDump(this);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * Adds the listener to the shared listener manager under the given key.
     */
    public void addListener(String key, DumpListener listener) {
        this.listenerManager.addListener(key, listener);
    }

    /**
     * Expects a current stage. It stops that stage, empties the queue and returns to idle so
     * startNextStage can poll again.
     */
    public void abortCurrentStage() {
        this.currentStage.stop();
        this.stageQueue.clear();
        this.currentStage = null;
    }

    /**
     * Detaches from the host and removes every listener from the manager obtained through
     * getInstance, not just the one this object added.
     */
    public void destroy() {
        this.logger.d("LorvevelDumpMgr", "destroy()");
        this.host.removeStateListener("LorvevelDumpMgr");
        this.host.removeDataListener("LorvevelDumpMgr");
        this.listenerManager.removeAllListeners();
    }

    /**
     * The string is handed to the stage, and the stage is appended behind any pending work.
     */
    public void queueOnlineRead(String value) {
        OnlineReadStage stage = new OnlineReadStage(this, value);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    public byte[] getParams() {
        return this.params;
    }

    public void queueOfflineDump() {
        GetExceptionLogAddress stage = new GetExceptionLogAddress(this);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    public com.lorvevel.liblinker.host.AbstractHost getHost() {
        return this.host;
    }

    public LinkParam getDeviceModel() {
        return this.deviceModel;
    }

    public void queueMiniDumpCheck() {
        DumpAddressStage stage = new DumpAddressStage(this);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * Expects a session and returns whatever its getResult gives.
     */
    public String getSessionName() {
        return this.session.getResult();
    }

    public void queueMiniDumpAbort() {
        BootReasonStage stage = new BootReasonStage(this);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public boolean isOnlineRecording() {
        return this.onlineRecording;
    }

    /**
     * Drops pending stages, then queues AssertStage on its own.
     */
    public void queueStageStop() {
        this.clearStages();
        AssertStage stage = new AssertStage(this);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * Appends CpuFilterInfoStage with the given byte and starts it if nothing else is in flight.
     */
    public void queueCpuFilterStop(byte value) {
        CpuFilterInfoStage stage = new CpuFilterInfoStage(this, value);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * Queues a dump-log address query for the given dump type and index.
     */
    public void queueOfflineDumpType(DumpTypeEnum dumpType, int index) {
        QueryDumpLogAddress stage = new QueryDumpLogAddress(this, dumpType, index);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * Queues a dump-region query for the given dump type.
     */
    public void queueOfflineDumpPrepare(DumpTypeEnum dumpType) {
        GetDumpRegionInfo stage = new GetDumpRegionInfo(this, dumpType);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    public void queueMiniDumpReset() {
        QueryMinidumpStatusStage stage = new QueryMinidumpStatusStage(this);
        this.stageQueue.offer(stage);
        this.startNextStage();
    }

    /**
     * Runs on the Timer's thread and takes packetLock, so a timeout and a reply arriving at the
     * same moment are handled one after the other.
     */
    class ResponseTimeoutTask extends TimerTask {
        public void run() {
            Log.d("LorvevelDumpMgr", "RspTimeoutTask()");

            try {
                if (DumpManager.this.packetLock.tryLock() || DumpManager.this.packetLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    // The one-shot timer has fired, so it is cancelled, which ends its thread, and
                    // dropped; a retry that sends again arms a new one.
                    DumpManager.this.cancelTimer();
                    if (DumpManager.this.currentStage == null) {
                        DumpManager.this.currentStage = null;
                        DumpManager.this.host.cancelTask("LorvevelDump");
                        return;
                    }

                    String stageName = DumpManager.this.currentStage.getSimpleName();
                    DumpManager.this.logger.d("LorvevelDumpMgr", stageName + ": RspTimeoutTask");
                    // Retrying keeps the stage current and skips the stop. Unlike the failure
                    // path, a timeout that is not retried always stops the queue, whatever
                    // stopOnError says.
                    if (DumpManager.this.currentStage.doRetry()) {
                        return;
                    }

                    DumpManager.this.clearStages();
                    DumpManager.this.currentStage = null;
                    DumpManager.this.host.cancelTask("LorvevelDump");
                    DumpManager.this.listenerManager.notifyRespTimeout(stageName);
                    return;
                }
            } catch (Exception e) {
                DumpManager.this.logger.e(e);
                return;
            } finally {
                DumpManager.this.packetLock.unlock();
            }

        }
    }
}
