package com.lorvevel.libfota155x.constant;

/** What an agent + partner run does next; the manager reports it and the caller answers with it. */
public enum FotaDualActionEnum {
    UNKNOWN, StartFota, StartNvKeyUpdate, RoleSwitch, TwsCommit, FotaComplete
}
