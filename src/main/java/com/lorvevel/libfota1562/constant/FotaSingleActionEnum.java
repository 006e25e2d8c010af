package com.lorvevel.libfota1562.constant;

/** What a single-device run does next; FotaManager reports it and the caller answers with it. */
public enum FotaSingleActionEnum {
    UNKNOWN, StartFota, RestoreNewFileSystem, UpdateNvr, Commit, Reset, Cancel, FotaComplete
}
