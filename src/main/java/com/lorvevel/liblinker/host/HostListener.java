/*
 * Data callbacks for a host; returning true from onHostPacketReceived stops further dispatch.
 */
package com.lorvevel.liblinker.host;

public interface HostListener {
    boolean onHostPacketReceived(byte[] packet);

    void onHostScheduleTimeout(HostScheduler.ScheduleTask task);
}
