/*
 * Sends packets for tasks that are queued on a host, one packet per queued task, from its own
 * thread: the waiting task with the highest priority (first come first within a priority) is asked
 * for its next packet with getData(), and a packet it returns goes to the listener's onData (the
 * host sends it). A task still waiting after TASK_TIMEOUT_MS, because the line was held by others,
 * is dropped and reported through onTimeout. cancelTask drops the waiting tasks with a locker key.
 */
package com.lorvevel.liblinker.host;

import android.content.Context;

import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Iterator;
import java.util.LinkedList;

public class HostScheduler {
    static final String TAG = "HostScheduler";
    static final long TASK_TIMEOUT_MS = 10000;

    public interface ScheduleTask {
        /** The next packet to send for this task, or null when it has none. */
        byte[] getData();

        /** Name the task's entries are cancelled under. */
        String getLockerKey();

        TxSchedulePriority getPriority();
    }

    public interface SchedulerListener {
        void onTimeout(ScheduleTask task);

        void onData(byte[] packet);
    }

    private static class Entry {
        final ScheduleTask task;
        final long queuedAt = System.currentTimeMillis();

        Entry(ScheduleTask task) {
            this.task = task;
        }
    }

    private final SchedulerListener listener;
    private final LinkedList<Entry> entries = new LinkedList<>();
    private LorvevelLogger logger = LorvevelLogger.getInstance();
    private Thread worker;

    public HostScheduler(Context context, SchedulerListener listener) {
        this.listener = listener;
    }

    public void setLogger(LorvevelLogger logger) {
        this.logger = logger;
    }

    public void schedule(ScheduleTask task) {
        synchronized (entries) {
            entries.add(new Entry(task));
            if (worker == null) {
                worker = new Thread(this::serve, TAG);
                worker.start();
            }
            entries.notifyAll();
        }
    }

    public void cancelTask(String lockerKey) {
        synchronized (entries) {
            entries.removeIf(e -> lockerKey.equals(e.task.getLockerKey()));
        }
    }

    public void cancelAll() {
        synchronized (entries) {
            entries.clear();
        }
    }

    private Entry next() {
        synchronized (entries) {
            Entry best = null;
            for (Entry e : entries) {
                if (best == null || e.task.getPriority().ordinal() < best.task.getPriority().ordinal()) best = e;
            }
            if (best != null) entries.remove(best);
            return best;
        }
    }

    private void serve() {
        while (true) {
            Entry entry;
            synchronized (entries) {
                while (entries.isEmpty()) {
                    try {
                        entries.wait();
                    } catch (InterruptedException e) {
                        worker = null;
                        return;
                    }
                }
            }
            expire();
            entry = next();
            if (entry == null) continue;
            try {
                byte[] packet = entry.task.getData();
                if (packet != null) listener.onData(packet);
            } catch (Exception e) {
                logger.e(e);
            }
        }
    }

    private void expire() {
        long now = System.currentTimeMillis();
        LinkedList<ScheduleTask> expired = new LinkedList<>();
        synchronized (entries) {
            Iterator<Entry> it = entries.iterator();
            while (it.hasNext()) {
                Entry e = it.next();
                if (now - e.queuedAt > TASK_TIMEOUT_MS) {
                    expired.add(e.task);
                    it.remove();
                }
            }
        }
        for (ScheduleTask task : expired) {
            logger.d(TAG, "state = task timeout: " + task.getLockerKey());
            listener.onTimeout(task);
        }
    }
}
