package com.lorvevel.libfota1562.constant;

/** What an agent + partner run does next. */
public enum FotaDualActionEnum {
    UNKNOWN, StartFota, RestoreNewFileSystem, UpdateNvr, TwsCommit, Reset, Cancel, FotaComplete
}
