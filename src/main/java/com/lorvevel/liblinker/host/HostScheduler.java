/*
 * Sends packets for tasks that are queued on a host, one packet per queued task, from its own
 * thread: the waiting task with the highest priority (first come first within a priority) is asked
 * for its next packet with getData(), and a packet it returns goes to the listener's onData (the
 * host sends it). A High priority task is a request that waits for its reply: after its packet
 * is sent its locker key stays locked, holding back the key's other tasks, until unlock(key) (the
 * reply came) or TASK_TIMEOUT_MS, which reports the task through onTimeout. Low priority tasks
 * stream without locking. A task still waiting after TASK_TIMEOUT_MS is dropped and reported the
 * same way. cancelTask drops the waiting tasks with a locker key and releases its lock.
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
    /** Locked keys, with the task that sent under the key and when. */
    private final java.util.HashMap<String, Entry> locks = new java.util.HashMap<>();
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
                worker.setDaemon(true);
                worker.start();
            }
            entries.notifyAll();
        }
    }

    public void cancelTask(String lockerKey) {
        synchronized (entries) {
            entries.removeIf(e -> lockerKey.equals(e.task.getLockerKey()));
            locks.remove(lockerKey);
            entries.notifyAll();
        }
    }

    public void cancelAll() {
        synchronized (entries) {
            entries.clear();
            locks.clear();
        }
    }

    /** The reply for the key's request came: its other tasks may go. */
    public void unlock(String lockerKey) {
        synchronized (entries) {
            locks.remove(lockerKey);
            entries.notifyAll();
        }
    }

    private Entry next() {
        synchronized (entries) {
            Entry best = null;
            for (Entry e : entries) {
                if (locks.containsKey(e.task.getLockerKey())) continue;
                if (best == null || e.task.getPriority().ordinal() < best.task.getPriority().ordinal()) best = e;
            }
            if (best != null) entries.remove(best);
            return best;
        }
    }

    private void serve() {
        while (true) {
            Entry entry;
            expire();
            synchronized (entries) {
                entry = next();
                if (entry == null) {
                    try {
                        entries.wait(entries.isEmpty() && locks.isEmpty() ? 0 : 50);
                    } catch (InterruptedException e) {
                        worker = null;
                        return;
                    }
                    continue;
                }
            }
            try {
                byte[] packet = entry.task.getData();
                if (packet == null) continue;
                if (entry.task.getPriority() == TxSchedulePriority.High) {
                    synchronized (entries) {
                        locks.put(entry.task.getLockerKey(), new Entry(entry.task));
                    }
                }
                listener.onData(packet);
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
            Iterator<Entry> held = locks.values().iterator();
            while (held.hasNext()) {
                Entry e = held.next();
                if (now - e.queuedAt > TASK_TIMEOUT_MS) {
                    expired.add(e.task);
                    held.remove();
                }
            }
        }
        for (ScheduleTask task : expired) {
            logger.d(TAG, "state = task timeout: " + task.getLockerKey());
            listener.onTimeout(task);
        }
    }
}
