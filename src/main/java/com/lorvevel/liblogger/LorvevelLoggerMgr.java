/*
 * One LorvevelLogger per device address, so each link's log lines can be told apart (and sent to
 * their own printers); like any new logger each starts at the error level.
 */
package com.lorvevel.liblogger;

import java.util.concurrent.ConcurrentHashMap;

public class LorvevelLoggerMgr {
    private static final LorvevelLoggerMgr instance = new LorvevelLoggerMgr();
    private final ConcurrentHashMap<String, LorvevelLogger> loggers = new ConcurrentHashMap<>();

    public static LorvevelLoggerMgr getInstance() {
        return instance;
    }

    public LorvevelLogger getLogger(String address) {
        return loggers.computeIfAbsent(address, a -> new LorvevelLogger());
    }
}
