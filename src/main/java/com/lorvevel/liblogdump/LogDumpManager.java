/*
 * Buffers raw dump packets and turns them into output through one swappable parser on a background
 * thread. Callers pick the parser with switchParser, call start to create the queue and
 * ParseThread, and then feed packets with enqueue. The thread polls each packet and has the parser
 * parse it. It passes the parser's output to processData for writing and reports lines to the
 * shared DumpListenerManager. The running flag and the queue are shared between callers and the
 * thread, and stop, reset and resume lock on the queue, so they expect start to have run first.
 */
package com.lorvevel.liblogdump;

import android.content.Context;

import com.lorvevel.liblogdump.ancdump.AncDumpParser;
import com.lorvevel.liblogdump.minidump.LogDumpParser;
import com.lorvevel.liblogdump.onlinedump.OnlineLogParser;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogDumpManager {
    // ================= Properties ================= //
    private static String TAG = "ContosoLinkDbgLogRaw";

    private LorvevelLogger logger;
    /**
     * Process-wide listener registry; every line and block end the worker reports goes here.
     */
    private DumpListenerManager listenerManager = DumpListenerManager.getInstance();
    private String dumpFolder;
    private String fileName;
    /**
     * Read by ParseThread on each loop pass; clearing it ends the loop after the packet in hand.
     */
    private volatile boolean running;
    /**
     * Created only by start; until then enqueue drops every packet.
     */
    private BlockingQueue<byte[]> queue;

    private AbstractLogParser parser;
    /**
     * Kept beside the parser so the worker can route lines to the online or the ordinary listener
     * call.
     */
    private AbstractLogParser.Type parserType;

    // ================= Initialization ================= //
    public LogDumpManager(String dumpFolder, String fileName){
        this.dumpFolder = dumpFolder;
        this.fileName = fileName;
        logger = LorvevelLogger.getInstance();
    }

    // ================= Methods ================= //
    public synchronized void enqueue(byte[] data){
        if(queue == null) return;
        queue.add(data);
    }

    public void reset(){
        // Empties pending packets and clears running, which ends the worker loop; dropping the
        // worker reference does not interrupt the thread itself.
        synchronized (queue){
            if(queue != null){
                queue.clear();
            }

            if(worker != null){

                worker = null;
            }

            running = false;
        }
    }

    /**
     * Set by start; only reset clears it.
     */
    private ParseThread worker;

    // ==================== Threads ==================== //
    class ParseThread extends Thread{
        @Override
        public void run() {
            // Polls without blocking and holds the manager's monitor for each packet, so enqueue
            // waits until the packet is fully handled; the synchronized processData is re-entered
            // here on the same thread.
            while (running){
                synchronized (LogDumpManager.this) {
                    if(queue == null || queue.size() <= 0) {
                        continue;
                    }
                    byte[] data = queue.poll();
                    parser.clear();
                    parser.parse(data);
                    if (data != null) {
                        processData(parser.getOutput());

                        // A line is reported only when the parser holds something; online dumps go
                        // to notifyOnlineLine, all other types to notifyLine.
                        if (parser.getSize() > 0 && listenerManager != null) {
                            if(parserType == AbstractLogParser.Type.Onlinedump){
                                listenerManager.notifyOnlineLine(parser.getLine().trim());
                            } else {
                                listenerManager.notifyLine(parser.getLine().trim());
                            }
                        }

                        // Online dumps also get a block end after every packet, whether or not a
                        // line was reported.
                        if (parserType == AbstractLogParser.Type.Onlinedump && listenerManager != null) {
                            listenerManager.notifyBlockEnd();
                        }
                    }
                }
            }
        }
    }

    public void switchParser(Context context, AbstractLogParser.Type type){
        logger.d(TAG, "changeParser: " + type);
        parserType = type;
        // Mimidump and Offlinedump share LogDumpParser; an unlisted type leaves the previous
        // parser in place, which is then initialized again.
        switch (type){
            case Mimidump:
            case Offlinedump:
                parser = new LogDumpParser();
                break;
            case Onlinedump:
                parser = new OnlineLogParser();
                break;
            case AncDump:
                parser = new AncDumpParser();
                break;
            default:
                break;
        }

        // Hands the chosen parser the folder and file name given to the constructor.
        parser.init(context, dumpFolder, fileName);
    }

    public void resume(){
        // Only sets the flag; no thread is created, so this matters only to a ParseThread whose
        // loop is still going.
        synchronized (queue){
            running = true;
        }
    }

    public String getResult(){
        // Delegates to the current parser: LogDumpParser answers its name after renaming,
        // AncDumpParser always answers null.
        return parser.getResult();
    }

    public synchronized void processData(byte[] data){
        try{
            parser.write(data);
        } catch (Exception e) {
            logger.d(TAG, e.getMessage());
            stop();
        }
    }

    public void renameOutput(String deviceName, String time){
        parser.rename(deviceName, time);
    }

    /**
     * Must follow switchParser, because the new thread calls parse on the current parser; each
     * call makes a fresh queue, so packets left in an earlier one are no longer read.
     */
    public void start(){
        running = true;
        queue = new LinkedBlockingQueue<byte[]>();
        worker = new ParseThread(); worker.start();
    }

    public void stop(){
        // Closing happens under the queue lock; the worker leaves its loop on its next check of
        // running.
        synchronized (queue) {
            running = false;
            if(parser != null){
                parser.close();
            }
        }
    }

}
