package com.lorvevel.libfota155x.constant;

/** What a single-device run does next; the manager reports it and the caller answers with it. */
public enum FotaSingleActionEnum {
    UNKNOWN, StartFota, RestartFota, RestartNvKeyUpdate, Commit
}
