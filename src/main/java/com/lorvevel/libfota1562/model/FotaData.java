/*
 * Holds the state of an update session in one process-wide instance. That state covers source
 * files or streams for the firmware, boot and resource images, packet and chunk size limits,
 * timing, and resume, pause and abort flags. It also holds parameter and status objects, cached
 * file bytes, and the queue of stages together with the stage now running. The private constructor
 * and getInstance, which locks on a static object, make every caller share that one instance.
 */
package com.lorvevel.libfota1562.model;

import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;
import com.lorvevel.liblogger.LorvevelLogger;
import partner.PartnerEntry;

import java.io.File;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class FotaData {
    private static final String TAG = "MgrFotaData";
    private static FotaData instance;
    private static Object lock = new Object();

    public static final int DEFAULT = 0;

    private LorvevelLogger logger = LorvevelLogger.getInstance();

    public int stageIndex;

    protected File firmwareFile;
    protected File bootFile;
    protected File resourceFile;

    protected InputStream firmwareStream;
    protected InputStream bootStream;
    protected InputStream resourceStream;

    protected int maxPacketSize = 65535;
    protected int maxChunkSize = 65535;

    protected long startTime;
    protected long elapsedTime;
    protected long lastUpdateTime;

    protected boolean resumeEnabled = false;

    protected boolean verified;

    private boolean abortRequested = false;

    protected FotaDualParams stageListener = new FotaDualParams();

    protected FotaSingleParams singleParams = new FotaSingleParams();

    protected FotaDualInfo dualActionState = new FotaDualInfo();

    protected FotaSingleInfo exListenerMgr = new FotaSingleInfo();

    protected boolean paused = false;

    private int respTypeMask = 0xFF;

    private byte lastStatus = (byte) 0xFF;

    private boolean active;

    /**
     * Both action bytes start at 0xFF, the same initial value as lastStatus.
     */
    private byte lastSingleAction = (byte) 0xFF;
    private byte lastDualAction = (byte) 0xFF;

    private String devicePath;
    private String resourcePath;
    private String bootPath;
    private String firmwarePath;

    /**
     * Both caches map a string key to file bytes and stay null until something assigns them.
     */
    private ConcurrentHashMap<String, byte[]> fileCache;
    private ConcurrentHashMap<String, byte[]> fileCacheBackup;
    public ILorvevelFotaStage currentStage;
    public Queue<ILorvevelFotaStage> stageQueue;
    public int stageCount;
    private PartnerEntry cmdHandler;

    private FotaData() {

    }

    public static FotaData getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new FotaData();
            }
            return instance;
        }
    }

}
