/*
 * Every log message goes to Android's Log and is also handed to pluggable printers through a
 * background thread, all through one shared instance. The v/d/i/w/e methods check one level
 * threshold, write to Log, then queue a LogInfo. The raw overloads only queue. When the first
 * printer is added, a PrintThread starts; it polls the queue and passes each entry to every
 * registered printer. Removing the last printer, or calling destroy, clears the running flag so
 * the thread ends, and both first wait briefly for the queue to drain.
 */
package com.lorvevel.liblogger;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorvevel.liblogger.printer.IPrinter;

import util.ByteUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LorvevelLogger {
    static final String TAG = "LorvevelLogger";
    /**
     * The levels are ordered numerically and a message passes when its level is at least
     * mLogLevel, so LOG_OFF (6) is above every level and blocks them all.
     */
    public static final int LOG_LEVEL_V = 1;
    public static final int LOG_LEVEL_D = 2;
    public static final int LOG_LEVEL_I = 3;
    public static final int LOG_LEVEL_W = 4;
    public static final int LOG_LEVEL_E = 5;
    public static final int LOG_OFF     = 6;

    /**
     * PrintThread polls this flag in both of its loops, so clearing it ends the thread after the
     * entry it is printing.
     */
    private volatile boolean mIsRunning;
    /**
     * Serialises addPrinter, removePrinter and destroy so a drain wait and a list change from
     * different callers never interleave.
     */
    private Object mFlowLock;
    /**
     * Starts at LOG_LEVEL_E, so only errors pass until setLogLevel is called.
     */
    private int mLogLevel;
    /**
     * Its own monitor guards changes to the list and PrintThread's iteration over it.
     */
    private ArrayList<IPrinter> mPrinterList;
    private ConcurrentLinkedQueue<LogInfo> mLogQueue;
    private PrintThread mPrintThread;
    /**
     * Selects which LogInfo constructor addLogToQueue uses for leveled messages.
     */
    private boolean mIsNewFormat;

    private static LorvevelLogger gSingletonInstance = new LorvevelLogger();

    LorvevelLogger() {
        mIsRunning = false;
        mFlowLock = new Object();
        mLogLevel = LOG_LEVEL_E;
        mPrinterList = new ArrayList<>();
        mLogQueue = new ConcurrentLinkedQueue<>();
        mIsNewFormat = true;
    }

    public static LorvevelLogger getInstance(){
        return gSingletonInstance;
    }

    /**
     * Signals any previous thread to stop and waits up to 1000 ms for it, then empties the queue
     * so the new thread starts with no stale entries.
     */
    void startThread() {
        try {
            if (mPrintThread != null) {
                mIsRunning = false;
                mPrintThread.join(1000);
            }
            clearLog();
            mIsRunning = true;
            mPrintThread = new PrintThread();
            mPrintThread.start();
        } catch (Exception e) {
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            Log.e("Lorvevel-Exception", stringWriter.toString());
        }
    }
    void stopThread(){
        mIsRunning = false;
    }

    /**
     * For each printer this waits up to 11 sleeps of 10 ms (about 110 ms) for the queue to empty,
     * then destroys and removes it; afterwards it drops whatever is still queued and stops the
     * thread.
     */
    void destroy(){
        synchronized(mFlowLock) {
            // iterate over a copy since printers are removed inside the loop
            for(IPrinter it:new ArrayList<>(mPrinterList)) {
                int count = 0;
                while (!mLogQueue.isEmpty()) {
                    SystemClock.sleep(10);
                    count++;
                    if (count > 10) {
                        break;
                    }
                }
                synchronized (mPrinterList) {
                    it.destroy();
                    mPrinterList.remove(it);
                }
            }
        }
        clearLog();
        stopThread();
    }

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    /**
     * The raw overloads bypass the level filter and Android Log; they only queue an entry when a
     * printer is registered.
     */
    public void raw(String tag, String text, byte[] rawData){
        this.addLogToQueue(tag, text, rawData);
    }

    public void raw(String tag, String text, String rawData){
        this.addLogToQueue(tag, text, rawData);
    }

    public void v(@NonNull String tag, @NonNull String text) {
        // Example: with mLogLevel at LOG_LEVEL_I (3), 1 >= 3 fails so verbose is dropped, while w
        // (4) passes.
        if (LOG_LEVEL_V >= mLogLevel) {
            Log.v(tag, text);
            addLogToQueue(LOG_LEVEL_V, tag, text);
        }
    }
    /**
     * Checking the level before the hex conversion avoids that conversion for filtered calls; the
     * String overload then checks the level again.
     */
    public void v(@NonNull String tag, @NonNull byte[] raw) {
        if (LOG_LEVEL_V >= mLogLevel) {
            v(tag, ByteUtils.toHexString(raw));
        }
    }

    public void d(@NonNull String tag, @NonNull String text) {
        if (LOG_LEVEL_D >= mLogLevel) {
            Log.d(tag, text);
            addLogToQueue(LOG_LEVEL_D, tag, text);
        }
    }
    public void d(@NonNull String tag, @NonNull byte[] raw) {
        if (LOG_LEVEL_D >= mLogLevel) {
            d(tag, ByteUtils.toHexString(raw));
        }
    }

    public void i(@NonNull String tag, @NonNull String text) {
        if (LOG_LEVEL_I >= mLogLevel) {
            Log.i(tag, text);
            addLogToQueue(LOG_LEVEL_I, tag, text);
        }
    }
    public void i(@NonNull String tag, @NonNull byte[] raw) {
        if (LOG_LEVEL_I >= mLogLevel) {
            i(tag, ByteUtils.toHexString(raw));
        }
    }

    public void w(@NonNull String tag, @NonNull String text) {
        if (LOG_LEVEL_W >= mLogLevel) {
            Log.w(tag, text);
            addLogToQueue(LOG_LEVEL_W, tag, text);
        }
    }
    public void w(@NonNull String tag, @NonNull byte[] raw) {
        if (LOG_LEVEL_W >= mLogLevel) {
            w(tag, ByteUtils.toHexString(raw));
        }
    }

    public void e(@NonNull String tag, @NonNull String text) {
        if (LOG_LEVEL_E >= mLogLevel) {
            Log.e(tag, text);
            addLogToQueue(LOG_LEVEL_E, tag, text);
        }
    }
    public void e(@NonNull String tag, @NonNull byte[] raw) {
        if (LOG_LEVEL_E >= mLogLevel) {
            e(tag, ByteUtils.toHexString(raw));
        }
    }
    /**
     * The full stack trace is rendered into one string and logged at error level under a fixed
     * tag.
     */
    public void e(@NonNull Exception e) {
        if (LOG_LEVEL_E >= mLogLevel) {
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            e("Lorvevel-Exception", stringWriter.toString());
        }
    }

    /**
     * A printer whose name equals a registered name is ignored. The thread
     * starts before the first add, so the queue clear inside startThread runs while no printer can
     * yet receive entries.
     */
    public void addPrinter(IPrinter printer){
        String printerName = printer.getPrinterName();
        synchronized (mFlowLock) {
            for (IPrinter it : mPrinterList) {
                if (it.getPrinterName().equals(printerName)) {
                    Log.d(TAG, "addPrinter: "+ printerName +" is existed");
                    return;
                }
            }
            synchronized (mPrinterList) {
                if (mPrinterList.isEmpty()) {
                    startThread();
                }
                mPrinterList.add(printer);
            }
        }
    }

    /**
     * Names match here by equals. Only the first match is removed and the method returns at once,
     * so the for-each never continues over the list it just changed; if the list becomes empty,
     * the thread is stopped.
     */
    public void removePrinter(String targetPrinterName) {
        synchronized (mFlowLock) {
            for (IPrinter it : mPrinterList) {
                if (it.getPrinterName().equals(targetPrinterName)) {
                    int count = 0;
                    // Gives PrintThread up to about 110 ms to deliver pending entries before the
                    // printer is destroyed; after that, entries left in the queue go only to the
                    // printers that remain.
                    while (!mLogQueue.isEmpty()) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e(e);
                        }
                        count++;
                        if (count > 10) {
                            break;
                        }
                    }
                    synchronized (mPrinterList) {
                        it.destroy();
                        mPrinterList.remove(it);
                        Log.d(TAG, "removePrinter: "+ targetPrinterName);
                        if (mPrinterList.isEmpty()) {
                            stopThread();
                        }
                        return;
                    }
                }
            }
        }
    }

    public void switchTextLogFormat(boolean newFormat) {
        mIsNewFormat = newFormat;
    }

    public void addLogToQueue(int logLevel, String tag, String text) {
        // With no printers the entry is dropped, so the queue does not grow while no thread is
        // consuming it.
        if (mPrinterList.isEmpty()) {
            return;
        }
        if(mIsNewFormat){
            mLogQueue.add(new LogInfo(logLevel, tag, text, mIsNewFormat));
        }else{
            mLogQueue.add(new LogInfo(logLevel, tag, text));
        }
    }
    public void addLogToQueue(String tag, String text, byte[] rawData) {
        if (mPrinterList.isEmpty()) {
            return;
        }
        mLogQueue.add(new LogInfo(tag, text, rawData));
    }
    public void addLogToQueue(String tag, String text, String rawData) {
        if (mPrinterList.isEmpty()) {
            return;
        }
        mLogQueue.add(new LogInfo(tag, text, rawData));
    }

    public void clearLog(){
        mLogQueue.clear();
    }

    // Drains queued logs to every registered printer while running
    class PrintThread extends Thread
    {
        /**
         * The inner loop drains entries while running, and the outer loop sleeps 1 ms whenever the
         * queue is empty so an idle thread does not spin.
         */
        public void run()
        {
            while (mIsRunning)
            {
                while (!mLogQueue.isEmpty()&&mIsRunning) {
                    LogInfo logInfo = mLogQueue.poll();
                    if (logInfo == null) {
                        continue;
                    }
                    // Holding the list lock stops add or remove from changing the list during the
                    // for-each, which would otherwise throw ConcurrentModificationException.
                    synchronized (mPrinterList) {
                        for (IPrinter it : mPrinterList) {
                            it.print(logInfo);
                        }
                    }
                }
                if(mLogQueue.isEmpty()){
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                        e(e);
                    }
                }
            }
        }
    }
}
