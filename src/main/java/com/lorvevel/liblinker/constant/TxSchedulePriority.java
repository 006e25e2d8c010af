/*
 * Order in which HostScheduler serves waiting tasks: every High task before any Low one.
 */
package com.lorvevel.liblinker.constant;

public enum TxSchedulePriority {
    High,
    Low
}
