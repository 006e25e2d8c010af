/*
 * Checks HostScheduler's ordering: a request task holds its locker key until unlocked, while tasks
 * under another key keep flowing. Each task is a one-byte packet, and the listener records that
 * byte as the scheduler sends it.
 */
package com.lorvevel.liblinker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.HostScheduler;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostSchedulerTest {
    /**
     * Builds a task whose single data byte identifies it in the sent list.
     */
    static HostScheduler.ScheduleTask task(String key, TxSchedulePriority priority, int packet) {
        return new HostScheduler.ScheduleTask() {
            public byte[] getData() { return new byte[]{(byte) packet}; }
            public String getLockerKey() { return key; }
            public TxSchedulePriority getPriority() { return priority; }
        };
    }

    static void waitFor(List<?> list, int size) throws InterruptedException {
        // Polls every 5 ms for up to about 10 s and then returns quietly; the assertions after it
        // catch a shortfall.
        for (int i = 0; i < 2000 && list.size() < size; i++) Thread.sleep(5);
    }

    @Test
    public void requestHoldsItsKeyUntilTheReplyWhileStreamsFlow() throws InterruptedException {
        List<Integer> sent = new CopyOnWriteArrayList<>();
        HostScheduler scheduler = new HostScheduler(null, new HostScheduler.SchedulerListener() {
            public void onTimeout(HostScheduler.ScheduleTask task) { }
            public void onData(byte[] packet) { sent.add((int) packet[0]); }
        });
        scheduler.schedule(task("dump", TxSchedulePriority.High, 1));
        scheduler.schedule(task("dump", TxSchedulePriority.High, 2));
        scheduler.schedule(task("fota", TxSchedulePriority.Low, 3));
        scheduler.schedule(task("fota", TxSchedulePriority.Low, 4));
        waitFor(sent, 3);
        // The extra 50 ms gives packet 2 time to appear if the key were not being held.
        Thread.sleep(50);
        // Packet 1 takes the "dump" key and packet 2 waits for it, while both "fota" packets go
        // out despite their Low priority.
        assertEquals(List.of(1, 3, 4), sent);

        // Releasing the key lets the held packet 2 go out last.
        scheduler.unlock("dump");
        waitFor(sent, 4);
        assertEquals(List.of(1, 3, 4, 2), sent);

        // Packet 2 now holds the key; cancelling the "dump" task lets the new packet 5 be sent
        // without another unlock.
        scheduler.cancelTask("dump");
        scheduler.schedule(task("dump", TxSchedulePriority.High, 5));
        waitFor(sent, 5);
        assertTrue(sent.contains(5));
    }
}
