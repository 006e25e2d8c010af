/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.tasks;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs the library's delayed background tasks. */
public class TaskManager {
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public synchronized void schedule(Runnable task, long delayMs) {
        executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void cancelAll() {
        executor.shutdownNow();
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    public synchronized void release() {
        executor.shutdownNow();
    }
}
