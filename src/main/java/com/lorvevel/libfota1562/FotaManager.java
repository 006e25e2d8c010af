/*
 * Runs firmware-over-the-air updates, NVR writes and state queries for an agent device and,
 * through relay stages, its partner. It does this by filling a shared queue with stage objects and
 * running them one after another over a linked host. Each public entry point clears stageQueue,
 * offers stages in a fixed order and calls startStages, which polls and starts the first. Replies
 * reach hostDataListener, which hands each packet to currentStage under stageLock; a finished
 * stage may drop later stages it lists as skippable before the next one starts. Two one-shot
 * timers pace delayed sends and resend on silence, and queried state words pick the follow-up flow
 * reported to the app.
 */
package com.lorvevel.libfota1562;

import android.content.Context;
import android.util.Log;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaErrorMessages;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.model.FotaDualParams;
import com.lorvevel.libfota1562.model.FotaSingleParams;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage.SKIP_TYPE;
import com.lorvevel.libfota1562.stage.forSingle.DetachResetStage;
import com.lorvevel.libfota1562.stage.forSingle.CheckIntegrityStorageStage;
import com.lorvevel.libfota1562.stage.forSingle.CommitStage;
import com.lorvevel.libfota1562.stage.forSingle.GetEraseStatusStage;
import com.lorvevel.libfota1562.stage.forSingle.ComparePartitionFsStage;
import com.lorvevel.libfota1562.stage.forSingle.ComparePartitionStage;
import com.lorvevel.libfota1562.stage.forSingle.DetachAddrStageForSingle;
import com.lorvevel.libfota1562.stage.forSingle.DetachResetStage;
import com.lorvevel.libfota1562.stage.forSingle.ErasePartitionStage;
import com.lorvevel.libfota1562.stage.forSingle.PartitionInfoStage;
import com.lorvevel.libfota1562.stage.forSingle.RofsVersionStage;
import com.lorvevel.libfota1562.stage.forSingle.LockUnlockStage;
import com.lorvevel.libfota1562.stage.forSingle.PrepareCmdStageForSingle;
import com.lorvevel.libfota1562.stage.forSingle.QueryPartitionStageForSingle;
import com.lorvevel.libfota1562.stage.forSingle.QueryStateStage;
import com.lorvevel.libfota1562.stage.forSingle.VersionStage;
import com.lorvevel.libfota1562.stage.forSingle.ReclaimNvkeyStage;
import com.lorvevel.libfota1562.stage.forSingle.ResumeDspStage;
import com.lorvevel.libfota1562.stage.forSingle.SingleDataStage;
import com.lorvevel.libfota1562.stage.forSingle.SingleProgramStage;
import com.lorvevel.libfota1562.stage.forSingle.SingleSetStateStage;
import com.lorvevel.libfota1562.stage.forSingle.SingleStateCheckStage;
import com.lorvevel.libfota1562.stage.forSingle.StartTransactionStage;
import com.lorvevel.libfota1562.stage.forSingle.StopStage;
import com.lorvevel.libfota1562.stage.forTws.DetachResetRelayStage;
import com.lorvevel.libfota1562.stage.forTws.CheckIntegrityStorageRelayStage;
import com.lorvevel.libfota1562.stage.forTws.CheckPartnerStageForTWS;
import com.lorvevel.libfota1562.stage.forTws.CommitRelayStage;
import com.lorvevel.libfota1562.stage.forTws.ComparePartitionFsRelayStage;
import com.lorvevel.libfota1562.stage.forTws.ComparePartitionRelayStage;
import com.lorvevel.libfota1562.stage.forTws.GetEraseStatusRelayStage;
import com.lorvevel.libfota1562.stage.forTws.DetachAddrStageForTWS;
import com.lorvevel.libfota1562.stage.forTws.DetachResetRelayStage;
import com.lorvevel.libfota1562.stage.forTws.ErasePartitionRelayStage;
import com.lorvevel.libfota1562.stage.forTws.FillFilterStageForTWS;
import com.lorvevel.libfota1562.stage.forTws.GetFsVersionStageForTWS;
import com.lorvevel.libfota1562.stage.forTws.LockUnlockStageForTWS;
import com.lorvevel.libfota1562.stage.forTws.PartitionEntry;
import com.lorvevel.libfota1562.stage.forTws.PrepareCmdStageForTWS;
import com.lorvevel.libfota1562.stage.forTws.WriteFlashRelayStage;
import com.lorvevel.libfota1562.stage.forTws.QueryPartitionStageForTWS;
import com.lorvevel.libfota1562.stage.forTws.QueryVersionStageForTWS;
import com.lorvevel.libfota1562.stage.forTws.ReclaimNvkeyRelayStage;
import com.lorvevel.libfota1562.stage.forTws.ResumeDspRelayStage;
import com.lorvevel.libfota1562.stage.forTws.StartTransactionStageForTWS;
import com.lorvevel.libfota1562.stage.forTws.SuspendDspRelayStage;
import com.lorvevel.libfota1562.stage.forTws.StopRelayStage;
import com.lorvevel.libfota1562.stage.forTws.TwsDataStage;
import com.lorvevel.libfota1562.stage.forTws.TwsEndStage;
import com.lorvevel.libfota1562.stage.forTws.TwsSetStateEndStage;
import com.lorvevel.liblinker.LinkManager;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostListener;
import com.lorvevel.liblinker.host.HostScheduler;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import nvr.BinFileEntry;
import nvr.BinFileParser;
import partner.PartnerEntry;
import util.ByteUtils;

public class FotaManager {

    /**
     * Also the key under which both host listeners are registered and later removed.
     */
    private static final String TAG = "Airoha1562FotaMgr";
    /**
     * Link parameters read from the host in the address constructor; getHostModel returns them as
     * stored.
     */
    public LinkParam hostModel;
    protected LorvevelLogger logger = LorvevelLogger.getInstance();
    protected LinkManager linker;
    protected AbstractHost host;
    protected Context context;
    public String deviceAddress;
    //----- File Stuffs -----------
    protected File agentFile;
    protected long agentFileSize;
    protected File partnerFile;
    protected long partnerFileSize;
    /**
     * Static, so one running flag is shared by every FotaManager in the process; startStages sets
     * it, and completion, errors, timeouts and disconnects clear it. isRunning reads it without an
     * instance.
     */
    static boolean isFotaRunning;
    static boolean isAbortRequested;
    protected File fileSystemFile;
    public long fileSystemSize;
    /**
     * Held while a reply packet is handled, while DelayedCmdTask sends its next batch and while
     * cleanForStop clears the queue, so the current stage and queue never change in the middle of
     * a stage's response handling.
     */
    static final Object stageLock = new Object();
    /**
     * rspTimerLock and delayedCmdLock each guard the cancel-then-create sequence of one timer, so
     * two callers cannot leave two live timers of the same kind.
     */
    static final Object rspTimerLock = new Object();
    static final Object delayedCmdLock = new Object();
    private Timer rspTimer;
    private TimerTask rspTimerTask;
    private Timer delayedCmdTimer;
    private TimerTask delayedCmdTask;
    protected InputStream agentStream;
    protected InputStream partnerStream;
    protected InputStream fileSystemStream;
    /**
     * Stages finished or skipped in the current run; the reply handler adds the size of a skip
     * list when a stage skips others, so progress counts skipped stages as done. totalStageCount
     * is taken from the queue size when a run starts.
     */
    protected int completedStageCount;
    protected int totalStageCount;
    protected FotaListenerMgr appCallback = FotaListenerMgr.getInstance();
    /**
     * Both start at 65535, which matches none of the states handleTwsQueriedStates tests for, so
     * before a state reply arrives that method falls through to its twsEnabled branch.
     */
    protected int agentQueryState = 65535;
    protected int partnerQueryState = 65535;
    /**
     * Chooses how state replies are dispatched and which info query queryAfterConnected reruns.
     */
    protected boolean isDualFota = false;
    private String partnerVersion;
    protected FotaSingleParams agentModel = new FotaSingleParams();
    protected FotaDualParams dualModel = new FotaDualParams();
    /**
     * When set, handleTwsQueriedStates notifies StartFota before checking states, and again when
     * no state pair matches.
     */
    protected boolean twsEnabled = false;
    protected FotaDualInfo dualInfo = new FotaDualInfo();
    protected FotaSingleInfo singleInfo = new FotaSingleInfo();
    private String agentVersion;
    private int retryCount;
    private String agentFsVersion;
    private String partnerFsVersion;
    byte keyType;
    byte[] keyBytes;
    private PartnerEntry callbackListener;
    /**
     * Defaults to 255 and is replaced by setPartitionLength; a length of 0 also raises
     * partitionLengthMismatch.
     */
    private int maxPacketSize = 255;
    private byte lastStopReason = -1;
    public static final int STATUS_OK = 0;
    /**
     * When true, the reply handler stops at the next completed stage and reports an interruption
     * instead of starting the following stage.
     */
    private boolean partitionLengthMismatch = false;
    /**
     * Retry types stay at -1 until the matching setter runs; an agent retry type of 2 also sets
     * isRetryPartner.
     */
    private byte agentRetryType = -1;
    private String agentStateHex;
    private byte partnerRetryType = -1;
    private String partnerStateHex;
    /**
     * Read on disconnect while a command is pending: true makes the host reconnect, after which
     * onHostInitialized can re-query; false just clears the running flag.
     */
    public boolean isAutoQuery = true;
    /**
     * Read when queues are built: true leaves out the state-check stages and the DSP resume stages
     * of the cancel flows, so it has to be set before a start or cancel call to take effect.
     */
    private boolean isSkipFileSystem = false;
    public AgentPartnerEnum agentPartner = AgentPartnerEnum.AGENT;
    /**
     * Side chosen by the last single start; startSingleCommit and startSingleReset use TWS stages
     * only when it is PARTNER, so null and AGENT both take the agent stages.
     */
    private AgentPartnerEnum activePartner;
    /**
     * Created lazily by putCache or removeCache; getCachedBytes treats a map not yet created as an
     * empty cache and returns null.
     */
    private ConcurrentHashMap<String, byte[]> agentCache;
    private ConcurrentHashMap<String, byte[]> partnerCache;
    /**
     * Always a ConcurrentLinkedQueue: resetStageQueue installs a new one and filterStageQueue
     * replaces it with a filtered copy, so a reference held to an older queue sees neither later
     * stages nor skips.
     */
    protected Queue<ILorvevelFotaStage> stageQueue;
    /**
     * The stage that replies are routed to; set by startStages, startSingleCommit,
     * startSingleReset and the reply handler, and left null once the last stage completes.
     */
    private ILorvevelFotaStage currentStage;
    protected boolean needFileSystemUpdate;
    /**
     * Mode for the run; most setters also copy it into dualModel.fotaMode, but the commit and
     * reset WithMode methods set only updateMode.
     */
    protected int updateMode;
    protected boolean isRetryPartner = false;

    /**
     * Creates a LinkManager for the context and attaches it; no device address is chosen, so host
     * is not assigned on this path and attachLinker registers listeners only if host is already
     * set.
     */
    public FotaManager(Context context) {
        LinkManager linker = new LinkManager(context);
        attachLinker(linker);
    }

    /**
     * Looks up the host for the address and registers both listeners under TAG, which is how
     * replies reach hostDataListener and link events reach hostStateListener; a failed
     * registration is only logged, leaving the manager without that callback.
     */
    public FotaManager(String deviceAddress, LinkManager linker) {
        this.deviceAddress = deviceAddress;
        this.linker = linker;
        this.host = linker.getHost(deviceAddress);
        this.hostModel = this.host != null ? this.host.getLinkParam() : null;
        this.context = this.linker.getContext();

        if (this.host != null) {
            if (!this.host.addHostStateListener(TAG, hostStateListener)) {
                logger.e(TAG, "failed to addHostStateListener");
            }

            if (!this.host.addDataListener(TAG, hostDataListener)) {
                logger.e(TAG, "failed to addDataListener");
            }
        }
    }

    /**
     * Stores the linker and its context, then registers the same two listeners as the address
     * constructor when a host is present.
     */
    private void attachLinker(LinkManager linker) {
        this.linker = linker;
        this.context = linker.getContext();

        if (this.host != null) {
            if (!this.host.addHostStateListener(TAG, hostStateListener)) {
                logger.e(TAG, "failed to addHostStateListener");
            }

            if (!this.host.addDataListener(TAG, hostDataListener)) {
                logger.e(TAG, "failed to addDataListener");
            }
        }
    }

    /**
     * Start dual FOTA with the user defined parameters.
     */
    public void startDualFota(String agentFilePath, String partnerFilePath,
                              FotaDualParams dualModel) throws IllegalArgumentException {
        logger.d(TAG, "startDualFota()");

        // Send window, parallel command limit, forceReset and sentCmdCount are static on
        // FotaStage, so they are set for the whole run here and pacing state left by an earlier
        // run is cleared before stages are queued.
        FotaStage.setSendWindow(dualModel.sendWindow);
        FotaStage.setMaxParallelCmd(dualModel.maxParallelCmd);
        FotaStage.forceReset = false;
        this.updateMode = dualModel.fotaMode;
        this.dualModel.fotaMode = dualModel.fotaMode;
        isDualFota = true;
        isAbortRequested = false;
        FotaStage.sentCmdCount = 0;
        // Only these three actions start anything; any other action value returns without touching
        // the queue.
        if (dualModel.action == FotaDualActionEnum.StartFota) {
            startDualFotaPartition(agentFilePath, partnerFilePath);
        } else if (dualModel.action == FotaDualActionEnum.RestoreNewFileSystem) {
            startDualFileSystemPartition(agentFilePath, true);
        } else if (dualModel.action == FotaDualActionEnum.UpdateNvr) {
            startDualNvr(agentFilePath, partnerFilePath);
        }
    }

    /**
     * Start single FOTA with the user defined parameters.
     */
    public boolean startSingleFota(String path, FotaSingleParams singleModel,
                                   byte agentPartner) {
        logger.d(TAG, "startSingleFota()");
        // Same static pacing setup as startDualFota, but marks the run as single so state replies
        // go through handleQueriedStates.
        FotaStage.setSendWindow(singleModel.sendWindow);
        FotaStage.setMaxParallelCmd(singleModel.maxParallelCmd);
        FotaStage.forceReset = false;
        this.updateMode = singleModel.fotaMode;
        this.dualModel.fotaMode = singleModel.fotaMode;
        isDualFota = false;
        isAbortRequested = false;
        FotaStage.sentCmdCount = 0;

        // Returns the partition starter's result; for UpdateNvr it returns true only when
        // startSingleNvr counted at least one entry, and any other action returns false without
        // queuing.
        if (singleModel.action == FotaSingleActionEnum.StartFota) {
            return startSingleFotaPartition(path, agentPartner);
        } else if (singleModel.action == FotaSingleActionEnum.RestoreNewFileSystem) {
            return startSingleFileSystemPartition(path, true, agentPartner);
        } else {
            if (singleModel.action == FotaSingleActionEnum.UpdateNvr) {
                final int ret = startSingleNvr(path, agentPartner);
                if (ret != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void queryDualFotaInfo() {
        logger.d(TAG, "queryDualFotaInfo()");
        // Clears the queue and the file-system flag, then queues for each side an NV key reclaim
        // and one zero byte written to entry ID 14848, partition filters, partition and version
        // queries, address and command preparation, and finally both state queries.
        resetStageQueue();
        isDualFota = true;
        logger.d(TAG, "reset mIsNeedToUpdateFileSystem = false");
        needFileSystemUpdate = false;

        stageQueue.offer(new CheckPartnerStageForTWS(this));
        stageQueue.offer(new ReclaimNvkeyStage(this, (short) 1));
        stageQueue.offer(new SingleDataStage(this, 14848, new byte[]{
                0}));
        stageQueue.offer(new ReclaimNvkeyRelayStage(this, (short) 1));
        stageQueue.offer(new TwsDataStage(this, 14848,
                new byte[]{0}));
        // One filter array holding both the (-1, 0) and (-1, 1) entries is shared by the agent and
        // partner filter stages.
        PartitionEntry[] entries = createAllFilters();
        stageQueue.offer(new PartitionInfoStage(this, entries));    // For Agent FOTA
        stageQueue.offer(new FillFilterStageForTWS(this, entries));        // For Partner FOTA
        // The same one-byte index 0xFF is passed to every query, CRC, state and stop stage in this
        // class.
        byte[] fileIndex = new byte[]{(byte) 0xFF};
        stageQueue.offer(new QueryPartitionStageForSingle(this, fileIndex)); // For Agent FOTA
        stageQueue.offer(new QueryPartitionStageForTWS(this, fileIndex)); // For Partner FOTA
        stageQueue.offer(new VersionStage(this, fileIndex)); // For Agent FOTA
        stageQueue.offer(new QueryVersionStageForTWS(this, fileIndex)); // For Partner FOTA

        stageQueue.offer(new DetachAddrStageForSingle(this));    // For Agent FOTA
        stageQueue.offer(new DetachAddrStageForTWS(this));        // For Partner FOTA

        stageQueue.offer(new PrepareCmdStageForSingle(this));
        stageQueue.offer(new PrepareCmdStageForTWS(this));
        // State queries come last, agent before partner; in dual mode only onPartnerQueryState
        // runs handleTwsQueriedStates, so agentQueryState has to be stored before that reply is
        // handled.
        stageQueue.offer(new QueryStateStage(this, fileIndex));
        stageQueue.offer(new TwsEndStage(this, fileIndex));
        startStages();
    }

    /**
     * Queues a commit and a set-state of 785 on the agent, then the same pair on the partner, and
     * runs them.
     */
    public void queryTwsStates() {
        resetStageQueue();
        stageQueue.offer(new CommitStage(this));
        stageQueue.offer(new SingleSetStateStage(this, 785));
        stageQueue.offer(new CommitRelayStage(this));
        stageQueue.offer(new TwsSetStateEndStage(this, 785));
        startStages();
    }

    /**
     * Stores the mode in updateMode and dualModel.fotaMode, then runs the dual query.
     */
    public void queryDualFotaWithMode(int mode) {
        this.updateMode = mode;
        dualModel.fotaMode = mode;
        queryDualFotaInfo();
    }

    public void querySingleFotaInfo() {
        querySingleFotaByPartner(AgentPartnerEnum.AGENT.getId());
    }

    public void querySingleFotaByPartner(byte partnerId) {
        logger.d(TAG, "querySingleFotaInfo()");
        // Queues agent stages for the agent ID, and a partner check plus relay stages for the
        // partner ID; the two tests are independent, so a matching ID picks one branch.
        resetStageQueue();
        isDualFota = false;
        logger.d(TAG, "reset mIsNeedToUpdateFileSystem = false");
        needFileSystemUpdate = false;

        if (partnerId == AgentPartnerEnum.AGENT.getId()) {
            stageQueue.offer(new ReclaimNvkeyStage(this, (short) 1));
            stageQueue.offer(new SingleDataStage(this, 14848, new byte[]{
                    0}));
            PartitionEntry[] entries = createAllFilters();
            stageQueue.offer(new PartitionInfoStage(this, entries));    // For Agent FOTA
            stageQueue.offer(new DetachAddrStageForSingle(this));    // For Agent FOTA
            byte[] fileIndex = new byte[]{(byte) 0xFF};
            stageQueue.offer(new QueryPartitionStageForSingle(this, fileIndex)); // For Agent FOTA
            stageQueue.offer(new VersionStage(this, fileIndex)); // For Agent FOTA
            stageQueue.offer(new PrepareCmdStageForSingle(this));
            stageQueue.offer(new QueryStateStage(this, fileIndex));
        }

        if (partnerId == AgentPartnerEnum.PARTNER.getId()) {
            stageQueue.offer(new CheckPartnerStageForTWS(this));
            stageQueue.offer(new ReclaimNvkeyRelayStage(this, (short) 1));
            stageQueue.offer(new TwsDataStage(this, 14848, new byte[]{
                    0}));
            PartitionEntry[] entries = createAllFilters();
            stageQueue.offer(new FillFilterStageForTWS(this, entries));        // For Partner FOTA
            stageQueue.offer(new DetachAddrStageForTWS(this));        // For Partner FOTA
            byte[] fileIndex = new byte[]{(byte) 0xFF};
            stageQueue.offer(new QueryPartitionStageForTWS(this, fileIndex)); // For Partner FOTA
            stageQueue.offer(new QueryVersionStageForTWS(this, fileIndex)); // For Partner FOTA
            stageQueue.offer(new PrepareCmdStageForTWS(this));
            stageQueue.offer(new TwsEndStage(this, fileIndex));
        }

        startStages();
    }

    public void querySingleFotaWithMode(byte partnerId, int mode) {
        this.updateMode = mode;
        dualModel.fotaMode = mode;
        querySingleFotaByPartner(partnerId);
    }

    /**
     * AGENT queues only the agent file-system version query, PARTNER only the TWS one, and any
     * other value queues both.
     */
    public void queryRofsVersion(AgentPartnerEnum partner) {
        logger.d(TAG, "getRofsVersion: " + partner);
        resetStageQueue();
        if (partner != AgentPartnerEnum.PARTNER) {
            stageQueue.offer(new RofsVersionStage(this));
        }
        if (partner != AgentPartnerEnum.AGENT) {
            stageQueue.offer(new GetFsVersionStageForTWS(this));
        }
        startStages();
    }

    /**
     * Writes NVR entries from two bin files and returns how many were queued. Null or empty paths
     * return 0 before the queue is touched. Each entry becomes a reclaim sized to its data
     * followed by a data write, agent entries first, and the partner detach-reset is queued before
     * the agent one. For example, 3 agent and 2 partner entries give 10 write stages, 2 resets and
     * a return of 5.
     */
    public int startDualNvr(String agentPath, String partnerPath) {
        int counter = 0;
        if (agentPath == null || agentPath.isEmpty()
                || partnerPath == null || partnerPath.isEmpty()) {
            return counter;
        }

        resetStageQueue();
        stageQueue.offer(new CheckPartnerStageForTWS(this));

        // A file whose parser yields no entry list adds no stages and no reset for that side; the
        // partner check is queued regardless.
        final BinFileParser parser = new BinFileParser(agentPath);
        parser.parse();
        List<BinFileEntry> entries = parser.getEntries();
        if (entries != null) {
            if (!isSkipFileSystem()) {
                stageQueue.offer(new SingleStateCheckStage(this));
            }
            for (BinFileEntry entry : entries) {
                // Reclaim
                stageQueue.offer(new ReclaimNvkeyStage(this, (short) entry.getData().length));

                // Data
                stageQueue.offer(new SingleDataStage(this, entry.getId(), entry.getData()));
                counter++;
            }
        }

        final BinFileParser rightParser = new BinFileParser(partnerPath);
        rightParser.parse();
        List<BinFileEntry> rightEntries = rightParser.getEntries();
        if (rightEntries != null) {
            if (!isSkipFileSystem()) {
                stageQueue.offer(new SuspendDspRelayStage(this));
            }
            for (BinFileEntry entry : rightEntries) {
                // Reclaim
                stageQueue.offer(new ReclaimNvkeyRelayStage(this, (short) entry.getData().length));

                // Data
                stageQueue.offer(new TwsDataStage(this, entry.getId(), entry.getData()));
                counter++;
            }
        }

        // Reset
        if (rightEntries != null) {
            stageQueue.offer(new DetachResetRelayStage(this));
        }

        if (entries != null) {
            stageQueue.offer(new DetachResetStage(this));
        }

        startStages();
        return counter;
    }

    /**
     * Single-side NVR write with pacing fixed at send window 0, one command in flight and mode 20.
     * Returns the number of entries; each adds a reclaim and a data stage for the agent or,
     * through the relay, for the partner, and one DetachResetStage closes the queue.
     */
    public int startSingleNvr(final String nvrBinFilePath, final byte agentPartnerId) {
        logger.d(TAG, "startUpdateSingleNvr");
        int counter = 0;
        FotaStage.setSendWindow(0);
        FotaStage.setMaxParallelCmd(1);
        FotaStage.sentCmdCount = 0;
        FotaStage.forceReset = false;
        this.updateMode = 20;
        this.dualModel.fotaMode = 20;
        isDualFota = false;
        // Checked after the static pacing and mode have been set, so an empty path returns 0 with
        // those values already changed.
        if (nvrBinFilePath == null || nvrBinFilePath.isEmpty()) {
            logger.e(TAG, "nvrBinFilePath is invalid");
            return 0;
        }
        resetStageQueue();
        final BinFileParser parser = new BinFileParser(nvrBinFilePath);
        parser.parse();
        List<BinFileEntry> entries = parser.getEntries();
        if (entries != null) {
            if (!isSkipFileSystem()) {
                stageQueue.offer(new SingleStateCheckStage(this));
            }
            for (BinFileEntry entry : entries) {
                if (agentPartnerId == AgentPartnerEnum.AGENT.getId()) {
                    // Reclaim
                    stageQueue.offer(new ReclaimNvkeyStage(this, (short) entry.getData().length));

                    // Data
                    stageQueue.offer(new SingleDataStage(this, entry.getId(), entry.getData()));
                }
                if (agentPartnerId == AgentPartnerEnum.PARTNER.getId()) {
                    // Reclaim
                    stageQueue.offer(new ReclaimNvkeyRelayStage(this, (short) entry.getData().length));

                    // Data
                    stageQueue.offer(new TwsDataStage(this, entry.getId(), entry.getData()));
                }
                counter++;
            }
            // Reset
            stageQueue.offer(new DetachResetStage(this));
        }
        if (!stageQueue.isEmpty()) {
            startStages();
        }
        return counter;
    }

    /**
     * Builds one queue for both sides: both setups, the agent update, the partner update, then
     * both state queries. Each setInputFile call must come before its queue method, since those
     * methods open the file stream while building the compare stage.
     */
    private void startDualFotaPartition(String agentFilePath, String partnerFilePath) {
        logger.d(TAG, "startUpdateDualFotaPartition");
        logger.d(TAG, "agentFilePath: " + agentFilePath);
        logger.d(TAG, "partnerFilePath: " + partnerFilePath);
        resetStageQueue();
        queueTwsSetupStages();
        queueSingleSetupStages();

        // Passing true makes the agent flow end by setting state 785, the value
        // handleTwsQueriedStates needs from both sides before it starts a TWS commit.
        setInputFile(agentFilePath, 0);
        queueSingleFotaStages(true);

        setInputFile(partnerFilePath, 1);
        queueTwsFotaStages();

        byte[] fileIndex = new byte[]{(byte) 0xFF};
        stageQueue.offer(new QueryStateStage(this, fileIndex));
        stageQueue.offer(new TwsEndStage(this, fileIndex));
        startStages();
    }

    /**
     * The file is checked before the queue is reset, so a rejected path returns false with the
     * previous queue untouched. activePartner is recorded so a later commit or reset targets the
     * same side.
     */
    private boolean startSingleFotaPartition(String path, byte agentPartner) {
        logger.d(TAG, "startUpdateSingleFotaPartition()");

        if (!setInputFile(path, agentPartner)) { // file is not valid
            return false;
        }
        resetStageQueue();
        if (agentPartner == AgentPartnerEnum.AGENT.getId()) {
            activePartner = AgentPartnerEnum.AGENT;
            queueSingleSetupStages();
            queueSingleFotaStages(false);
            byte[] fileIndex = new byte[]{(byte) 0xFF};
            stageQueue.offer(new QueryStateStage(this, fileIndex));
        }
        if (agentPartner == AgentPartnerEnum.PARTNER.getId()) {
            activePartner = AgentPartnerEnum.PARTNER;
            queueTwsSetupStages();
            queueTwsFotaStages();
            byte[] fileIndex = new byte[]{(byte) 0xFF};
            stageQueue.offer(new TwsEndStage(this, fileIndex));
        }

        startStages();
        return true;
    }

    /**
     * Uses one file (type 2) for both sides: both setups, the agent and partner file-system flows,
     * then set state 802 on partner and agent before both state queries. 802 on both sides is what
     * sends handleTwsQueriedStates to startTwsReset.
     */
    private void startDualFileSystemPartition(String filePath, boolean isAgent) {
        logger.d(TAG, "startUpdateDualFileSystemPartition");
        logger.d(TAG, "filePath: " + filePath);
        setInputFile(filePath, 2);
        resetStageQueue();
        queueSingleSetupStages();
        queueTwsSetupStages();
        queueSingleFileSystemStages();
        queueTwsFileSystemStages();
        stageQueue.offer(new TwsSetStateEndStage(this, 802));
        stageQueue.offer(new SingleSetStateStage(this, 802));
        byte[] fileIndex = new byte[]{(byte) 0xFF};
        stageQueue.offer(new QueryStateStage(this, fileIndex));
        stageQueue.offer(new TwsEndStage(this, fileIndex));
        startStages();
    }

    /**
     * Like startSingleFotaPartition but for the file-system image, ending with set state 546, the
     * value handleQueriedStates routes to startSingleReset.
     */
    private boolean startSingleFileSystemPartition(String path, boolean needQueryState, byte agentPartner) {
        logger.d(TAG, "startUpdateSingleFileSystemPartition()");

        if (!setInputFile(path, 2)) { // file is not valid
            return false;
        }
        resetStageQueue();
        if (agentPartner == AgentPartnerEnum.AGENT.getId()) {
            activePartner = AgentPartnerEnum.AGENT;
            queueSingleSetupStages();
            queueSingleFileSystemStages();

            stageQueue.offer(new SingleSetStateStage(this, 546));
            byte[] fileIndex = new byte[]{(byte) 0xFF};
            stageQueue.offer(new QueryStateStage(this, fileIndex));
        }
        if (agentPartner == AgentPartnerEnum.PARTNER.getId()) {
            activePartner = AgentPartnerEnum.PARTNER;
            queueTwsSetupStages();
            queueTwsFileSystemStages();
            stageQueue.offer(new TwsSetStateEndStage(this, 546));
            byte[] fileIndex = new byte[]{(byte) 0xFF};
            stageQueue.offer(new TwsEndStage(this, fileIndex));
        }

        startStages();
        return true;
    }

    /**
     * Cancel dual FOTA.
     */
    public void cancelDualFota() {
        cancelDualFotaWithReason((byte) 0);
    }

    /**
     * cleanForStop clears the queue and both timers under stageLock before the running stage is
     * stopped, so no retry or delayed send fires for it. Stop stages go out partner first, then
     * agent, followed by the DSP resume stages unless the file system is skipped.
     */
    public void cancelDualFotaWithReason(byte stopReason) {
        logger.d(TAG, "cancelDualFota(): stopReason" + (int) stopReason);
        cleanForStop();
        if (currentStage != null) {
            currentStage.stop();
        }

        byte[] fileIndex = new byte[]{(byte) 0xFF};
        stageQueue.offer(new StopRelayStage(this, fileIndex, stopReason));
        stageQueue.offer(new StopStage(this, fileIndex, stopReason));
        if (!isSkipFileSystem()) {
            stageQueue.offer(new ResumeDspRelayStage(this));
            stageQueue.offer(new ResumeDspStage(this));
        }

        host.cancelScheduledTasks("LorvevelFOTA");
        startStages();
    }

    /**
     * Cancel single FOTA.
     */
    public void cancelSingleFota() {
        cancelSingleFotaWithReason((byte) 0);
    }

    /**
     * Agent-only counterpart of cancelDualFotaWithReason: one stop stage and, unless the file
     * system is skipped, one DSP resume.
     */
    public void cancelSingleFotaWithReason(byte stopReason) {
        logger.d(TAG, "cancelSingleFota(): stopReason" + (int) stopReason);
        cleanForStop();
        if (currentStage != null) {
            currentStage.stop();
        }
        byte[] fileIndex = new byte[]{(byte) 0xFF};
        stageQueue.offer(new StopStage(this, fileIndex, stopReason));
        if (!isSkipFileSystem()) {
            stageQueue.offer(new ResumeDspStage(this));
        }

        host.cancelScheduledTasks("LorvevelFOTA");
        startStages();
    }

    // Sends the stop commands directly to the host instead of queuing stages
    private void sendCancelCmdByReason(byte stopReason) {
        logger.d(TAG, "sendCancelCmdByReason(): stopReason= " + (int) stopReason);
        try {
            if (currentStage != null) {
                currentStage.stop();
            }
            if (stageQueue != null) {
                stageQueue.clear();
            }
            cleanForStop();
            byte[] fileIndex = new byte[]{(byte) 0xFF};
            // Each stage is built only to prepare its commands; its first raw command is written
            // straight to the host, so nothing is queued and no reply is awaited. The reply
            // handler passes reason 1 after a stage error and the timeout task passes reason 2 at
            // the retry limit.
            if (isDualFota) {
                StopStage relayStopStage = new StopRelayStage(this, fileIndex, stopReason);
                relayStopStage.prepare();
                host.sendData(relayStopStage.getFirstCmd().getRaw());
                if (!isSkipFileSystem()) {
                    ResumeDspStage relayResumeStage = new ResumeDspRelayStage(this);
                    relayResumeStage.prepare();
                    host.sendData(relayResumeStage.getFirstCmd().getRaw());
                }
            }
            StopStage stopStage = new StopStage(this, fileIndex, stopReason);
            stopStage.prepare();
            host.sendData(stopStage.getFirstCmd().getRaw());
            if (!isSkipFileSystem()) {
                ResumeDspStage resumeStage = new ResumeDspStage(this);
                resumeStage.prepare();
                host.sendData(resumeStage.getFirstCmd().getRaw());
            }
            host.cancelScheduledTasks("LorvevelFOTA");
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Keeps one map per side, created on first use; a value stored under an existing key replaces
     * the old one.
     */
    public void putCache(String key, byte[] value, boolean isAgent) {
        if (isAgent) {
            if (agentCache == null) {
                agentCache = new ConcurrentHashMap<>();
            }

            if (agentCache.containsKey(key)) {
                agentCache.remove(key);
            }

            agentCache.put(key, value);
        } else {
            if (partnerCache == null) {
                partnerCache = new ConcurrentHashMap<>();
            }

            if (partnerCache.containsKey(key)) {
                partnerCache.remove(key);
            }

            partnerCache.put(key, value);
        }

    }

    /**
     * Missing keys are ignored; the map for that side is created even when there is nothing to
     * remove.
     */
    public void removeCache(String key, boolean isAgent) {
        if (isAgent) {
            if (agentCache == null) {
                agentCache = new ConcurrentHashMap<>();
            }

            if (!agentCache.containsKey(key)) {
                return;
            }

            agentCache.remove(key);
        } else {
            if (partnerCache == null) {
                partnerCache = new ConcurrentHashMap<>();
            }

            if (!partnerCache.containsKey(key)) {
                return;
            }

            partnerCache.remove(key);
        }

    }

    /**
     * Returns null both when the side has no map yet and when the key is absent, so callers cannot
     * tell the two apart.
     */
    public byte[] getCachedBytes(String key, boolean isAgent) {
        if (isAgent) {
            if (agentCache == null) {
                return null;
            }
            if (!agentCache.containsKey(key)) {
                return null;
            }
            byte[] value = agentCache.get(key);
            return value;
        } else {
            if (partnerCache == null) {
                return null;
            }
            if (partnerCache.containsKey(key)) {
                byte[] value = partnerCache.get(key);
                return value;
            }
            return null;
        }

    }

    /**
     * Agent setup: command preparation, then the state check unless the file system is skipped.
     */
    private void queueSingleSetupStages() {
        stageQueue.offer(new PrepareCmdStageForSingle(this));
        if (!isSkipFileSystem()) {
            stageQueue.offer(new SingleStateCheckStage(this));
        }
    }

    /**
     * Partner setup starts with a partner check, then command preparation and the optional state
     * check.
     */
    private void queueTwsSetupStages() {
        stageQueue.offer(new CheckPartnerStageForTWS(this));
        stageQueue.offer(new PrepareCmdStageForTWS(this));
        if (!isSkipFileSystem()) {
            stageQueue.offer(new SuspendDspRelayStage(this));
        }
    }

    /**
     * Agent file-system flow. A compare result of Compare_stages drops the partition compare, and
     * CompareErase_stages drops it and the erase. The partition compare's Erase_stages drops the
     * erase, and All_stages drops erase and program. The lock stage and the final file-system
     * compare are in no list, so they always run.
     */
    private void queueSingleFileSystemStages() {

        // The compare stage below opens the file-system stream while the queue is built, so
        // fileSystemFile must already be set; a missing file reports an error and hands null to
        // that stage.
        stageQueue.offer(new PartitionInfoStage(this, createSingleFileSystemFilters()));

        // Single file system compare flow setting
        final FotaStage compareStage = new GetEraseStatusStage(this,
                openFileSystemStream());
        final FotaStage compareEraseStage = new ComparePartitionStage(this);
        final LockUnlockStage lockUnlockStage = new LockUnlockStage(this, false);
        final ErasePartitionStage eraseStage = new ErasePartitionStage(this);
        final SingleProgramStage programStage = new SingleProgramStage(this);
        compareStage.addSkipStage(SKIP_TYPE.Compare_stages, compareEraseStage);
        compareStage.addSkipStage(SKIP_TYPE.CompareErase_stages, compareEraseStage);
        compareStage.addSkipStage(SKIP_TYPE.CompareErase_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.Erase_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.All_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.All_stages, programStage);

        byte[] fileIndex = new byte[]{(byte) 0xFF};
        // The CRC check runs ahead of the compare stages and is in no skip list.
        stageQueue.offer(new CheckIntegrityStorageStage(this));    // For Agent FOTA

        // Single file system update flow setting
        stageQueue.offer(compareStage);
        stageQueue.offer(compareEraseStage);
        stageQueue.offer(lockUnlockStage);
        stageQueue.offer(eraseStage);
        stageQueue.offer(programStage);
        stageQueue.offer(new ComparePartitionFsStage(this, fileSystemFile));
    }

    /**
     * Partner copy of the agent file-system flow with the same skip wiring, preceded by its own
     * partner check and filter.
     */
    protected void queueTwsFileSystemStages() {

        stageQueue.offer(new CheckPartnerStageForTWS(this));
        stageQueue.offer(new FillFilterStageForTWS(this, createSingleFileSystemFilters()));

        // Tws file system compare flow setting

        final FotaStage compareStage = new GetEraseStatusRelayStage(this, openFileSystemStream());
        final FotaStage compareEraseStage = new ComparePartitionRelayStage(this);
        final LockUnlockStageForTWS lockUnlockStage = new LockUnlockStageForTWS(this, false);
        final ErasePartitionRelayStage eraseStage = new ErasePartitionRelayStage(this);
        final WriteFlashRelayStage programStage = new WriteFlashRelayStage(this);
        compareStage.addSkipStage(SKIP_TYPE.Compare_stages, compareEraseStage);
        compareStage.addSkipStage(SKIP_TYPE.CompareErase_stages, compareEraseStage);
        compareStage.addSkipStage(SKIP_TYPE.CompareErase_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.Erase_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.All_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.All_stages, programStage);

        byte[] fileIndex = new byte[]{(byte) 0xFF};
        stageQueue.offer(new CheckIntegrityStorageRelayStage(this)); // For Partner FOTA

        // Tws file system update flow setting
        stageQueue.offer(compareStage);
        stageQueue.offer(compareEraseStage);
        stageQueue.offer(lockUnlockStage);
        stageQueue.offer(eraseStage);
        stageQueue.offer(programStage);
        stageQueue.offer(new ComparePartitionFsRelayStage(this, fileSystemFile));
    }

    /**
     * Partner update flow. It uses the (-1, 0) filter from createAgentFilters, opens the partner
     * stream, and wraps compare, erase and program between a start-transaction stage and a commit
     * plus set state 785. Skips follow the same wiring as the file-system flows; transaction,
     * lock, commit and set-state stages are in no list, so they run even after an All_stages skip.
     */
    protected void queueTwsFotaStages() {
        stageQueue.offer(new CheckPartnerStageForTWS(this));
        stageQueue.offer(new FillFilterStageForTWS(this, createAgentFilters()));

        // Tws fota compare flow setting
        final FotaStage compareStage = new GetEraseStatusRelayStage(this, openPartnerStream());
        final FotaStage compareEraseStage = new ComparePartitionRelayStage(this);
        final LockUnlockStageForTWS lockUnlockStage = new LockUnlockStageForTWS(this, false);
        final StartTransactionStageForTWS startTransactionStage = new StartTransactionStageForTWS(this);
        final ErasePartitionRelayStage eraseStage = new ErasePartitionRelayStage(this);
        final WriteFlashRelayStage programStage = new WriteFlashRelayStage(this);
        final CommitRelayStage commitStage = new CommitRelayStage(this);
        final TwsSetStateEndStage setStateEndStage = new TwsSetStateEndStage(this, 785);
        compareStage.addSkipStage(SKIP_TYPE.Compare_stages, compareEraseStage);
        compareStage.addSkipStage(SKIP_TYPE.CompareErase_stages, compareEraseStage);
        compareStage.addSkipStage(SKIP_TYPE.CompareErase_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.Erase_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.All_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.All_stages, programStage);

        byte[] fileIndex = new byte[]{(byte) 0xFF};
        stageQueue.offer(new CheckIntegrityStorageRelayStage(this)); // For Partner FOTA

        // Tws fota update flow setting
        stageQueue.offer(startTransactionStage);
        stageQueue.offer(compareStage);
        stageQueue.offer(compareEraseStage);
        stageQueue.offer(lockUnlockStage);
        stageQueue.offer(eraseStage);
        stageQueue.offer(programStage);
        stageQueue.offer(commitStage);
        stageQueue.offer(setStateEndStage);
    }

    /**
     * Agent update flow, same shape as the partner one. needFileSystem selects the final state:
     * 785 in the dual flow, matching what handleTwsQueriedStates needs for a TWS commit, and 529
     * in a single run, which handleQueriedStates routes to startSingleCommit.
     */
    private void queueSingleFotaStages(boolean needFileSystem) {
        stageQueue.offer(new PartitionInfoStage(this, createAgentFilters()));

        // Single fota compare flow setting
        final FotaStage compareStage = new GetEraseStatusStage(this, openAgentStream());
        final FotaStage compareEraseStage = new ComparePartitionStage(this);
        final LockUnlockStage lockUnlockStage = new LockUnlockStage(this, false);
        final StartTransactionStage startTransactionStage = new StartTransactionStage(this);
        final ErasePartitionStage eraseStage = new ErasePartitionStage(this);
        final SingleProgramStage programStage = new SingleProgramStage(this);
        final CommitStage commitStage = new CommitStage(this);
        final SingleSetStateStage setStateEndStage = needFileSystem
                ? new SingleSetStateStage(this, 785)
                : new SingleSetStateStage(this, 529);

        compareStage.addSkipStage(SKIP_TYPE.Compare_stages, compareEraseStage);
        compareStage.addSkipStage(SKIP_TYPE.CompareErase_stages, compareEraseStage);
        compareStage.addSkipStage(SKIP_TYPE.CompareErase_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.Erase_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.All_stages, eraseStage);
        compareEraseStage.addSkipStage(SKIP_TYPE.All_stages, programStage);

        byte[] fileIndex = new byte[]{(byte) 0xFF};
        stageQueue.offer(new CheckIntegrityStorageStage(this));    // For Agent FOTA

        // Single fota update flow setting
        stageQueue.offer(startTransactionStage);
        stageQueue.offer(compareStage);
        stageQueue.offer(compareEraseStage);
        stageQueue.offer(lockUnlockStage);
        stageQueue.offer(eraseStage);
        stageQueue.offer(programStage);
        stageQueue.offer(commitStage);
        stageQueue.offer(setStateEndStage);

    }

    /**
     * Filters are (-1, n) pairs: second byte 1 alone for file-system runs, 0 alone for update
     * runs, and both for the info queries.
     */
    private PartitionEntry[] createSingleFileSystemFilters() {
        return new PartitionEntry[]{new PartitionEntry((byte) -1, (byte) 1)};
    }

    private PartitionEntry[] createAllFilters() {
        return new PartitionEntry[]{new PartitionEntry((byte) -1, (byte) 0),
                new PartitionEntry((byte) -1, (byte) 1)};
    }

    private PartitionEntry[] createAgentFilters() {
        return new PartitionEntry[]{new PartitionEntry((byte) -1, (byte) 0)};
    }

    /**
     * Re-runs the info query for the last mode after the host re-initialises; isDualFota picks the
     * dual or the agent-only query.
     */
    protected void queryAfterConnected() {
        logger.d(TAG, "queryAfterConnected()");
        if (isDualFota) {
            queryDualFotaInfo();
        } else {
            querySingleFotaInfo();
        }
    }

    /**
     * Single-run dispatch on the state word. For 257 the app is told to start FOTA, and also to
     * restore the file system when an update was requested. Without such a request, a set-state of
     * 65535 is appended to the current queue, where it runs after the remaining stages instead of
     * starting a new run. 529 starts the commit flow, 546 the reset flow, and any other value asks
     * the app to start FOTA.
     */
    protected void handleQueriedStates(int state) {
        logger.d(TAG, "handleQueriedStates()");
        logger.d(TAG, "queryState = " + state);

        if (state == 257) {
            if (needFileSystemUpdate) {
                // continue file system update
                appCallback.notifySingleAction(FotaSingleActionEnum.StartFota);
                appCallback.notifySingleAction(FotaSingleActionEnum.RestoreNewFileSystem);
            } else {
                stageQueue.offer(new SingleSetStateStage(this, 65535));
                appCallback.notifySingleAction(FotaSingleActionEnum.StartFota);
            }
        } else if (state == 529) { // commit
            startSingleCommit();
        } else if (state == 546) { // reset
            startSingleReset();
        } else {
            appCallback.notifySingleAction(FotaSingleActionEnum.StartFota);
        }
    }

    /**
     * Dual dispatch on both stored states. With twsEnabled the app hears StartFota first. Both 257
     * asks for a file-system restore, one 257 asks for FOTA, both 785 starts the TWS commit and
     * both 802 the TWS reset. Mixed values such as 785 on the agent and 529 on the partner match
     * nothing and only produce StartFota again when twsEnabled is set.
     */
    protected void handleTwsQueriedStates() {
        logger.d(TAG, "handleTwsQueriedStates()");
        if (twsEnabled) {
            appCallback.notifyDualAction(FotaDualActionEnum.StartFota);
        }
        if (agentQueryState == 257 && partnerQueryState == 257) {
            appCallback.notifyDualAction(FotaDualActionEnum.RestoreNewFileSystem);
            return;
        }
        if (agentQueryState == 257 || partnerQueryState == 257) {
            appCallback.notifyDualAction(FotaDualActionEnum.StartFota);
            return;
        }
        if (agentQueryState == 785 && partnerQueryState == 785) { // commit
            appCallback.notifyDualAction(FotaDualActionEnum.TwsCommit);
            startTwsCommit();
        } else if (agentQueryState == 802 && partnerQueryState == 802) { // reset
            appCallback.notifyDualAction(FotaDualActionEnum.Reset);
            startTwsReset();
        } else if (twsEnabled) {
            appCallback.notifyDualAction(FotaDualActionEnum.StartFota);
        }
    }

    /**
     * Each step runs for the partner before the agent: prepare, commit, then apply commit.
     * sentCmdCount is zeroed so the in-flight count starts fresh for this queue.
     */
    protected void startTwsCommit() {
        logger.d(TAG, "startTwsCommit");
        resetStageQueue();

        FotaStage.sentCmdCount = 0;
        stageQueue.offer(new PrepareCmdStageForTWS(this));
        stageQueue.offer(new PrepareCmdStageForSingle(this));
        stageQueue.offer(new CommitRelayStage(this));
        stageQueue.offer(new CommitStage(this));
        stageQueue.offer(new DetachResetRelayStage(this));
        stageQueue.offer(new DetachResetStage(this));
        startStages();
    }

    protected void startTwsCommitWithMode(int mode) {
        updateMode = mode;
        startTwsCommit();
    }

    public void startSingleCommitWithMode(int mode) {
        updateMode = mode;
        startSingleCommit();
    }

    /**
     * Starts the first stage directly instead of through startStages, so isFotaRunning is not set
     * here and completedStageCount is zeroed only if a queue already existed.
     */
    public void startSingleCommit() {
        logger.d(TAG, "startSingleCommit");
        resetStageQueue();

        FotaStage.sentCmdCount = 0;
        if (activePartner == AgentPartnerEnum.PARTNER) {
            stageQueue.offer(new PrepareCmdStageForTWS(this));
            stageQueue.offer(new CommitRelayStage(this));
            stageQueue.offer(new DetachResetRelayStage(this));
        } else {
            stageQueue.offer(new PrepareCmdStageForSingle(this));
            stageQueue.offer(new CommitStage(this));
            stageQueue.offer(new DetachResetStage(this));
        }
        totalStageCount = stageQueue.size();
        currentStage = stageQueue.poll();
        currentStage.start();
    }

    /**
     * Same partner-before-agent order as startTwsCommit, with a start-transaction stage before
     * each detach-reset.
     */
    protected void startTwsReset() {
        logger.d(TAG, "startTwsReset");
        resetStageQueue();

        FotaStage.sentCmdCount = 0;
        stageQueue.offer(new PrepareCmdStageForTWS(this));
        stageQueue.offer(new PrepareCmdStageForSingle(this));
        stageQueue.offer(new StartTransactionStageForTWS(this));
        stageQueue.offer(new StartTransactionStage(this));
        stageQueue.offer(new DetachResetRelayStage(this));
        stageQueue.offer(new DetachResetStage(this));
        startStages();
    }

    /**
     * Side chosen by activePartner as in startSingleCommit, and started directly without
     * startStages.
     */
    public void startSingleReset() {
        logger.d(TAG, "startSingleReset");
        resetStageQueue();

        FotaStage.sentCmdCount = 0;
        if (activePartner == AgentPartnerEnum.PARTNER) {
            stageQueue.offer(new PrepareCmdStageForTWS(this));
            stageQueue.offer(new StartTransactionStageForTWS(this));
            stageQueue.offer(new DetachResetRelayStage(this));
        } else {
            stageQueue.offer(new PrepareCmdStageForSingle(this));
            stageQueue.offer(new StartTransactionStage(this));
            stageQueue.offer(new DetachResetStage(this));
        }
        totalStageCount = stageQueue.size();
        currentStage = stageQueue.poll();
        currentStage.start();
    }

    protected void startTwsResetWithMode(int mode) {
        updateMode = mode;
        startTwsReset();
    }

    public void startSingleResetWithMode(int mode) {
        updateMode = mode;
        startSingleReset();
    }

    /**
     * Opens a fresh stream on every call and keeps it in agentStream; a missing file is reported
     * to the app and null is returned, which the caller passes into its compare stage.
     */
    public InputStream openAgentStream() {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(agentFile);
        } catch (FileNotFoundException e) {
            appCallback.notifyErrorMessage(FotaStageEnum.None, FotaErrorEnum.EXCEPTION, e.getMessage());
            return null;
        }
        agentStream = inputStream;
        return agentStream;
    }

    /**
     * Same as openAgentStream, for the partner file.
     */
    public InputStream openPartnerStream() {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(partnerFile);
        } catch (FileNotFoundException e) {
            appCallback.notifyErrorMessage(FotaStageEnum.None, FotaErrorEnum.EXCEPTION, e.getMessage());
            return null;
        }
        partnerStream = inputStream;
        return partnerStream;
    }

    /**
     * Tries to rewind the existing stream first. FileInputStream does not support mark and reset,
     * so reset throws and a new stream is opened; every call after the first therefore opens a
     * fresh stream, and the field keeps only the latest. In the dual file-system flow the agent
     * and partner compare stages get separate streams.
     */
    public InputStream openFileSystemStream() {
        logger.d(TAG, "getFotaFileSystemInputStream()");
        try {
            if (fileSystemStream != null) {
                try {
                    fileSystemStream.reset();
                } catch (Exception e) {
                    fileSystemStream = new FileInputStream(fileSystemFile);
                }
            } else {
                fileSystemStream = new FileInputStream(fileSystemFile);
            }
        } catch (Exception e) {
            appCallback.notifyErrorMessage(FotaStageEnum.None, FotaErrorEnum.EXCEPTION, e.getMessage());
            return null;
        }

        return fileSystemStream;
    }

    /**
     * Marks the run active, takes totalStageCount from the queue and starts the first stage; later
     * stages are started by the reply handler. The queue must hold at least one stage.
     */
    protected void startStages() {
        isFotaRunning = true;
        totalStageCount = stageQueue.size();
        completedStageCount = 0;
        currentStage = stageQueue.poll();
        currentStage.start();
    }

    /**
     * Drains stageQueue into a new queue, keeping every stage not in the current stage's skip list
     * for this type, so it must run before currentStage is replaced. For example, a partition
     * compare finishing with All_stages removes erase and program, leaving lock, commit and
     * set-state stages in order. Matching uses contains, so the listed stage objects must be the
     * very ones queued.
     */
    Queue<ILorvevelFotaStage> filterStageQueue(SKIP_TYPE type) {
        final Queue<ILorvevelFotaStage> newStageQueue = new ConcurrentLinkedQueue<ILorvevelFotaStage>();
        final LinkedList<FotaStage> list = currentStage.getSkipStages(type);

        while (stageQueue.size() > 0) {
            final ILorvevelFotaStage stage = stageQueue.poll();
            if (!(list.contains(stage))) {
                newStageQueue.add(stage);
            }
        }
        return newStageQueue;
    }

    /**
     * Always installs a new empty queue; the old one is cleared first so anything still holding it
     * sees no stages.
     */
    protected void resetStageQueue() {
        if (stageQueue != null) {
            stageQueue.clear();
            completedStageCount = 0;
        }
        stageQueue = new ConcurrentLinkedQueue<ILorvevelFotaStage>();
    }

    public File getAgentFile() {
        return agentFile;
    }

    public File getPartnerFile() {
        return partnerFile;
    }

    public LinkParam getHostModel() {
        return hostModel;
    }

    public AbstractHost getHost() {
        return host;
    }

    public LinkManager getLinker() {
        return linker;
    }

    public static boolean isRunning() {
        return isFotaRunning;
    }

    public int getFileSystemSize() {
        return (int) fileSystemSize;
    }

    public File getFileSystemFile() {
        return fileSystemFile;
    }

    /**
     * Returns the static parallel command limit from FotaStage, not a count of queued stages.
     */
    public int getStageCount() {
        return FotaStage.getMaxParallelCmd();
    }

    public FotaDualParams getDualModel() {
        return dualModel;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public PartnerEntry getFileSystemInfo() {
        return callbackListener;
    }

    /**
     * Builds the 16-bit state from the first two bytes and keeps the whole packet as hex. In dual
     * mode it reports both sides and runs the dual dispatch; in a single run it reports the
     * partner state with partnerVersion and dispatches on it.
     */
    public void onPartnerQueryState(byte[] packet) {
        partnerQueryState = ByteUtils.bytesToU16(packet[1], packet[0]);
        partnerStateHex = ByteUtils.bytesToHexString(packet);
        logger.d(TAG, "RACE_FOTA_QUERY_STATE Partner state: " + partnerStateHex);
        if (isDualFota) {
            notifyDualFotaInfo();
            handleTwsQueriedStates();
        } else {
            notifySingleFotaInfo(partnerStateHex, partnerVersion);
            handleQueriedStates(partnerQueryState);
        }
    }

    private void notifySingleFotaInfo(String state, String version) {
        logger.d(TAG, "notifySingleFotaInfo");
        singleInfo.state = state;
        singleInfo.version = version;
        singleInfo.retryType = agentRetryType;
        appCallback.notifyStatusChanged(singleInfo);
    }

    /**
     * Agent project name, FOTA version and build date come from singleInfo as filled by
     * parseAgentInfo; the partner fields were set on dualInfo by parseDualInfo.
     */
    private void notifyDualFotaInfo() {
        logger.d(TAG, "notifyDualFotaInfo");
        dualInfo.agentState = agentStateHex;
        dualInfo.partnerState = partnerStateHex;
        dualInfo.agentVersion = agentVersion;
        dualInfo.partnerVersion = partnerVersion;
        dualInfo.agentRetryType = agentRetryType;
        dualInfo.partnerRetryType = partnerRetryType;
        dualInfo.agentProjectName = singleInfo.projectName;
        dualInfo.agentFotaVersion = singleInfo.fotaVersion;
        dualInfo.agentBuildDate = singleInfo.buildDate;
        appCallback.notifyResult(dualInfo);
    }

    protected void onDisconnected() {

    }

    /**
     * Treats error as an ordinal of FotaErrorEnum; values at or beyond the number of constants
     * give "Unknown Error".
     */
    public String getErrorMessage(int error) {
        FotaErrorEnum[] enums = FotaErrorEnum.values();
        if (error < enums.length) {
            FotaErrorEnum fotaErrorEnum = enums[error];
            return FotaErrorMessages.getMessage(fotaErrorEnum);
        } else {
            return "Unknown Error";
        }
    }

    /**
     * Also becomes maxPacketSize. A zero length raises the mismatch flag, which makes the next
     * completed stage end the run with an interruption; any other value clears it.
     */
    public void setPartitionLength(int length) {
        maxPacketSize = length;
        if (length == 0) {
            partitionLengthMismatch = true;
        } else {
            partitionLengthMismatch = false;
        }
    }

    public void setLastStopReason(byte stopReason) {
        lastStopReason = stopReason;
    }

    public byte getLastStopReason() {
        return lastStopReason;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    // type 0: agent bin, 1: partner bin, 2: file system bin
    protected boolean setInputFile(String file, int agentPartner) {
        logger.d(TAG, "setInputFile()");
        logger.d(TAG, "filePath= " + file);
        logger.d(TAG, "type= " + agentPartner);
        if (file == null) {
            logger.e(TAG, "filePath is null");
            return false;
        }
        // Types outside 0 to 2 are rejected. The file is not opened here: File.length gives 0 for
        // a path that does not exist, so the call still returns true and the failure surfaces when
        // the stream is opened.
        if (agentPartner < 0 || agentPartner > 2) {
            return false;
        }
        if (agentPartner == 0) {
            logger.d(TAG, "fota Agent bin: " + file);
            agentFile = new File(file);
            agentFileSize = agentFile.length();
            logger.d(TAG, "fota Agent bin size: " + agentFileSize);
        } else if (agentPartner == 1) {
            logger.d(TAG, "fota Partner bin: " + file);
            partnerFile = new File(file);
            partnerFileSize = partnerFile.length();
            logger.d(TAG, "fota Partner bin size: " + partnerFileSize);
        } else {
            logger.d(TAG, "fota file system bin: " + file);
            fileSystemFile = new File(file);
            fileSystemSize = fileSystemFile.length();
            logger.d(TAG, "fota file system bin size: " + fileSystemSize);
        }
        return true;
    }

    /**
     * Renders the bytes as spaced hex, strips the spaces and converts the hex back to text;
     * setAgentVersion does the same for the agent.
     */
    public void setPartnerVersion(byte[] versionInfo) {
        String versionInfoString = ByteUtils.toHex(versionInfo);
        versionInfoString = versionInfoString.replace(" ", "");
        String message = ByteUtils.hexToText(versionInfoString);
        partnerVersion = message;
    }

    public void setAgentVersion(byte[] versionInfo) {
        String versionInfoString = ByteUtils.toHex(versionInfo);
        versionInfoString = versionInfoString.replace(" ", "");
        agentVersion = ByteUtils.hexToText(versionInfoString);
    }

    /**
     * An empty payload is reported as "Empty"; either way the app is notified of the agent
     * file-system version at once.
     */
    public void setAgentFsVersion(byte[] versionInfo) {
        if (versionInfo.length == 0) {
            agentFsVersion = "Empty";
        } else {
            final String message = ByteUtils.toHex(versionInfo);
            final String messageNoSpace = message.replace(" ", "");
            agentFsVersion = ByteUtils.hexToText(messageNoSpace);
        }
        logger.d(TAG, "mAgentFsVersion= " + agentFsVersion);
        appCallback.notifyPartnerEvent(AgentPartnerEnum.AGENT, agentFsVersion);
    }

    public void setPartnerFsVersion(byte[] versionInfo) {
        if (versionInfo.length == 0) {
            partnerFsVersion = "Empty";
        } else {
            final String message = ByteUtils.toHex(versionInfo);
            final String messageNoSpace = message.replace(" ", "");
            partnerFsVersion = ByteUtils.hexToText(messageNoSpace);
        }
        appCallback.notifyPartnerEvent(AgentPartnerEnum.PARTNER, partnerFsVersion);
    }

    /**
     * Sets the skip flag and mirrors it as fileSystemEnabled on both parameter models; queue
     * builders read the flag when they run, so it must be set before a start or cancel call.
     */
    public void setPartnerFsVersion3(boolean isSkip) {
        isSkipFileSystem = isSkip;
        agentModel.fileSystemEnabled = !isSkip;
        dualModel.fileSystemEnabled = !isSkip;
    }

    public void setTwsEnabled(boolean twsEnabled) {
        this.twsEnabled = twsEnabled;
    }

    /**
     * Detaches both host listeners registered under TAG and removes every app listener; timers and
     * the queue are left as they are.
     */
    public void destroy() {
        logger.d(TAG, "destroy()");
        if (host != null) {
            host.removeHostStateListener(TAG);
            host.removeDataListener(TAG);
        }
        appCallback.clearListeners();
    }

    public void setPartnerFsVersion2(PartnerEntry info) {
        callbackListener = info;
    }

    public void addListener(String key, FotaListener listener) {
        appCallback.addListener(key, listener);
    }

    public void notifyMessage(String message) {
        appCallback.notifyMessage(message);
    }

    /**
     * The state is little-endian in the first two bytes: bytes 0x11 0x03 give 0x0311, which is
     * 785. Only a single run dispatches here; in dual mode the value is just stored for the dual
     * dispatch that the partner reply triggers.
     */
    public void onAgentQueryState(byte[] packet) {
        agentStateHex = ByteUtils.bytesToHexString(packet);
        logger.d(TAG, "RACE_FOTA_QUERY_STATE Agent state: " + agentStateHex);
        agentQueryState = (packet[1] & 0xff) << 8 | (packet[0] & 0xff);

        if (!isDualFota) {
            notifySingleFotaInfo(agentStateHex, agentVersion);
            handleQueriedStates(agentQueryState);
        }
    }

    /**
     * Replies longer than 20 bytes split into a 6-byte code at 0, a 3-byte timestamp at 6, up to
     * 20 name bytes from 9 and up to 20 version bytes from 29; shorter replies are read whole as
     * the version. With 25 bytes, 16 name bytes are copied and the version copy length is max(0,
     * min(20, -4)) = 0, so the version buffer stays unfilled.
     */
    public void parseAgentInfo(byte[] data) {
        if (data.length > 20) { // with code, timestamp, name, fota version
            byte[] code = new byte[6];
            System.arraycopy(data, 0, code, 0, code.length);

            byte[] timestamp = new byte[3];
            System.arraycopy(data, 6, timestamp, 0, 3);
            byte[] tmpBytes = new byte[20];
            System.arraycopy(data, 9, tmpBytes, 0, Math.min(20, data.length - 9));

            byte[] fotaVersionBytes = new byte[20];
            System.arraycopy(data, Math.min(29, data.length), fotaVersionBytes, 0,
                    Math.max(0, Math.min(20, data.length - 29)));
            String tmpProjectName = ByteUtils.toHex(tmpBytes).replace(" ", "");
            singleInfo.projectName = ByteUtils.hexToText(tmpProjectName);
            String fotaVersion = ByteUtils.toHex(fotaVersionBytes).replace(" ", "");
            singleInfo.fotaVersion = ByteUtils.hexToText(fotaVersion);
            // The year is the first timestamp byte plus 2000; month and day are the other two
            // bytes, joined with slashes.
            singleInfo.buildDate = (timestamp[0] + 2000 + "/" + timestamp[1] + "/" + timestamp[2]);

            int chipInfo = ByteUtils.bytesToU16(code[3], code[2]);
            int fotaMajorVer = ByteUtils.bytesToU16(code[5], code[4]);
        } else {
            String fotaVersion = ByteUtils.toHex(data).replace(" ", "");
            singleInfo.fotaVersion = ByteUtils.hexToText(fotaVersion);
        }
    }

    /**
     * Same layout as parseAgentInfo, written to the partner fields of dualInfo.
     */
    public void parseDualInfo(byte[] data) {
        if (data.length > 20) { // with code, timestamp, name, fota version
            byte[] code = new byte[6];
            System.arraycopy(data, 0, code, 0, code.length);

            byte[] timestamp = new byte[3];
            System.arraycopy(data, 6, timestamp, 0, 3);
            byte[] tmpBytes = new byte[20];
            System.arraycopy(data, 9, tmpBytes, 0, Math.min(20, data.length - 9));

            byte[] fotaVersionBytes = new byte[20];
            System.arraycopy(data, Math.min(29, data.length), fotaVersionBytes, 0,
                    Math.max(0, Math.min(20, data.length - 29)));
            String tmpProjectName = ByteUtils.toHex(tmpBytes).replace(" ", "");
            dualInfo.partnerProjectName = ByteUtils.hexToText(tmpProjectName);
            String fotaVersion = ByteUtils.toHex(fotaVersionBytes).replace(" ", "");
            dualInfo.partnerFotaVersion = ByteUtils.hexToText(fotaVersion);
            dualInfo.partnerBuildDate = (timestamp[0] + 2000 + "/" + timestamp[1] + "/" + timestamp[2]);

            int chipInfo = ByteUtils.bytesToU16(code[3], code[2]);
            int fotaMajorVer = ByteUtils.bytesToU16(code[5], code[4]);
        } else {
            String fotaVersion = ByteUtils.toHex(data).replace(" ", "");
            dualInfo.partnerFotaVersion = ByteUtils.hexToText(fotaVersion);
        }
    }

    /**
     * Stores the key bytes and type as given; the array is kept by reference.
     */
    public void setKey(byte[] keyBytes, byte keyType) {
        this.keyBytes = keyBytes;
        this.keyType = keyType;
    }

    /**
     * A retry type of 2 sets isRetryPartner; every other value clears it.
     */
    public void setAgentRetryType(byte retryType) {
        agentRetryType = retryType;
        if (retryType == 2) {
            isRetryPartner = true;
        } else {
            isRetryPartner = false;
        }
    }

    public void setPartnerRetryType(byte retryType) {
        partnerRetryType = retryType;
    }

    /**
     * handleQueriedStates reads this for state 257; both query entry points reset it to false, so
     * it has to be set after a query starts to count.
     */
    public void setNeedFileSystemUpdate(boolean isAppNeed) {
        needFileSystemUpdate = isAppNeed;
        logger.d(TAG, "mIsNeedToUpdateFileSystem = " + needFileSystemUpdate);
        appCallback.notifyNeedFileSystemUpdate(needFileSystemUpdate);
    }

    protected boolean isSkipFileSystem() {
        return isSkipFileSystem;
    }

    /**
     * Replaces any pending response timeout with a new one-shot Timer that runs RspTimeoutTask
     * after duration milliseconds. stopRspRelatedTimer takes the same lock again, which Java
     * allows because monitors are reentrant.
     */
    public void startRspTimer(int duration) {
        logger.d(TAG, "startRspTimer");
        synchronized (rspTimerLock) {
            stopRspRelatedTimer();
            logger.d(TAG, "new mTimerForRspTimeout");
            rspTimer = new Timer();
            rspTimerTask = new RspTimeoutTask();
            rspTimer.schedule(rspTimerTask, duration);
        }

    }

    /**
     * Default response timeout of 6000 ms, used while waiting for outstanding replies and when a
     * delayed send is armed.
     */
    public void startDefaultRspTimer() {
        startRspTimer(6000);
    }

    /**
     * Same replace-then-schedule pattern for DelayedCmdTask; in the forceReset path the delay is
     * the send window.
     */
    public void startDelayedCmdTimer(int delay) {
        logger.d(TAG, "startDelayedCmdTimer");
        synchronized (delayedCmdLock) {
            stopDelayedCmdTimer();
            logger.d(TAG, "new mTimerForDelayedCmd");
            delayedCmdTimer = new Timer();
            delayedCmdTask = new DelayedCmdTask();
            delayedCmdTimer.schedule(delayedCmdTask, delay);
        }

    }

    /**
     * Cancels the Timer, which also ends its thread, and the task, then nulls both so a repeated
     * call does nothing.
     */
    void stopRspRelatedTimer() {
        logger.d(TAG, "stopRspRelatedTimer");
        synchronized (rspTimerLock) {
            if (rspTimer != null) {
                rspTimer.cancel();
                rspTimer = null;
                logger.d(TAG, "mTimerForRspTimeout.cancel()");
            }
            if (rspTimerTask != null) {
                rspTimerTask.cancel();
                rspTimerTask = null;
                logger.d(TAG, "mTimerTaskForRspTimeout.cancel()");
            }
        }
    }

    /**
     * Nulling delayedCmdTimer here is what lets actionAfterStageNotCompleted arm the next delayed
     * send.
     */
    void stopDelayedCmdTimer() {
        logger.d(TAG, "stopDelayedCmdTimer");
        synchronized (delayedCmdLock) {
            if (delayedCmdTimer != null) {
                delayedCmdTimer.cancel();
                delayedCmdTimer = null;
                logger.d(TAG, "canceled mTimerForDelayedCmd");
            }
            if (delayedCmdTask != null) {
                delayedCmdTask.cancel();
                delayedCmdTask = null;
                logger.d(TAG, "canceled mTimerTaskForDelayedCmd");
            }
        }
    }

    /**
     * Runs under stageLock so it cannot clear the queue in the middle of a reply being handled;
     * stopping both timers first keeps a timeout or delayed send from acting on the cleared queue.
     */
    protected void cleanForStop() {
        logger.d(TAG, "cleanForStop()");
        synchronized (FotaManager.stageLock) {
            stopDelayedCmdTimer();
            stopRspRelatedTimer();
            if (stageQueue != null) {
                stageQueue.clear();
            }
        }
    }

    /**
     * Overall progress is completed stages plus the current stage's fraction, over
     * totalStageCount: with 3 of 10 done and 40 of 80 tasks finished, raw is 3.5 and the log shows
     * 35 percent. The app receives the raw counts rather than the percentage.
     */
    protected void notifyProgress(AgentPartnerEnum partner, ILorvevelFotaStage currentStage, int stageProgress,
                                  int totalProgress) {
        final float rawProgress = ((float) stageProgress / (float) totalProgress)
                + (float) completedStageCount;
        Log.d(TAG, "over-all progress: "
                + (int) (rawProgress * 100 / (float) totalStageCount));

        appCallback.notifyProgress(currentStage.getClass().getSimpleName(), completedStageCount,
                totalStageCount, stageProgress, totalProgress);
    }

    /**
     * Called after a reply that did not finish the stage. With no commands left to send it only
     * arms the 6-second timeout. Otherwise, when the reply type matches the stage's, forceReset
     * arms the timeout and a delayed send once (the null check stops re-arming while one is
     * pending), and without forceReset any delayed send is dropped and the next batch goes out at
     * once. A reply of another type does nothing.
     */
    private void actionAfterStageNotCompleted(int respType) {
        logger.d(TAG, "actionAfterStageNotCompleted");
        if (currentStage.isCmdQueueEmpty()) {
            logger.d(TAG, "mCurrentStage.isCmdQueueEmpty()");
            startDefaultRspTimer();
        } else if (respType == currentStage.getRespType()) {
            if (FotaStage.forceReset) {
                // wait for the delayed timer before sending the next cmds
                if (delayedCmdTimer == null) {
                    logger.d(TAG, "start mTimerForDelayedCmd");
                    startDefaultRspTimer();
                    startDelayedCmdTimer(FotaStage.getSendWindow());
                }
            } else {
                stopDelayedCmdTimer();
                currentStage.prePoolCmdQueue();
            }
        }
    }

    /**
     * Fires when no reply arrived in time. Stop stages end the run with an error instead of
     * retrying; a stage at its retry limit reports its error and sends the cancel commands with
     * reason 2; otherwise the in-flight count is zeroed and the stage resends. If the link is down
     * it only returns, leaving recovery to the disconnect handling.
     */
    class RspTimeoutTask extends TimerTask {

        @Override
        public void run() {
            host.cancelScheduledTasks("LorvevelFOTA");
            if (!host.isConnected()) {
                logger.d(TAG, "disconnected");
                return;
            }
            logger.d(TAG, "start to check cmds need retry");
            synchronized (FotaManager.stageLock) {
                if (currentStage == null)
                    return;

                if (currentStage instanceof StopStage
                        || currentStage instanceof StopRelayStage) {
                    appCallback.notifyError(currentStage.getStageEnum(), currentStage.getErrorEnum());
                    host.cancelScheduledTasks("LorvevelFOTA");
                    isFotaRunning = false;
                } else if (currentStage.isRetryUpToLimit()) {
                    FotaStage.cmdPending = false;
                    appCallback.notifyError(currentStage.getStageEnum(), currentStage.getErrorEnum());
                    sendCancelCmdByReason((byte) 2);
                    isFotaRunning = false;
                } else {
                    FotaStage.sentCmdCount = 0;
                    currentStage.prePoolCmdQueue();
                }
            }
        }

    }

    /**
     * Sends the current stage's next batch under stageLock, or reports an interruption if no stage
     * is running, then stops its own timer so the forceReset path can arm the next delayed send.
     */
    class DelayedCmdTask extends TimerTask {
        @Override
        public void run() {
            logger.d(TAG, "DelayedCmdTask()");
            synchronized (FotaManager.stageLock) {
                if (currentStage != null) {
                    logger.d(TAG, currentStage.getClass().getSimpleName() + ": send next cmd");
                    currentStage.prePoolCmdQueue();
                } else {
                    appCallback.notifyError(FotaStageEnum.None, FotaErrorEnum.INTERRUPTED);
                }
                stopDelayedCmdTimer();
            }
        }

    }

    protected HostStateListener hostStateListener = new HostStateListener() {
        @Override
        public void onHostWaitingConnectable() {
        }

        // Selects the H4 transport and starts host initialisation; onHostInitialized follows.
        @Override
        public void onHostConnected() {
            logger.d(TAG, "onHostConnected");
            AbstractTransport.Type txType = AbstractTransport.Type.H4;
            host.setTransportType(txType);
            host.startInit();
        }

        // With stages still queued it arms a 2-second timeout, whose task resends the current
        // stage's commands if no reply comes. With an empty queue, a pending command or the
        // running flag re-runs the info query. A disconnect clears the queue through cleanForStop,
        // so after a reconnect the queue is empty unless stages were offered in between.
        @Override
        public void onHostInitialized() {
            logger.d(TAG, "onHostInitialized");

            if (stageQueue != null && !stageQueue.isEmpty()) {
                logger.d(TAG, "mStagesQueue is not empty");
                startRspTimer(2000);
            } else if (FotaStage.cmdPending
                    || isFotaRunning) {
                queryAfterConnected();
            }
        }

        // Timers and queue are cleared first. With a command pending, the overridable
        // onDisconnected hook runs and the host reconnects when isAutoQuery is set; otherwise a
        // run in progress is ended and the app is told of the unexpected disconnect.
        @Override
        public void onHostDisconnected() {
            logger.d(TAG, "onHostDisconnected");
            cleanForStop();
            if (FotaStage.cmdPending) {
                onDisconnected();
                if (isAutoQuery) {
                    host.reconnect();
                } else {
                    isFotaRunning = false;
                }
            } else if (isFotaRunning) {
                isFotaRunning = false;
                logger.d(TAG, "notifyAppListenerUnexptedDisconencted");
                appCallback.notifyAbnormalDisconnect();
            }
        }

        // Any host error ends the run and is reported as CONNECTION_ERROR with no stage.
        @Override
        public void onHostError(int errCode) {
            logger.d(TAG, "onHostError: " + errCode);
            isFotaRunning = false;
            appCallback.notifyError(FotaStageEnum.None, FotaErrorEnum.CONNECTION_ERROR);
        }
    };

    /**
     * Routes every host packet to the current stage under stageLock. It returns false for packets
     * it leaves alone (no stage, a stage not waiting, an unexpected race ID or type, or a -4
     * result) and true once the packet is consumed.
     */
    protected HostListener hostDataListener = new HostListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packetBytes) {
            synchronized (stageLock) {
                if (currentStage == null) {
                    return false;// for bypassing unexpected events
                }
                if (!currentStage.isWaitingResp()) {
                    logger.d(TAG, "mIsWaitingResp == false");
                    return false;
                }
                // Race ID comes from bytes 5 and 4 in the same argument order used for the partner
                // state word; the packet type is byte 1.
                int raceId = ByteUtils.bytesToU16(packetBytes[5],
                        packetBytes[4]);
                byte pktType = packetBytes[1];
                logger.d(TAG, "received raceId: "
                        + String.format("%04X", raceId) + ", raceType: "
                        + String.format("%02X", (int) pktType));

                boolean isExpected = currentStage
                        .isExpectedResp(pktType, raceId, packetBytes);
                if (!isExpected) {
                    logger.d(TAG, "not the expected race ID or Type");
                    return false;
                }

                // A stopped stage's expected replies are consumed without being handled.
                if (currentStage.isStopped()) {
                    logger.d(TAG, "mCurrentStage.isStopped()");
                    return true;
                }

                byte result = currentStage.handleResp(raceId, packetBytes, pktType);
                logger.d(TAG, "status = " + ByteUtils.byteToHexString(result));
                // A -4 result leaves the response timer running, so the stage keeps waiting as if
                // the packet never came.
                if (result == -4) {
                    return false;
                }
                stopRspRelatedTimer();

                // A stage error stops the stage, reports its message and sends the cancel commands
                // directly with reason 1.
                if (currentStage.isErrorOccurred()) {
                    logger.d(TAG, "mCurrentStage.isErrorOccurred()");
                    currentStage.stop();
                    appCallback.notifyErrorMessage(currentStage.getStageEnum(),
                            currentStage.getErrorEnum(), currentStage.getErrorMessage());
                    sendCancelCmdByReason((byte) 1);
                    isFotaRunning = false;
                    return true;
                }
                // Each handled reply frees one in-flight command slot.
                FotaStage.sentCmdCount--;
                logger.d(TAG, "got Rsp gSentCmdCount = "
                        + FotaStage.sentCmdCount);
                int stageProgress = currentStage
                        .getCompletedTaskCount();
                int totalProgress = currentStage.getTotalTaskCount();
                if (currentStage.isCompleted()) {
                    logger.d(TAG, "Completed: "
                            + currentStage.getClass().getSimpleName());
                    // Counts the finished stage, and below any stages it skips, before the queue
                    // is filtered.
                    completedStageCount++;
                    stopDelayedCmdTimer();
                    // tell app the stage has been completed
                    notifyProgress(agentPartner, currentStage, stageProgress,
                            totalProgress);

                    // A zero partition length halts here after the progress report; the next stage
                    // is not started and isFotaRunning stays set.
                    if (partitionLengthMismatch) {
                        String title = "Partition length not matched";
                        appCallback.notifyInterrupted(title);
                        return true;
                    }

                    String completedStageName = currentStage.getClass().getSimpleName();

                    // find out the skipped stages
                    LinkedList<FotaStage> skippedStages = null;
                    final SKIP_TYPE skipType = currentStage.getSkipType();
                    if (skipType != SKIP_TYPE.None) {
                        skippedStages = currentStage.getSkipStages(currentStage.getSkipType());
                        if (skippedStages != null) {
                            completedStageCount += skippedStages.size();
                        }
                    }
                    // Skip types filter the queue by the finished stage's own list. All_stages
                    // with no list reports an interruption but still moves on to the next queued
                    // stage, and Sinlge_StateUpdate_stages filters only when a list exists.
                    switch (skipType) {
                        case Compare_stages:
                        case Erase_stages:
                        case Program_stages:
                        case CompareErase_stages:
                        case Client_Erase_stages:
                            stageQueue = filterStageQueue(skipType);
                            break;

                        case All_stages:
                            if (skippedStages == null) {
                                String title = "Interrupted: all partitions are the same, skip the other stages.";
                                appCallback.notifyInterrupted(title);
                            } else {
                                stageQueue = filterStageQueue(skipType);
                            }
                            break;

                        case Sinlge_StateUpdate_stages:
                            if (skippedStages != null) {
                                stageQueue = filterStageQueue(skipType);
                            }
                            break;

                        case None:
                        default:
                            // go ahead as usual
                            break;
                    }

                    // The next stage starts with a zeroed in-flight count; an empty queue means
                    // the run is complete, so the flags are cleared and the app gets the last
                    // stage's name.
                    // Pending scheduled host tasks are cancelled on every stage transition and at
                    // completion, before the next stage schedules its own.
                    host.cancelScheduledTasks("LorvevelFOTA");
                    currentStage = stageQueue.poll();
                    if (currentStage != null) {
                        FotaStage.sentCmdCount = 0;

                        appCallback.notifyStage("Started: "
                                + currentStage.getClass().getSimpleName());
                        currentStage.start();
                    } else {
                        // FOTA process is completed.
                        logger.d(TAG, "notifyAppListenerCompleted");
                        isFotaRunning = false;
                        FotaStage.forceReset = false;
                        appCallback.notifyCompleted("Completed:" + completedStageName);
                    }
                } else {
                    notifyProgress(agentPartner, currentStage, stageProgress,
                            totalProgress);
                    // Results -48 and -47 turn on forceReset, which makes
                    // actionAfterStageNotCompleted wait for the delayed timer before sending more;
                    // any other result turns it off.
                    if (result == -48 || result == -47) {
                        FotaStage.forceReset = true;
                    } else {
                        FotaStage.forceReset = false;
                    }
                    actionAfterStageNotCompleted(pktType);
                }
                return true;
            }
        }

        @Override
        public void onHostScheduleTimeout(HostScheduler.ScheduleTask task) {

        }
    };
}
